/*
 * Abstract base for adapters whose rows can be selected: it holds one optional selection listener,
 * and subclasses call performSelect after each toggle to report the item, its position, their
 * running selected count and the new state.
 */
package com.sq.cloudui.ui.filesync.adapter;

import android.content.Context;

import com.sq.base.BaseRecyclerViewAdapter;
import com.sq.base.BaseViewHolder;

import java.util.List;

/**
 * 可选择的适配器
 */
public abstract class BaseSelectAdapter<T> extends BaseRecyclerViewAdapter<T> {
    private OnItemSelectListener<T> mOnItemSelectListener;




    public BaseSelectAdapter(Context context) {
        super(context);
    }

    public BaseSelectAdapter(Context context, List<T> datas) {
        super(context, datas);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }



    @Override
    public abstract void onBindData(BaseViewHolder holder, T item, int position, int itemViewType);

    /**
     * Forwards only when a listener is set, so with none the change is dropped; number is passed
     * through exactly as the subclass gives it, never recounted here.
     */
    protected void performSelect(T item, int position, int number, boolean select){
        if(mOnItemSelectListener != null){
            mOnItemSelectListener.onSelect(item, position, number, select);
        }
    }

    public void setOnItemSelectListener(OnItemSelectListener<T> listener) {
        mOnItemSelectListener = listener;
    }

    public interface OnItemSelectListener<T> {
        void onSelect(T item, int position, int number, boolean select);
    }
}
