/*
 * Row holder that looks each child view up once by id and caches it.
 */
package com.sq.base;

import android.util.SparseArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder for BaseRecyclerViewAdapter rows; child views are looked up once by id and cached.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> mViews = new SparseArray<>();

    public BaseViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        View view = mViews.get(viewId);
        // SparseArray returns null for an absent id and for a stored null alike, so an id missing
        // from the layout is searched again on every call.
        if (view == null) {
            view = itemView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // Unchecked cast: asking for the wrong V fails with ClassCastException where the caller
        // assigns the result.
        return (V) view;
    }

    public View getItemView() {
        return itemView;
    }
}
