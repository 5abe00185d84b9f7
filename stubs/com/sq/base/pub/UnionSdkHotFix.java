/*
 * Stand-in for the hot-fix library (not served). It loads no patch: each config is told at once
 * that there is no update, so the app start goes on with the code it shipped with.
 */
package com.sq.base.pub;

import android.app.Application;
import android.util.Log;

import com.sq.sdkhotfix.bean.HotFixInfo;
import com.sq.sdkhotfix.consts.SdkHotFixEventCode;
import com.sq.sdkhotfix.log.HotFixLogger;

public final class UnionSdkHotFix {
    private static final String TAG = "UnionSdkHotFix";

    public static void start(Application application, HotFixInfo[] hotFixInfos) {
        for (HotFixInfo info : hotFixInfos) {
            logInfo(TAG, "no patch for " + info.name);
            if (info.listener != null) {
                info.listener.onFixed(SdkHotFixEventCode.NO_UPDATE, "no patch loaded");
            }
        }
    }

    public static void logInfo(String tag, String msg) {
        log(Log.INFO, tag, msg);
    }

    public static void logInfo(Object[] msgs) {
        log(Log.INFO, TAG, join(msgs));
    }

    public static void logWarn(Object[] msgs) {
        log(Log.WARN, TAG, join(msgs));
    }

    public static void logError(String tag, String msg) {
        log(Log.ERROR, tag, msg);
    }

    public static void logError(Object[] msgs) {
        log(Log.ERROR, TAG, join(msgs));
    }

    private static void log(int level, String tag, String msg) {
        HotFixLogger logger = HotFixLogger.InstanceHolder.INSTANCE;
        if (logger.showLogFlag && level >= logger.logLevel) {
            Log.println(level, tag, msg);
        }
    }

    private static String join(Object[] msgs) {
        StringBuilder sb = new StringBuilder();
        for (Object msg : msgs) {
            sb.append(msg);
        }
        return sb.toString();
    }
}
