package com.brareno.ui.internal.googleplay.vo;

import com.android.billingclient.api.BillingClient;

public class BillingData {
    
    private String storeInAppId;
    private String userPayload;

    private String oldInAppId;
    /**
     * Primitive int, so it reads 0, not null, when never set.
     */
    private int priceRatio;

    private String oldPurchaseToken;
    /**
     * Unlike the other fields, this holds a live BillingClient object rather than plain data, so
     * copies of the reference share one client.
     */
    private BillingClient billingClient;

    private String tid;
    private String developerPayload;
    private String payid;
    private String userTid;
    private String itemType;
    private String obfuscatedAccountId;

    /**
     * Leaves every String and the client null, and priceRatio 0, until setters run.
     */
    public BillingData() {
    }

    public String getStoreInAppId() {
        return storeInAppId;
    }

    public void setStoreInAppId(String storeInAppId) {
        this.storeInAppId = storeInAppId;
    }

    public String getUserPayload() {
        return userPayload;
    }

    public void setUserPayload(String userPayload) {
        this.userPayload = userPayload;
    }

    public String getOldInAppId() {
        return oldInAppId;
    }

    public void setOldInAppId(String oldInAppId) {
        this.oldInAppId = oldInAppId;
    }

    public int getPriceRatio() {
        return priceRatio;
    }

    public void setPriceRatio(int priceRatio) {
        this.priceRatio = priceRatio;
    }

    public String getOldPurchaseToken() {
        return oldPurchaseToken;
    }

    public void setOldPurchaseToken(String oldPurchaseToken) {
        this.oldPurchaseToken = oldPurchaseToken;
    }

    public BillingClient getBillingClient() {
        return billingClient;
    }

    public void setBillingClient(BillingClient billingClient) {
        this.billingClient = billingClient;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) { this.tid = tid; }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    public String getPayid() {
        return payid;
    }

    public void setPayid(String payid) {
        this.payid = payid;
    }

    public String getUserTid() {
        return userTid;
    }

    public void setUserTid(String userTid) {
        this.userTid = userTid;
    }

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public String getObfuscatedAccountId() {
        return obfuscatedAccountId;
    }

    public void setObfuscatedAccountId(String obfuscatedAccountId) {
        this.obfuscatedAccountId = obfuscatedAccountId;
    }
}
