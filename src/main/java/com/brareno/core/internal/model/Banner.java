/*
 * Read-only banner holding a target URL, an image URL, a type string and a numeric id. With no
 * setters or constructor arguments, its fields stay null or zero unless filled from outside.
 */
package com.brareno.core.internal.model;

public class Banner {
    private String url;
    private String imgUrl;
    private String bannerType;
    private int bannerId;

    public String getUrl() {
        return url;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getBannerType() {
        return bannerType;
    }

    public int getBannerId() {
        return bannerId;
    }

    @Override
    public String toString() {
        return "Banner [url=" + url + ", imgUrl=" + imgUrl + ", bannerType=" + bannerType + ", bannerId=" + bannerId + "]";
    }
}
