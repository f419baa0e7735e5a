/*
 * Result of a login, holding the member, an access token, optional extra info,
 * adult-authentication flags, the user's apps and SNS registration info, contact flags and data,
 * the current app's title and publisher, and profile and unregister flags. Some fields have
 * setters, while others have only getters and are filled outside these methods. The object is a
 * plain carrier and does no validation or derivation of its own.
 */
package com.brareno.core.internal.model;

import com.brareno.core.model.Member;

import java.util.List;
import java.util.Map;

public class LoginResult {

    private Member member;
    private String accessToken;
    private PersonCert personCert;
    private JsonObjectWrapper extraInfos; // maybe null

    /**
     * Both booleans default to false, so a result where they were never set reports that adult
     * authentication is neither required nor expired.
     */
    private boolean requireAdultAuth;
    private boolean expireAdultAuth;

    /**
     * apps and snsInfos are stored and returned by reference with no copy. Changes made to either
     * collection through one side are seen by the other.
     */
    private List<App> apps;
    private Map<String, SnsRegInfo> snsInfos;
    /**
     * The four contact flags and contact have only getters. They stay false or null unless set
     * outside these methods.
     */
    private boolean contactRequirePhoneAuth;
    private boolean contactRequirePhoneAuthConfirm;
    private boolean contactRequireImport;
    private boolean contactFriendMapping;
    private Contact contact;
    private String currentAppTitle;
    /**
     * This field is read and written through getAppPublisher and setAppPublisher, whose names
     * differ from the field's.
     */
    private String currentAppPublisher;
    private String pmangUsn;
    private boolean externUnregister;
    private boolean requireProfileUpdate;

    public PersonCert getPersonCert() {
        return personCert;
    }

    public Member getMember() {
        return member;
    }

    public void setMember(Member member) {
        this.member = member;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public JsonObjectWrapper getExtraInfos() {
        return extraInfos;
    }

    public void setExtraInfos(JsonObjectWrapper extraInfos) {
        this.extraInfos = extraInfos;
    }

    public boolean isRequireAdultAuth() {
        return requireAdultAuth;
    }

    public void setRequireAdultAuth(boolean requireAdultAuth) {
        this.requireAdultAuth = requireAdultAuth;
    }

    public boolean isExpireAdultAuth() {
        return expireAdultAuth;
    }

    public void setExpireAdultAuth(boolean expireAdultAuth) {
        this.expireAdultAuth = expireAdultAuth;
    }

    public boolean isContactRequirePhoneAuth() {
        return contactRequirePhoneAuth;
    }

    public boolean isContactRequirePhoneAuthConfirm() {
        return contactRequirePhoneAuthConfirm;
    }

    public boolean isContactRequireImport() {
        return contactRequireImport;
    }

    public boolean isContactFriendMapping() {
        return contactFriendMapping;
    }

    public Contact getContact() {
        return contact;
    }

    public List<App> getApps() {
        return apps;
    }

    public void setApps(List<App> apps) {
        this.apps = apps;
    }

    public Map<String, SnsRegInfo> getSnsInfos() {
        return snsInfos;
    }

    public void setSnsInfos(Map<String, SnsRegInfo> snsInfos) {
        this.snsInfos = snsInfos;
    }

    public String getCurrentAppTitle() {
        return currentAppTitle;
    }

    public void setCurrentAppTitle(String currentAppTitle) {
        this.currentAppTitle = currentAppTitle;
    }

    public String getAppPublisher() {
        return currentAppPublisher;
    }

    public void setAppPublisher(String publisher) {
        this.currentAppPublisher = publisher;
    }

    public String getPmangUsn() {
        return pmangUsn;
    }

    public void setPmangUsn(String pmangUsn) {
        this.pmangUsn = pmangUsn;
    }

    public boolean isExternUnregister() {
        return externUnregister;
    }

    public void setExternUnregister(boolean externUnregister) {
        this.externUnregister = externUnregister;
    }

    public boolean isRequireProfileUpdate() {
        return requireProfileUpdate;
    }

    public void setRequireProfileUpdate(boolean requireProfileUpdate) {
        this.requireProfileUpdate = requireProfileUpdate;
    }

    /**
     * Prints the member, access token, extra infos, requireAdultAuth, apps, SNS infos and
     * publisher. expireAdultAuth, personCert, the contact fields, the current app title and the
     * later flags are left out.
     */
    public String toString() {
        return "LoginResult [member=" + member + ", accessToken=" + accessToken + ", extraInfos=" + extraInfos + ", requireAdultAuth=" +
                requireAdultAuth + ", apps=" + apps + ", snsInfos=" + snsInfos + ", appPublisher=" + currentAppPublisher + "]";
    }

}
