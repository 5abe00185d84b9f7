/*
 * Turns RecyclerView scroll-state changes into page-selected callbacks. On each state change it
 * asks the given SnapHelper which view is snapped and reads that view's adapter position. It
 * reports the position only once scrolling is idle and only when it differs from the last reported
 * one.
 */
package com.sq.cloudui.wiget.banner;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

public abstract class RecyclerViewPageChangeListener extends RecyclerView.OnScrollListener {
    private SnapHelper snapHelper;
    /**
     * Starts at -1 so the first idle state always reports, even for position 0.
     */
    private int oldPosition = -1;

    public RecyclerViewPageChangeListener(SnapHelper snapHelper) {
        this.snapHelper = snapHelper;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        View snapView = snapHelper.findSnapView(layoutManager);
        // When no view is snapped, position 0 is assumed. For example, settling on 3 after 2
        // reports 3, and settling on 3 again reports nothing.
        int position = 0;
        if (snapView != null) {
            position = layoutManager.getPosition(snapView);
        }

        if (newState == RecyclerView.SCROLL_STATE_IDLE && oldPosition != position) {
            oldPosition = position;
            onPageSelected(recyclerView, newState, position);
        }
    }

    public abstract void onPageSelected(RecyclerView recyclerView, int newState, int newPosition);
}
