/*
 * Callback that receives the index of a newly selected page.
 */
package com.sq.cloudui.ui.telribex.widget;

public interface OnPageChangeListener {
    void onPageSelected(int pageIndex);
}
