/*
 * Holds one switch row: a name, string resource ids for its title and subtitle, and its on/off
 * state. The constructor sets all four fields and each has a setter, so a list can change a row's
 * state in place without building a new object.
 */
package com.sq.cloudui.ui.manager;

import androidx.annotation.StringRes;

public class SwitchBean {

    private String name;
    private int titleRes;
    private int  subTitleRes;
    private boolean enable;

    public SwitchBean(String name,@StringRes int titleRes,@StringRes int subTitleRes, boolean enable) {
        this.name = name;
        this.titleRes = titleRes;
        this.subTitleRes = subTitleRes;
        this.enable = enable;
    }

    public String getName() {
        return name;
    }

    public int getSubTitleRes() {
        return subTitleRes;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSubTitleRes(int subTitleRes) {
        this.subTitleRes = subTitleRes;
    }

    public void setTitleRes(int titleRes) {
        this.titleRes = titleRes;
    }
}
