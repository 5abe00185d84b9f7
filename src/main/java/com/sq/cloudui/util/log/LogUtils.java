/*
 * Static facade over a single shared BaseLogger. enableLog and setLogLevel configure that logger,
 * and the v/d/i/w/e calls forward to its matching methods. buildLog turns an argument array into
 * one message string for the logger.
 */
package com.sq.cloudui.util.log;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;

/**
 * 描述：本地日志
 */
public class LogUtils {
    /**
     * One shared instance, so enableLog and setLogLevel apply to every static logging call.
     */
    private static final BaseLogger LOGGER = new BaseLogger();

    public @interface LogLevel {
    }

    interface ILogger {
        void log(@LogLevel int level, String tag, Object... args);
    }


    public static void v(Object... args) {
        LOGGER.v(2, args);
    }

    public static void d(Object... args) {
        LOGGER.d(3, args);
    }

    public static void i(Object... args) {
        LOGGER.i(4, args);
    }

    public static void w(Object... args) {
        LOGGER.w(5, args);
    }

    public static void e(Object... args) {
        LOGGER.e(6, args);
    }

    public static void enableLog(boolean enableLog) {
        LOGGER.setEnableLog(enableLog);
    }

    public static void setLogLevel(@LogLevel int logLevel) {
        LOGGER.setLogLevel(logLevel);
    }

    /**
     * Each element is prefixed with a space, except a Throwable, which starts a new line and
     * prints its full stack trace. Object arrays use Arrays.toString and primitive arrays use
     * primitiveArrayToString. Example: {"a", 1, null} gives " a 1 null". The args array itself
     * must not be null; BaseLogger.log checks this before calling.
     */
    public static String buildLog(Object[] args) {
        StringBuilder msg = new StringBuilder();
        for (Object arg : args) {
            if (arg == null) {
                msg.append(" null");
            } else if (arg instanceof Throwable) {
                msg.append("\n");
                msg.append(getStackTraceString((Throwable) arg));
            } else if (arg.getClass().isArray()) {
                msg.append(" ");
                msg.append(arg instanceof Object[] ? Arrays.toString((Object[]) arg) : primitiveArrayToString(arg));
            } else {
                msg.append(" ");
                msg.append(arg);
            }
        }
        return msg.toString();
    }

    /**
     * Wraps the primitive array in a one-element Object[] so deepToString can format it, then
     * strips the outer brackets. Example: int[]{1, 2} gives "[[1, 2]]", which becomes "[1, 2]".
     */
    private static String primitiveArrayToString(Object array) {
        String wrapped = Arrays.deepToString(new Object[]{array});
        return wrapped.substring(1, wrapped.length() - 1);
    }

    @NonNull
    public static String getStackTraceString(@Nullable Throwable tr) {
        return Log.getStackTraceString(tr);
    }
}
