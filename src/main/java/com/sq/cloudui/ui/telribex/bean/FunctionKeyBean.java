/*
 * Holds one function key: an int id, a title, an icon given either as a Bitmap or as an int
 * resource id, and an enabled flag. Each constructor fills only one icon form and leaves the other
 * at null or 0.
 */
package com.sq.cloudui.ui.telribex.bean;

import android.graphics.Bitmap;

import java.io.Serializable;

public class FunctionKeyBean implements Serializable {
    /**
     * Leaves icon null, iconRes 0 and enable false, so the key reports disabled until
     * setEnable(true) is called.
     */
    public FunctionKeyBean(int id, String title) {
        this.id = id;
        this.title = title;
    }

    /**
     * Sets only the Bitmap icon; iconRes stays 0 and enable stays false.
     */
    public FunctionKeyBean(int id, String title,Bitmap bitmap) {
        this.id = id;
        this.title = title;
        this.icon = bitmap;
    }

    private int id;
    private String title;
    private Bitmap icon;
    private int iconRes;
    private boolean enable;

    /**
     * Delegates with enable set to true, so, unlike the id/title and Bitmap constructors, this one
     * yields an enabled key.
     */
    public FunctionKeyBean(int id, String title, int iconResId) {
        this(id, title, iconResId, true);
    }

    public FunctionKeyBean(int id, String title, int iconResId, boolean enable) {
        this.id = id;
        this.title = title;
        this.iconRes = iconResId;
        this.enable = enable;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
