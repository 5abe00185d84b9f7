// Stand-in for the Flutter engine's io.flutter.Log (the Flutter embedding is not served): the
// members the project calls, writing to android.util.Log from the set level up.
package io.flutter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class Log {
    private static int logLevel = android.util.Log.DEBUG;

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void v(@NonNull String tag, @NonNull String message) {
        if (logLevel <= android.util.Log.VERBOSE) android.util.Log.v(tag, message);
    }

    public static void d(@NonNull String tag, @NonNull String message) {
        if (logLevel <= android.util.Log.DEBUG) android.util.Log.d(tag, message);
    }

    public static void i(@NonNull String tag, @NonNull String message) {
        if (logLevel <= android.util.Log.INFO) android.util.Log.i(tag, message);
    }

    public static void w(@NonNull String tag, @NonNull String message) {
        if (logLevel <= android.util.Log.WARN) android.util.Log.w(tag, message);
    }

    public static void e(@NonNull String tag, @NonNull String message) {
        if (logLevel <= android.util.Log.ERROR) android.util.Log.e(tag, message);
    }

    @NonNull
    public static String getStackTraceString(@Nullable Throwable tr) {
        return android.util.Log.getStackTraceString(tr);
    }
}
