/*
 * A ViewItem for a list title that carries a string resource id. Its child item layout is 0 and
 * its child list is null.
 */
package com.sq.cloudui.ui.mine.bean;

/**
 * 功能说明: 列表标题
 */
public class TitleLayoutItem extends ViewItem {

    private int textRes;

    public TitleLayoutItem(int layoutRes, int textRes) {
        super(layoutRes, 0, null);
        this.textRes = textRes;
    }

    public int getTextRes() {
        return textRes;
    }

    public void setTextRes(int textRes) {
        this.textRes = textRes;
    }
}
