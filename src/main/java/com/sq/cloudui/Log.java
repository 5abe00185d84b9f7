/*
 * Wraps android.util.Log with a global on/off switch, a level threshold and an "sq-" tag prefix.
 * Each method returns the platform call's result, or 0 when the message is suppressed.
 */
package com.sq.cloudui;

public final class Log {

    private static final String APP_TAG = "sq-";
    private static final String DEBUG = "debug";
    private static final String DEFAULT = "default";
    private static final String ERROR = "error";
    private static final String INFO = "info";
    private static final String WARNING = "warning";
    /**
     * A call prints only when this threshold's ordinal is at or above its own level. For example,
     * INFO (3) lets e, w and i through but blocks d (DEBUG 4); the DEBUG default lets all four
     * through.
     */
    private static LogLevel mLogLevel = LogLevel.DEBUG;
    /**
     * Turned on or off by CloudUISdk from the config's log flag.
     */
    private static boolean mEnable = true;

    public static int d(String tag, String msg) {
        return (mEnable && (mLogLevel.compareTo(LogLevel.DEBUG) >= 0)) ?
                android.util.Log.d(APP_TAG + tag, msg + "") : 0;
    }

    public static int e(String tag, String msg) {
        return (mEnable && (mLogLevel.compareTo(LogLevel.ERROR) >= 0)) ? android.util.Log.e(APP_TAG + tag,
                msg + "") : 0;
    }

    public static int i(String tag, String msg) {
        return (mEnable && (mLogLevel.compareTo(LogLevel.INFO) >= 0)) ? android.util.Log.i(APP_TAG + tag,
                msg + "") : 0;
    }

    public static boolean isEnable() {
        return mEnable;
    }

    public static void setEnable(boolean enable) {
        mEnable = enable;
    }

    public static void setLevel(LogLevel level) {
        mLogLevel = level;
    }

    public static int w(String tag, String msg) {
        return (mEnable && (mLogLevel.compareTo(LogLevel.WARNING) >= 0)) ? android.util.Log.w(APP_TAG + tag, msg + "") : 0;
    }

    /**
     * Declaration order is the ranking that compareTo uses, so reordering these changes which
     * calls print.
     */
    public enum LogLevel {
        DEFAULT,
        ERROR,
        WARNING,
        INFO,
        DEBUG
    }
}
