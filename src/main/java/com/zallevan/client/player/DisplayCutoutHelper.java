package com.zallevan.client.player;

import android.view.WindowManager;

/**
 * Applies a display cutout mode to window layout params.
 */
public abstract class DisplayCutoutHelper {
    /**
     * Only sets the field; the window must have these params applied afterward.
     */
    public static void setLayoutInDisplayCutoutMode(WindowManager.LayoutParams layoutParams, int layoutInDisplayCutoutMode) {
        layoutParams.layoutInDisplayCutoutMode = layoutInDisplayCutoutMode;
    }

}
