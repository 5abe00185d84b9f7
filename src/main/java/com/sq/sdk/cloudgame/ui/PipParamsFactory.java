/*
 * Returns a new, empty picture-in-picture parameters builder on each call; that builder needs
 * Android API level 26.
 */
package com.sq.sdk.cloudgame.ui;

import android.app.PictureInPictureParams;

public abstract class PipParamsFactory {
    public static PictureInPictureParams.Builder createPipParamsBuilder() {
        return new PictureInPictureParams.Builder();
    }
}
