/*
 * Describes one tab: an optional id, a title, an optional icon resource and the fragment it shows.
 */
package com.sq.cloudui.base.bean;

import androidx.fragment.app.Fragment;

import com.sq.cloudui.base.BaseFragment;

import java.io.Serializable;

public class TabPageInfo implements Serializable {

    public String title;
    public int iconResId;
    public Fragment fragment;

    public String tabId;

    public TabPageInfo(String tabId, String title, BaseFragment fragment) {
        this.tabId = tabId;
        this.title = title;
        this.fragment = fragment;
    }

    /**
     * Leaves tabId null.
     */
    public TabPageInfo(String title, BaseFragment fragment) {
        this(null, title, fragment);
    }

    /**
     * Accepts any Fragment, not only a BaseFragment, and leaves tabId null; the other constructors
     * leave iconResId at 0.
     */
    public TabPageInfo(String title, int iconResId, Fragment fragment) {
        this.title = title;
        this.iconResId = iconResId;
        this.fragment = fragment;
    }

}
