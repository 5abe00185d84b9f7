/*
 * Plain holder pairing an id and text with an optional icon resource and background drawable, set
 * through constructors or setters.
 */
package com.sq.cloudui.ui.cms.data;

import android.graphics.drawable.Drawable;

public class IconTextBean {

    private Drawable bg;
    private int iconResId;
    private String id;
    private String text;

    /**
     * Leaves iconResId at 0 and bg null; the getters then return those defaults.
     */
    public IconTextBean(String id, String text) {
        this.id = id;
        this.text = text;
    }

    public IconTextBean(String id, int iconResId, String text) {
        this.id = id;
        this.iconResId = iconResId;
        this.text = text;
    }

    /**
     * Full form; bg may be any Drawable, such as one built by
     * CmsUtils.createCpSettingMenuItemBackground.
     */
    public IconTextBean(String id, int iconResId, String text, Drawable bg) {
        this.id = id;
        this.iconResId = iconResId;
        this.text = text;
        this.bg = bg;
    }

    public Drawable getBg() {
        return bg;
    }

    public int getIconResId() {
        return iconResId;
    }

    public String getId() {
        return this.id;
    }

    public String getText() {
        return text;
    }

    public void setBg(Drawable bg) {
        this.bg = bg;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setText(String text) {
        this.text = text;
    }
}
