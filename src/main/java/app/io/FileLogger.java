/*
 * Logs to logcat and prints stack traces while debugEnabled is set, which it is by default.
 */
package app.io;

import android.util.Log;

public abstract class FileLogger {

    private static boolean debugEnabled = true;

    private static String defaultTag = "OkGo";

    public static void printThrowable(Throwable t) {
        if (debugEnabled && t != null) {
            t.printStackTrace();
        }
    }

    public static void verbose(String tag, String message) {
        if (debugEnabled) {
            Log.v(tag, message);
        }
    }

    public static void info(String message) {
        // Logs at warning level under the default tag.
        warn(defaultTag, message);
    }

    public static void warn(String tag, String message) {
        if (debugEnabled) {
            Log.w(tag, message);
        }
    }
}
