/*
 * Logger that prints through Android's Log.println, is disabled by default and filters by a level
 * threshold. The v/d/i/w/e helpers use the instance tag, which is ">>>" unless passed to the
 * constructor, and format every argument with LogUtils.buildLog.
 */
package com.sq.cloudui.util.log;

import android.util.Log;

public class BaseLogger implements LogUtils.ILogger {
    private boolean mEnableLog = false;
    @LogUtils.LogLevel
    private int mLogLevel;
    private String tag = ">>>";

    public void setEnableLog(boolean enableLog) {
        mEnableLog = enableLog;
    }

    public void setLogLevel(@LogUtils.LogLevel int logLevel) {
        mLogLevel = logLevel;
    }

    @Override
    public void log(@LogUtils.LogLevel int level, String tag, Object... args) {
        // A message prints only when logging is enabled and its level is at most mLogLevel.
        // mLogLevel starts at 0, so nothing prints until setLogLevel is called, even when logging
        // is enabled.
        if (args == null || !mEnableLog || level > mLogLevel) {
            return;
        }
        String msg = LogUtils.buildLog(args);
        Log.println(level, tag, msg);
    }

    public void v(Object... args) {
        log(Log.VERBOSE, tag, args);
    }

    public void d(Object... args) {
        log(Log.DEBUG, tag, args);
    }

    public void i(Object... args) {
        log(Log.INFO, tag, args);
    }

    public void w(Object... args) {
        log(Log.WARN, tag, args);
    }

    public void e(Object... args) {
        log(Log.ERROR, tag, args);
    }

    public BaseLogger() {
    }

    public BaseLogger(String tag) {
        this.tag = tag;
    }
}
