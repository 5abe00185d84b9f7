/*
 * Mutable holder for a menu entry's icon and text. Each has a resource-id form and alternative
 * forms: a Drawable or URL for the icon, and a CharSequence for the text. The constructor sets
 * only the two resource ids, so the other fields stay null until their setters are called.
 */
package com.sq.cloudui.ui.mine.bean;

import android.graphics.drawable.Drawable;

public class TextIconItem {
    /**
     * 图标资源
     */
    private int iconRes;

    /**
     * Not set by the constructor; stays null until setIconDrawable is called.
     */
    private Drawable iconDrawable;

    /**
     * 图标地址
     */
    private String iconUrl;

    /**
     * 文本信息
     */
    private int textRes;

    /**
     * 文本信息
     */
    private CharSequence text;

    /**
     * Sets only the two resource ids; the URL, Drawable and CharSequence fields start as null.
     */
    public TextIconItem(int iconRes, int textRes) {
        this.iconRes = iconRes;
        this.textRes = textRes;
    }

    public Drawable getIconDrawable() {
        return iconDrawable;
    }

    public void setIconDrawable(Drawable iconDrawable) {
        this.iconDrawable = iconDrawable;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public CharSequence getText() {
        return text;
    }

    public void setText(CharSequence text) {
        this.text = text;
    }

    public int getTextRes() {
        return textRes;
    }

    public void setTextRes(int textRes) {
        this.textRes = textRes;
    }
}
