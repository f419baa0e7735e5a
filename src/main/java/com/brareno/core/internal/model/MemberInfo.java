/*
 * Extends BasicMember with a member's recent app id and title, the last message, recent login and
 * adult-authentication dates, an adult-auth flag, feeling text, a friend accept code and a
 * contact. Most fields have both a getter and a setter, but contact has only a getter.
 */
package com.brareno.core.internal.model;

import com.brareno.core.model.BasicMember;
import com.brareno.core.model.YN;

import java.util.Date;

public class MemberInfo extends BasicMember {
    private static final long serialVersionUID = -8331472709205694160L;

    private long recentAppId;
    private Date lastMsgDt = null;
    /**
     * adultAuthYn starts as N, so a member whose flag is never set reads as not authenticated. The
     * dates and strings start null and recentAppId starts at 0.
     */
    private YN adultAuthYn = YN.N;
    private Date recentLoginDt = null;
    private Date adultAuthDt = null;

    private String recentAppTitle = null;
    private String feeling = null;

    private String friendAcceptCd = null;

    private Contact contact = null;

    public long getRecentAppId() {
        return recentAppId;
    }

    public void setRecentAppId(long recentAppId) {
        this.recentAppId = recentAppId;
    }

    public Date getLastMsgDt() {
        return lastMsgDt;
    }

    public void setLastMsgDt(Date lastMsgDt) {
        this.lastMsgDt = lastMsgDt;
    }

    public YN getAdultAuthYn() {
        return adultAuthYn;
    }

    public void setAdultAuthYn(YN adultAuthYn) {
        this.adultAuthYn = adultAuthYn;
    }

    public Date getRecentLoginDt() {
        return recentLoginDt;
    }

    public void setRecentLoginDt(Date recentLoginDt) {
        this.recentLoginDt = recentLoginDt;
    }

    public Date getAdultAuthDt() {
        return adultAuthDt;
    }

    public void setAdultAuthDt(Date adultAuthDt) {
        this.adultAuthDt = adultAuthDt;
    }

    public String getRecentAppTitle() {
        return recentAppTitle;
    }

    public void setRecentAppTitle(String recentAppTitle) {
        this.recentAppTitle = recentAppTitle;
    }

    public Contact getContact() {
        return contact;
    }

    /**
     * A null or empty feeling is returned as three spaces, so callers always receive non-empty
     * text. For example, both null and "" yield "   ". toString still prints the raw field, which
     * may be null.
     */
    public String getFeeling() {
        if (feeling == null || feeling.length() < 1)
            return "   ";
        else
            return feeling;
    }

    public void setFeeling(String feeling) {
        this.feeling = feeling;
    }

    public String toString() {
        return "MemberInfo [recentAppId=" + recentAppId + ", lastMsgDt=" + lastMsgDt + ", adultAuthYn=" + adultAuthYn + ", recentLoginDt=" +
                recentLoginDt + ", adultAuthDt=" + adultAuthDt + ", recentAppTitle=" + recentAppTitle + ", feeling=" + feeling +
                ", friendAcceptCd=" + friendAcceptCd + ", contact=" + contact + "]";
    }
}
