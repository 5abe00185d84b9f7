package com.sq.sdk.cloudgame;

/**
 * Logging wrapper of the cloud game SDK, the same shape as com.sq.cloudui.Log. Every tag gets the
 * "sq-sdk-" prefix; when disabled it writes nothing and returns 0.
 */
public final class Log {

    private static final String APP_TAG = "sq-sdk-";
    private static boolean mEnable = true;

    public static int d(String tag, String msg) {
        return mEnable ? android.util.Log.d(APP_TAG + tag, msg + "") : 0;
    }

    public static int i(String tag, String msg) {
        return mEnable ? android.util.Log.i(APP_TAG + tag, msg + "") : 0;
    }

    public static int w(String tag, String msg) {
        return mEnable ? android.util.Log.w(APP_TAG + tag, msg + "") : 0;
    }

    public static void setEnable(boolean enable) {
        mEnable = enable;
    }
}
