/*
 * Reports true only when the calling thread's Looper is the main Looper.
 */
package app.util;

import android.os.Looper;

/**
 * @ClassName ThreadUtils
 * 线程操作工具
 *
 */
public abstract class ThreadUtils {
    public static boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }
}
