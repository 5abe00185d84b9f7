package com.sq.cloudui.wiget.listener;

import android.view.View;

/**
 * Told when a selectable view changes its selected state.
 */
public interface OnSelectChangeListener {
    void onSelectedChanged(View view, boolean selected);
}
