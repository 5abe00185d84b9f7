package com.sq.sdk.cloudgame;

/**
 * Frame aspect of the stream. The ordinal is what CloudAppClient.setSpecifyFrameAspect takes, so
 * the order follows AcsCore's FRAME_ASPECT values (16:9 = 1, 18:9 = 2, 20:9 = 3, 1:1 = 4).
 */
public enum FrameAspectType {
    FRAME_ASPECT_NON,
    FRAME_ASPECT_16_9,
    FRAME_ASPECT_18_9,
    FRAME_ASPECT_20_9,
    FRAME_ASPECT_1_1
}
