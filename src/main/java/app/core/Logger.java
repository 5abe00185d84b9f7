/*
 * Writes debug, warning and error lines to logcat with a fixed tag prefix, only while the shared
 * enabled flag is true.
 */
package app.core;

import android.util.Log;

public abstract class Logger {
    private static boolean enabled;

    public static void debug(String tag, String msg) {
        if (enabled) {
            Log.d("iData_" + tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        if (enabled) {
            Log.w("iData_" + tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        if (enabled) {
            Log.e("iData_" + tag, msg);
        }
    }
}
