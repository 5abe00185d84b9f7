/*
 * Pairs an int id with an int text resource id; both are set by the constructor and can be changed
 * through setters, with no checks on either value.
 */
package com.sq.cloudui.ui.telribex.bean;

public class TitleTextBean {
    public TitleTextBean(int id, int textResId) {
        this.id = id;
        this.textResId = textResId;
    }

    private int id;
    private int textResId;

    public int getId() {
        return id;
    }

    public int getTextResId() {
        return textResId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTextResId(int textResId) {
        this.textResId = textResId;
    }
}
