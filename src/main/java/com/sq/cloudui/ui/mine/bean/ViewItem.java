/*
 * Mutable description of one RecyclerView entry: the layout to use, plus an optional list of child
 * ViewItems and a layout for those children. Because childList holds ViewItems, entries can nest
 * into a tree. The fields are protected so subclasses such as TitleLayoutItem can use them.
 */
package com.sq.cloudui.ui.mine.bean;

import java.util.List;

/**
 * 功能说明: recyclerview 子视图配置
 */
public class ViewItem {

    /**
     * 布局资源
     */
    protected int layoutRes;

    /**
     * May be null; TitleLayoutItem always passes null, so callers must check before iterating.
     */
    protected List<ViewItem> childList;

    /**
     * 0 when the item has no child layout, as with TitleLayoutItem.
     */
    protected int childItemRes;

    public ViewItem(int layoutRes, int childItemRes, List<ViewItem> childList) {
        this.layoutRes = layoutRes;
        this.childItemRes = childItemRes;
        this.childList = childList;
    }

    public int getChildItemRes() {
        return childItemRes;
    }

    public List<ViewItem> getChildList() {
        return childList;
    }

    public int getLayoutRes() {
        return layoutRes;
    }

    public void setChildItemRes(int childItemRes) {
        this.childItemRes = childItemRes;
    }

    public void setChildList(List<ViewItem> childList) {
        this.childList = childList;
    }

    public void setLayoutRes(int layoutRes) {
        this.layoutRes = layoutRes;
    }
}
