/*
 * Reports soft keyboard height changes for a window. It registers a global layout listener on the
 * window's content view. Each time it fires, the listener compares KeyboardUtils' invisible decor
 * height with the last value it saw, and only calls the callback when the height has changed. One
 * helper keeps one listener at a time. To detach it, call a remove method with the same window or
 * Activity.
 */
package com.sq.cloudui.wiget.help;

import android.app.Activity;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.sq.cloudui.pub.KeyboardUtils;

public class SoftKeyboardChangeHelper {
    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener;

    public void removeSoftInputChangedListeners(Window window) {
        FrameLayout contentView = window.findViewById(android.R.id.content);
        // Without a content view, nothing is detached and the stored listener is kept.
        if(contentView == null){
            return;
        }
        contentView.getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
        // Clearing the reference lets the next setOnSoftInputChangedListener begin with no
        // previous listener.
        mOnGlobalLayoutListener = null;
    }

    public void setOnSoftInputChangedListener(final Window window, final KeyboardUtils.OnSoftInputChangedListener listener) {
        WindowManager.LayoutParams attrs = window.getAttributes();
        // Clearing FLAG_LAYOUT_NO_LIMITS stays on the window after the listener is removed; it
        // happens before the baseline height is read.
        if ((attrs.flags & WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS) != 0) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        final FrameLayout contentView = window.findViewById(android.R.id.content);
        // A one-element array lets the lambda update its baseline. For example, from 0, opening
        // the keyboard reports 840 and closing it reports 0 again.
        final int[] decorViewInvisibleHeightPre = {KeyboardUtils.getDecorViewInvisibleHeight(window)};
        // Removes this helper's earlier listener from this content view, so calling this twice
        // does not stack listeners.
        contentView.getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
        mOnGlobalLayoutListener= () -> {
            int height = KeyboardUtils.getDecorViewInvisibleHeight(window);
            if (decorViewInvisibleHeightPre[0] != height) {
                if (listener != null) {
                    listener.onSoftInputChanged(height);
                }

                decorViewInvisibleHeightPre[0] = height;
            }
        };
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
    }

    public void removeSoftInputChangedListeners(Activity activity) {
        // A null Activity is ignored.
        if(activity == null){
            return;
        }
        removeSoftInputChangedListeners(activity.getWindow());
    }

    public void setOnSoftInputChangedListener(final Activity activity, final KeyboardUtils.OnSoftInputChangedListener listener) {
        // A null Activity is ignored and no listener is registered.
        if(activity == null){
            return;
        }
        setOnSoftInputChangedListener(activity.getWindow(),listener);
    }

}
