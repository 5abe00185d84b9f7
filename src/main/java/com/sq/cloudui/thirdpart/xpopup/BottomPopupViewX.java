/*
 * Tracks the screen orientation of a bottom popup and calls a hook each time it changes. onCreate
 * stores the current orientation, and both attaching to a window and a configuration change
 * compare the new value with the stored one before storing it again. Subclasses override
 * onRefreshUiOrientationChanged to rebuild their layout for the new orientation.
 */
package com.sq.cloudui.thirdpart.xpopup;

import android.content.Context;
import android.content.res.Configuration;

import androidx.annotation.NonNull;

import com.lxj.xpopup.core.BottomPopupView;

public class BottomPopupViewX extends BottomPopupView {
    /**
     * Last seen Configuration.orientation value; it starts at 0 (ORIENTATION_UNDEFINED) until
     * onCreate stores the real value.
     */
    private int mOrientation;

    public BottomPopupViewX(@NonNull Context context) {
        super(context);
    }

    /**
     * 检查方向改变
     */
    public void checkOrientationChanged(Configuration newConfig) {
        // The hook runs only when the value differs, so repeated configuration changes with the
        // same orientation, such as a keyboard change, do nothing.
        if (mOrientation != newConfig.orientation) {
            onRefreshUiOrientationChanged(newConfig);
        }
        mOrientation = newConfig.orientation;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // If the popup is attached before onCreate has stored a value, the field still holds 0, so
        // any defined orientation differs and the hook fires.
        checkOrientationChanged(getResources().getConfiguration());
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        checkOrientationChanged(newConfig);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        mOrientation = getResources().getConfiguration().orientation;
    }

    /**
     * 方向改变通知
     */
    protected void onRefreshUiOrientationChanged(Configuration newConfig) { }
}
