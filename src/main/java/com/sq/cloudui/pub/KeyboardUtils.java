package com.sq.cloudui.pub;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.Window;

/**
 * Soft keyboard helpers; hiding hands on to utilcode's KeyboardUtils.
 */
public final class KeyboardUtils {

    private KeyboardUtils() {
    }

    /**
     * Height of the window hidden below the visible frame, counting 0 while only the system
     * bars take it.
     */
    public static int getDecorViewInvisibleHeight(Window window) {
        View decorView = window.getDecorView();
        Rect visible = new Rect();
        decorView.getWindowVisibleDisplayFrame(visible);
        int delta = Math.abs(decorView.getBottom() - visible.bottom);
        if (delta <= BarUtils.getNavBarHeight() + BarUtils.getStatusBarHeight()) {
            return 0;
        }
        return delta;
    }

    public static boolean isSoftInputVisible(Window window) {
        return getDecorViewInvisibleHeight(window) > 0;
    }

    public static void hideSoftInput(Activity activity) {
        com.blankj.utilcode.util.KeyboardUtils.hideSoftInput(activity);
    }

    public static void hideSoftInput(View view) {
        com.blankj.utilcode.util.KeyboardUtils.hideSoftInput(view);
    }

    public interface OnSoftInputChangedListener {
        void onSoftInputChanged(int height);
    }
}
