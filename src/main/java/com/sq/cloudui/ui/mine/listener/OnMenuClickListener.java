package com.sq.cloudui.ui.mine.listener;

import android.view.View;

/**
 * Callback for a click on a list item's view, typed by the item data.
 */
public interface OnMenuClickListener<T> {
    /**
     * 列表代表数据项的空间被点击的时候的回调
     * @param v          点击的控件
     * @param vo         点击的数据项
     */
    void onClick(View v, T vo);
}
