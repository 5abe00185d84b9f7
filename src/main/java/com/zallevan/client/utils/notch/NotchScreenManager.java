/*
 * Holds one AndroidPNotchScreen for the process: setDisplayInNotch passes the activity to it, and
 * adjustDrawRect asks it for the cutout rectangles and turns them into padding in the callback.
 */
package com.zallevan.client.utils.notch;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

import com.zallevan.client.utils.notch.impl.AndroidPNotchScreen;

import java.util.List;

/**
 * Notch handling of the player screen, on the Android P cutout API.
 */
public final class NotchScreenManager {
    private static final NotchScreenManager INSTANCE = new NotchScreenManager();
    private final INotchScreen mNotchScreen = new AndroidPNotchScreen();

    public static NotchScreenManager getInstance() {
        return INSTANCE;
    }

    public void setDisplayInNotch(Activity activity) {
        mNotchScreen.setDisplayInNotch(activity);
    }

    /**
     * Pads the view so that its content is not drawn under a notch on its left or top edge.
     */
    public void adjustDrawRect(final View view) {
        // The cutout query needs an Activity, so a view under any other context stays unpadded.
        if (view == null || !(view.getContext() instanceof Activity)) {
            return;
        }
        mNotchScreen.getNotchRect((Activity) view.getContext(), new INotchScreen.NotchSizeCallback() {
            @Override
            public void onResult(List<Rect> notchSizeArray) {
                if (notchSizeArray == null) {
                    return;
                }
                int left = 0;
                int top = 0;
                for (Rect rect : notchSizeArray) {
                    // E.g. cutouts (0,400,90,680) and (480,0,600,80): the first touches the left,
                    // giving left 90; the second touches the top, giving top 80.
                    if (rect.left <= 0) {
                        left = Math.max(left, rect.right);
                    } else if (rect.top <= 0) {
                        top = Math.max(top, rect.bottom);
                    }
                }
                // Added to the view's current padding; right and bottom are kept.
                view.setPadding(view.getPaddingLeft() + left, view.getPaddingTop() + top,
                        view.getPaddingRight(), view.getPaddingBottom());
            }
        });
    }
}
