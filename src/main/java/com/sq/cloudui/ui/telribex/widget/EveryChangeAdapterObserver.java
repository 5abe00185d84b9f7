/*
 * Base observer that turns every RecyclerView adapter change notification into a single
 * onEveryItemChange call, whatever its positions, counts or payload. Subclasses implement only
 * that one method.
 */
package com.sq.cloudui.ui.telribex.widget;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public abstract class EveryChangeAdapterObserver
        extends RecyclerView.AdapterDataObserver implements OnEveryChangeAdapterListener {

    @Override
    public void onChanged() {
        onEveryItemChange();
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount) {
        onEveryItemChange();
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        onEveryItemChange();
    }

    @Override
    public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
        onEveryItemChange();
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        onEveryItemChange();
    }

    /**
     * The payload variant is overridden too, so a payload change also produces exactly one call.
     */
    @Override
    public void onItemRangeChanged(int positionStart, int itemCount, @Nullable Object payload) {
        onEveryItemChange();
    }
}
