/*
 * STAND-IN for ZXingLite's MultiFormatAnalyzer (see com.king.zxing.CameraScan): the analyzer the
 * scan would run each camera frame through, with its decode options.
 */
package com.king.zxing.analyze;

import com.king.zxing.DecodeConfig;

public class MultiFormatAnalyzer {
    private final DecodeConfig mConfig;

    public MultiFormatAnalyzer(DecodeConfig config) {
        mConfig = config;
    }
}
