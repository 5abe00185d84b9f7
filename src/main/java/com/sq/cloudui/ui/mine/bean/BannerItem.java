package com.sq.cloudui.ui.mine.bean;

/**
 * One plan (SKU) banner on the Mine page: the plan's code and name and its picture. The image key
 * names the banner across refreshes, so a failed reload can show the last picture of the same key.
 */
public class BannerItem {
    private final String code;
    private final String name;
    private final String imgUrl;
    private String imgKey;

    public BannerItem(String code, String name, String imgUrl) {
        this.code = code;
        this.name = name;
        this.imgUrl = imgUrl;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getImgKey() {
        return imgKey;
    }

    public void setImgKey(String imgKey) {
        this.imgKey = imgKey;
    }
}
