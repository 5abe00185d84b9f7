/*
 * Passes a blur-helper screenshot on to the player activity. Each screenshot is logged with the
 * activity's tag. A non-null bitmap is handed, together with the stored host activity, to the
 * activity's dismiss listener to show as a blurred background; a null bitmap is only logged.
 */
package com.sq.sdk.cloudgame.ui;

import android.app.Activity;
import android.graphics.Bitmap;

import com.zallevan.client.widget.BlurHelper;
import com.sq.sdk.cloudgame.Log;

public class BlurScreenshotHandler implements BlurHelper.BlurScreenshotListener {

    public final CloudPlayerActivity activity;
    public final Activity hostActivity;

    public BlurScreenshotHandler(CloudPlayerActivity activity, Activity hostActivity) {
        this.activity = activity;
        this.hostActivity = hostActivity;
    }

    @Override // com.zallevan.client.widget.BlurHelper.BlurScreenshotListener
    public void onScreenshot(Bitmap bitmap) {
        Log.d(this.activity.tag, "showBlurBackgroundImage onScreenshot " + bitmap);
        if (bitmap != null) {
            this.activity.dismissListener.showBlurBackground(this.hostActivity, bitmap);
        }
    }
}
