/*
 * Sends each message at or above a global level to a replaceable sink. Messages below the level
 * are dropped before any formatting work.
 */
package com.cylara.utils;

/**
 * SDK log front: formats the message (String.format when args are given) and hands it to the
 * installed {@link ILog}, or to android.util.Log when none is installed.
 */
public final class Log {
    /**
     * Volatile, so a sink or level set on one thread is seen by every logging thread.
     */
    private static volatile ILog logger;
    /**
     * Defaults to DEBUG, so VERBOSE messages are dropped until setLevel lowers it.
     */
    private static volatile int level = android.util.Log.DEBUG;

    private Log() {
    }

    public static void setLogger(ILog log) {
        logger = log;
    }

    public static ILog getLogger() {
        return logger;
    }

    public static void setLevel(int lvl) {
        level = lvl;
    }

    public static void debug(String tag, String fmt, Object... args) {
        log(android.util.Log.DEBUG, tag, fmt, args);
    }

    public static void info(String tag, String fmt, Object... args) {
        log(android.util.Log.INFO, tag, fmt, args);
    }

    public static void warn(String tag, String fmt, Object... args) {
        log(android.util.Log.WARN, tag, fmt, args);
    }

    public static void error(String tag, String fmt, Object... args) {
        log(android.util.Log.ERROR, tag, fmt, args);
    }

    private static void log(int lvl, String tag, String fmt, Object... args) {
        if (lvl < level)
            return;
        String msg = fmt;
        if (fmt != null && args != null && args.length > 0) {
            try {
                // A bad format or an argument mismatch falls back to the raw format string.
                msg = String.format(fmt, args);
            } catch (Exception e) {
                msg = fmt;
            }
        }
        ILog out = logger;
        if (out == null) {
            // String.valueOf prints a null message as "null".
            android.util.Log.println(lvl, tag, String.valueOf(msg));
            return;
        }
        switch (lvl) {
            case android.util.Log.DEBUG:
                out.debug(tag, msg);
                break;
            case android.util.Log.INFO:
                out.info(tag, msg);
                break;
            case android.util.Log.WARN:
                out.warn(tag, msg);
                break;
            // ERROR and any other level, such as ASSERT, go to error().
            default:
                out.error(tag, msg);
                break;
        }
    }
}
