/*
 * Base adapter for the "mine" menu lists. Subclasses supply the row layout through
 * getLayoutItemRes and the row binding through onBindItemView. Each bind first runs the subclass
 * binding, then sets a whole-row click that reports the row's data and position to the
 * OnItemChildClickListener. The inherited setOnItemClickListener is emptied, so
 * setOnItemChildClickListener is the only way to receive row clicks.
 */
package com.sq.cloudui.ui.mine.adapter;

import android.content.Context;
import android.view.View;

import com.sq.base.BaseRecyclerViewAdapter;
import com.sq.base.BaseViewHolder;
import com.sq.cloudui.pub.listener.OnItemChildClickListener;
import com.sq.cloudui.ui.mine.bean.TextIconItem;

import java.util.List;

public abstract class BaseMineMenuAdapter<T extends TextIconItem> extends BaseRecyclerViewAdapter<T> {
    private OnItemChildClickListener<T> mOnItemChildClickListener; //此listener为设置父控件的点击事件回调

    public BaseMineMenuAdapter(Context context) {
        super(context);
    }

    public BaseMineMenuAdapter(Context context, List<T> datas) {
        super(context, datas);
    }

    @Override
    public void onBindData(final BaseViewHolder holder, final T data, final int position, int itemType) {
        onBindItemView(holder, data, position, itemType); //解耦利用约束将数据绑定局部封装
        // The listener is replaced on every bind, so a recycled holder reports its current data
        // and position rather than those from an earlier binding.
        holder.itemView.setOnClickListener(v -> performItemClick(holder.itemView, data, position));
    }

    public abstract void onBindItemView(BaseViewHolder holder, T data, int position, int itemType); //抽象方法强制数据绑定效果

    public abstract int getLayoutItemRes(); //抽象方法自身数据复用处理能力

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public int getItemType(int position) {
        // Every position returns the same value, the layout resource id, so all rows share a
        // single view type.
        return getLayoutItemRes();
    }

    protected void performItemClick(View itemView, T data, int position) {
        if (mOnItemChildClickListener != null)
            mOnItemChildClickListener.onItemClick(this, itemView, data, position);
    }

    /**
     * Deliberately empty: a listener passed here is dropped and never called; register with
     * setOnItemChildClickListener instead.
     */
    @Override
    @Deprecated
    public void setOnItemClickListener(OnItemClickListener listener) {
    }

    public void setOnItemChildClickListener(OnItemChildClickListener<T> onItemChildClickListener) {
        mOnItemChildClickListener = onItemChildClickListener;
    }
}
