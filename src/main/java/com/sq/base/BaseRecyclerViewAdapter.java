/*
 * Base RecyclerView adapter over a list of items. The view type that getItemType returns is used
 * directly as the layout resource to inflate into a BaseViewHolder. onBindViewHolder then passes
 * the item at that position, with the same type, to onBindData. setData, addData and addDatasToEnd
 * change the list and send the matching notify call. The click listener is only stored here, for
 * subclasses to call.
 */
package com.sq.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over mDatas. getItemType returns the row's layout id, which is also its view type, and
 * onBindData binds one item.
 */
public abstract class BaseRecyclerViewAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
    protected Context mContext;
    protected List<T> mDatas;
    protected OnItemClickListener mOnItemClickListener;

    public BaseRecyclerViewAdapter(Context context) {
        this(context, null);
    }

    public BaseRecyclerViewAdapter(Context context, List<T> datas) {
        mContext = context;
        // A given list is kept by reference, not copied, so outside changes to it need a notify
        // call from the caller.
        mDatas = datas == null ? new ArrayList<>() : datas;
    }

    public abstract void onBindData(BaseViewHolder holder, T data, int position, int viewType);

    public abstract int getItemType(int position);

    @Override
    public int getItemViewType(int position) {
        return getItemType(position);
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType must be a layout id; attachToRoot is false because RecyclerView attaches the
        // row itself.
        return new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        onBindData(holder, mDatas.get(position), position, getItemViewType(position));
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public List<T> getListData() {
        return mDatas;
    }

    public void setData(List<T> datas) {
        mDatas = datas == null ? new ArrayList<>() : datas;
        // Replaces the whole list and redraws every row.
        notifyDataSetChanged();
    }

    public void addData(T data) {
        mDatas.add(data);
        // The new item's index is the old size: a list of 3 notifies position 3.
        notifyItemInserted(mDatas.size() - 1);
    }

    public void addDatasToEnd(List<T> datas) {
        // The start is read before addAll: 5 items plus 2 notify the range (5, 2). A null list
        // throws.
        int start = mDatas.size();
        mDatas.addAll(datas);
        notifyItemRangeInserted(start, datas.size());
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(Object data, int position);

        void onTelriBexRecharge(String userPhoneId, String phoneName, String extra);

        void onCloudReboot(String userPhoneId, String phoneName);

        void onCloudScreenShot(String userPhoneId, String phoneName, int status);
    }
}
