/*
 * Each constant holds its matching AcsCore frame-aspect int, fixed at construction; getAspect()
 * returns that int unchanged, so the enum adds no values of its own.
 */
package com.telribex.client.api;

import com.cylara.acsdk.core.AcsCore;

/**
 * Screen aspect of the cloud phone's frames.
 */
public enum TelriBexAspect {
    ASPECT_16_9(AcsCore.FRAME_ASPECT_16_9),
    ASPECT_18_9(AcsCore.FRAME_ASPECT_18_9),
    ASPECT_20_9(AcsCore.FRAME_ASPECT_20_9),
    ASPECT_1_1(AcsCore.FRAME_ASPECT_1_1),
    ASPECT_OTH(AcsCore.FRAME_ASPECT_OTH);

    private final int aspect;

    TelriBexAspect(int aspect) {
        this.aspect = aspect;
    }

    public int getAspect() {
        return aspect;
    }
}
