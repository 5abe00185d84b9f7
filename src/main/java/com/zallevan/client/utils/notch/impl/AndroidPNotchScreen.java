/*
 * Reports and enables use of the screen cutout area through the platform window APIs, with cutout
 * calls made only on API 28 and above. getNotchRect defers its work to the decor view's queue,
 * then reads the root window insets and hands the cutout's bounding rectangles, or null, to the
 * callback. setDisplayInNotch rewrites the window's layout attributes and sets layout flags so
 * content can extend under the status bar. hasNotch reports a notch for every activity.
 */
package com.zallevan.client.utils.notch.impl;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.zallevan.client.player.DisplayCutoutHelper;
import com.zallevan.client.utils.notch.INotchScreen;

import java.util.List;

/**
 * 安卓P(28)上的屏幕缺口类
 */

public class AndroidPNotchScreen implements INotchScreen {
    @Override
    public void getNotchRect(Activity activity, final NotchSizeCallback callback) {
        final View contentView = activity.getWindow().getDecorView();
        // Posting delays reading the insets until the decor view runs its queued work, because
        // root window insets are null while the view is not attached; the callback therefore fires
        // later on the UI thread, not before getNotchRect returns.
        contentView.post(new Runnable() {
            @Override
            public void run() {
                WindowInsets insets = null;
                if (Build.VERSION.SDK_INT >= 23) {
                    insets = contentView.getRootWindowInsets();
                }
                if (insets != null) {
                    DisplayCutout displayCutout = null;
                    if (Build.VERSION.SDK_INT >= 28) {
                        displayCutout = insets.getDisplayCutout();
                    }
                    // Only a present cutout yields a list; missing insets or no cutout both fall
                    // through to a null result, so callers must accept null.
                    if (displayCutout != null) {
                        List<Rect> cutout = null;
                        if (Build.VERSION.SDK_INT >= 28) {
                            cutout = displayCutout.getBoundingRects();
                        }
                        callback.onResult(cutout);
                        return;
                    }
                }
                callback.onResult(null);
            }
        });
    }

    @Override
    public void setDisplayInNotch(Activity activity) {
        final Window window = activity.getWindow();
        final WindowManager.LayoutParams attrs = window.getAttributes();
        if (Build.VERSION.SDK_INT >= 28) {
            DisplayCutoutHelper.setLayoutInDisplayCutoutMode(attrs, 1);
        }
        // The attributes are written back so the changed cutout mode takes effect on the window.
        window.setAttributes(attrs);
        View decorView = window.getDecorView();
        // These two flags let the content lay out beneath the status bar while keeping the layout
        // stable as system bars show or hide.
        decorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    @Override
    public boolean hasNotch(Activity activity) {
        return true;//固定范围,不做判断
    }
}
