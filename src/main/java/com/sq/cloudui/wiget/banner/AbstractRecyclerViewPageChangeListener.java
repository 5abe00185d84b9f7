/*
 * A scroll listener that reports a page selection once a snapping RecyclerView comes to rest on a
 * different item from the one last reported, using the given SnapHelper to find the snapped view.
 */
package com.sq.cloudui.wiget.banner;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

/**
 * 这个类主要用于计算item position
 */

public abstract class AbstractRecyclerViewPageChangeListener extends RecyclerView.OnScrollListener {
    /**
     * Starts at -1 so that the first idle state always reports, even for position 0.
     */
    private int oldPosition = -1;
    private SnapHelper mSnapHelper;
    public AbstractRecyclerViewPageChangeListener(SnapHelper snapHelper) {
        this.mSnapHelper = snapHelper;
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        View view = mSnapHelper.findSnapView(layoutManager);

        // With no snapped view, as in an empty list, the position falls back to 0.
        int position = 0;
        if (view != null) {
            position = layoutManager.getPosition(view);
        }

        if (newState == RecyclerView.SCROLL_STATE_IDLE && oldPosition != position) {
            oldPosition = position;
            onPageSelected(recyclerView, newState, position);
        }

    }

    public abstract void onPageSelected(RecyclerView parent, int pageState, int position);
}
