/*
 * Varargs are joined into one message and written under a single tag through io.flutter.Log, but
 * only while a process-wide flag is on. enableLog sets that flag and also sets io.flutter.Log's
 * level: VERBOSE when enabled, or one above ASSERT when disabled, which is higher than every
 * android.util.Log level. setLogLevel changes only the level and leaves the flag alone. All five
 * level methods share buildLog and the same gate.
 */
package com.sq.cloud.flutter.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;

import io.flutter.Log;

public class LogUtil {

    private static final String TAG = "SQ-Flutter";
    /**
     * The flag starts false, so nothing is logged until enableLog(true) is called. It is volatile
     * so a change made on one thread is seen by the others.
     */
    private static volatile boolean sEnable = false;

    /**
     * 是否开启LOG标签
     */
    public static void enableLog(boolean enable) {
        sEnable = enable;
        if (!enable) {
            Log.setLogLevel(android.util.Log.ASSERT + 1);
        } else {
            Log.setLogLevel(android.util.Log.VERBOSE);
        }
    }

    /**
     * 设置对外可见Level，可调用此方法实现日志隐藏
     */
    public static void setLogLevel(int level) {
        Log.setLogLevel(level);
    }

    /**
     * Each item gets a leading space. A Throwable instead starts a new line followed by its stack
     * trace. For example, ("a", null, new int[]{1, 2}) gives " a null [1, 2]".
     */
    private static String buildLog(Object... messages) {

        StringBuilder logBuilder = new StringBuilder();

        for (Object message : messages) {

            if (message == null) {
                logBuilder.append(" null");
                continue;
            }

            if (message instanceof Throwable) {
                Throwable throwable = (Throwable) message;
                logBuilder.append("\n").append(getStackTraceString(throwable));
                continue;
            }

            Class<?> messageClass = message.getClass();

            if (messageClass.isArray()) {
                // Wrapping the array in a one-element Object[] lets deepToString format primitive
                // and nested arrays alike. The substring then cuts off the outer brackets, so
                // int[]{1,2} goes from "[[1, 2]]" to "[1, 2]".
                String arrayString = Arrays.deepToString(new Object[]{message});
                logBuilder.append(" ").append(arrayString, 1, arrayString.length() - 1);
                continue;
            }

            logBuilder.append(" ").append(message);
        }

        return logBuilder.toString();
    }

    /**
     * 获取异常堆栈字符串
     */
    @NonNull
    public static String getStackTraceString(@Nullable Throwable tr) {
        return Log.getStackTraceString(tr);
    }

    public static void v(Object... messages) {
        if (sEnable) Log.v(TAG, buildLog(messages));
    }

    public static void d(Object... messages) {
        if (sEnable) Log.d(TAG, buildLog(messages));
    }

    public static void i(Object... messages) {
        if (sEnable) Log.i(TAG, buildLog(messages));
    }

    public static void w(Object... messages) {
        if (sEnable) Log.w(TAG, buildLog(messages));
    }

    public static void e(Object... messages) {
        if (sEnable) Log.e(TAG, buildLog(messages));
    }
}
