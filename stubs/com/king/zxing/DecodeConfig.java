/*
 * STAND-IN for ZXingLite's DecodeConfig (see CameraScan): the decode options, held as set.
 */
package com.king.zxing;

import com.google.zxing.DecodeHintType;

import java.util.Map;

/**
 * Unlike ZXingLite's DecodeConfig, this stub has no getters, so nothing can read the options back.
 */
public class DecodeConfig {
    private Map<DecodeHintType, Object> mHints;
    private boolean mSupportVerticalCode;
    private boolean mSupportLuminanceInvert;
    private float mAreaRectRatio = 0.8f;
    private boolean mFullAreaScan;

    public DecodeConfig setHints(Map<DecodeHintType, Object> hints) {
        mHints = hints;
        return this;
    }

    public DecodeConfig setSupportVerticalCode(boolean support) {
        mSupportVerticalCode = support;
        return this;
    }

    public DecodeConfig setSupportLuminanceInvert(boolean support) {
        mSupportLuminanceInvert = support;
        return this;
    }

    public DecodeConfig setAreaRectRatio(float ratio) {
        mAreaRectRatio = ratio;
        return this;
    }

    public DecodeConfig setFullAreaScan(boolean fullAreaScan) {
        mFullAreaScan = fullAreaScan;
        return this;
    }
}
