/*
 * Callback that receives the adapter, the clicked child view, its bound item and its position.
 */
package com.sq.cloudui.pub.listener;

import android.view.View;

import com.sq.base.BaseRecyclerViewAdapter;

public interface OnItemChildClickListener<T> {
    void onItemClick(BaseRecyclerViewAdapter<T> baseRecyclerViewAdapter, View view, T data, int position);
}
