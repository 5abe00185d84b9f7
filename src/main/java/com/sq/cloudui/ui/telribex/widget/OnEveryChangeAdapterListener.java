/*
 * Callback fired whenever an adapter's item data changes in any way.
 */
package com.sq.cloudui.ui.telribex.widget;

public interface OnEveryChangeAdapterListener {
    void onEveryItemChange();
}
