/*
 * Serializable description of an app, holding its identity, titles, platform and feature flags,
 * member count, dates, store links, descriptions, price and a map of title images keyed by size.
 * The class has getters only, so its values are set outside its own methods. Several text getters
 * turn null into an empty string, and getImageUrl picks one image URL from the size-keyed map.
 */
package com.brareno.core.internal.model;

import com.brareno.core.model.YN;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class App implements Serializable {
    private static final long serialVersionUID = -542554398700687959L;
    private long appId;
    private String mobileLaunchInfo;

    private String appTitle;
    private String developerName;
    private String appCategoryTitle;

    /**
     * The two platform flags start as N and adult authentication starts as Y. The other YN flags
     * start null, so callers of their getters must handle null.
     */
    private YN androidYn = YN.N;
    private YN iosYn = YN.N;
    private YN adultAuthYn = YN.Y;
    private YN leaderboardYn;
    private YN achievementYn;
    private YN forumYn;
    private YN installAppMissionYn;
    private long totalMembers;


    private Date releaseDt;
    private Date lastLoginDt;
    private Date loginDt;
    private Date lastUpdated;

    private String shortShopUrl;
    private String shopUrl;
    private String longDesc;
    private String shortDesc;
    private String publisherName;
    private String publisher;
    private String ratingAvg;

    private int appPrice;
    private int point;

    /**
     * Keys are image sizes written as decimal strings, mapped to URLs. getImageUrl parses every
     * key with Integer.parseInt, so a non-numeric key makes it throw NumberFormatException.
     */
    private Map<String, String> titleImgUrls = new HashMap<String, String>();

    /**
     * Get the app id.
     *
     * @return
     */
    public long getAppId() {
        return appId;
    }

    /**
     * Get the app title.
     *
     * @return
     */
    public String getAppTitle() {
        return appTitle;
    }

    /**
     * Whether the app requires adult authentication or not.
     *
     * @return
     */
    public YN getAdultAuthYn() {
        return adultAuthYn;
    }

    /**
     * Use the app in leaderboard or not.
     *
     * @return
     */
    public YN getLeaderboardYn() {
        return leaderboardYn;
    }

    /**
     * Use the app in achievement or not.
     *
     * @return
     */
    public YN getAchievementYn() {
        return achievementYn;
    }

    /**
     * Total members played the app.
     *
     * @return
     */
    public long getTotalMembers() {
        return totalMembers;
    }

    /**
     * Last login date the app on user info.
     *
     * @return
     */
    public Date getLastLoginDt() {
        return lastLoginDt;
    }

    /**
     * Get the short shop url of the app, or an empty string.
     *
     * @return
     */
    public String getShortShopUrl() {
        // Null becomes an empty string here and in getShopUrl, getShortDesc and getLongDesc, so
        // callers can display or concatenate without a null check. The other getters return their
        // fields as they are.
        return shortShopUrl == null ? "" : shortShopUrl;
    }

    /**
     * Get the shop url of the app.
     *
     * @return
     */
    public String getShopUrl() {
        return shopUrl == null ? "" : shopUrl;
    }

    public String getShortDesc() {
        return shortDesc == null ? "" : shortDesc;
    }

    @Override
    public String toString() {
        return "App [appId=" + appId + ", mobileLaunchInfo=" + mobileLaunchInfo + ", appTitle=" + appTitle + ", androidYn=" + androidYn +
                ", iosYn=" + iosYn + ", adultAuthYn=" + adultAuthYn + ", releaseDt=" + releaseDt + ", leaderboardYn=" + leaderboardYn +
                ", achievementYn=" + achievementYn + ", totalMembers=" + totalMembers + ", developerName=" + developerName +
                ", lastLoginDt=" + lastLoginDt + ",loginDt=" + loginDt + ", shortShopUrl=" + shortShopUrl + ", shopUrl=" + shopUrl + ", longDesc=" +
                longDesc + ", shortDesc=" + shortDesc + ", publisherName=" + publisherName + ", titleImgUrls=" + titleImgUrls +
                ", forumYn=" + forumYn + ", ratingAvg=" + ratingAvg + ", appPrice=" + appPrice + ", appCategoryTitle=" + appCategoryTitle +
                ", point=" + point + ", installAppMissionYn=" + installAppMissionYn + ", lastUpdated=" + lastUpdated + "]";
    }

    /**
     * Returns the URL for the largest size not above the requested one. If every size is larger,
     * it returns the smallest size's URL. It returns null when the map is null or empty.
     */
    public String getImageUrl(int size) {
        if (titleImgUrls == null || titleImgUrls.isEmpty())
            return null;
        else {
            // Keys are parsed so sizes sort numerically. As strings, "128" would sort before "64".
            List<Integer> sizeList = new ArrayList<Integer>();
            for (String key : titleImgUrls.keySet()) {
                sizeList.add(Integer.parseInt(key));
            }
            // Sorting ascending and then reversing gives descending order, so the first size at or
            // under the request is the largest such size. For example, keys 64, 128 and 256 with
            // size 200 give 256, 128, 64; 256 is skipped and 128 is chosen.
            Collections.sort(sizeList); // 정렬 한다.
            Collections.reverse(sizeList); // 역순으로 한다.

            // largest size not bigger than the requested one
            Integer currentSize = 0;
            for (Integer appImgSize : sizeList) {
                if (appImgSize <= size) {
                    currentSize = appImgSize;
                    break;
                }
            }

            // Zero means no size was at or under the request. For example, size 32 with keys 64
            // and 128 falls here, and the last entry of the descending list, the smallest size 64,
            // is used.
            if (currentSize == 0) {
                if (sizeList.size() == 0)
                    return null;
                else
                    return titleImgUrls.get(sizeList.get(sizeList.size() - 1).toString()).toString();

            } else {
                // The key is rebuilt from the parsed integer, so stored keys are expected in plain
                // decimal form such as "128".
                return titleImgUrls.get(currentSize.toString()).toString();
            }
        }

    }

    public YN getAndroidYn() {
        return androidYn;
    }

    public YN getIosYn() {
        return iosYn;
    }

    public String getAppCategoryTitle() {
        return appCategoryTitle;
    }

    public String getDeveloperName() {
        return developerName;
    }

    public String getPublisherName() {
        return publisherName;
    }

    public String getLongDesc() {
        return longDesc == null ? "" : longDesc;
    }

    public YN getForumYn() {
        return forumYn;
    }

    public String getRatingAvg() {
        return ratingAvg;
    }

    public int getAppPrice() {
        return appPrice;
    }

    public int getPoint() {
        return point;
    }

    public YN getInstallAppMissionYn() {
        return installAppMissionYn;
    }

    public Date getLoginDt() {
        return loginDt;
    }

    public Date getReleaseDt() {
        return releaseDt;
    }

    public Date getLastUpdated() {
        return lastUpdated;
    }

    public String getMobileLaunchInfo() {
        return mobileLaunchInfo;
    }

    public String getPublisher() {
        return publisher;
    }
}
