/*
 * STAND-IN for ZXingLite's DecodeFormatManager (see CameraScan): zxing decode hints.
 */
package com.king.zxing;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

public class DecodeFormatManager {
    public static final Map<DecodeHintType, Object> ALL_HINTS = hints(BarcodeFormat.values());

    private static Map<DecodeHintType, Object> hints(BarcodeFormat[] formats) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Arrays.asList(formats));
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        return hints;
    }
}
