/*
 * STAND-IN for the engine's frame aspect translation (native, not available here): a Robolectric
 * shadow of MediaInfo, registered in robolectric.properties. The aspect codes are AcsCore's
 * FRAME_ASPECT values, 1 to 4 for 16:9, 18:9, 20:9 and 1:1; a width and height (either way round)
 * give the code of the nearest of them.
 */
package com.sq.stub.engine;

import com.cylara.acsdk.core.MediaInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MediaInfo.class)
public class ShadowMediaInfo {
    private static final String[] ASPECTS = {"16:9", "18:9", "20:9", "1:1"};

    @Implementation
    protected static int nativeTranslateFrameAspect(int width, int height) {
        double ratio = (double) Math.max(width, height) / Math.max(1, Math.min(width, height));
        int nearest = 0;
        for (int i = 1; i < ASPECTS.length; i++) {
            if (Math.abs(ratio(ASPECTS[i]) - ratio) < Math.abs(ratio(ASPECTS[nearest]) - ratio)) {
                nearest = i;
            }
        }
        return nearest + 1;
    }

    @Implementation
    protected static int nativeTranslateFrameAspect1(String ratio) {
        String[] wh = ratio.split(":");
        return nativeTranslateFrameAspect(Integer.parseInt(wh[0].trim()), Integer.parseInt(wh[1].trim()));
    }

    @Implementation
    protected static String nativeTranslateFrameAspect2(int aspect) {
        return ASPECTS[aspect - 1];
    }

    private static double ratio(String aspect) {
        String[] wh = aspect.split(":");
        return Double.parseDouble(wh[0]) / Double.parseDouble(wh[1]);
    }
}
