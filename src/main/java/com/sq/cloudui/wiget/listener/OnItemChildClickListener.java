package com.sq.cloudui.wiget.listener;

import android.view.View;

/**
 * Click on a child view of an item: the view, the click type or position, and its data.
 */
public interface OnItemChildClickListener<T> {
    void onClick(View view, int position, T data);
}
