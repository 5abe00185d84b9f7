/*
 * Sends every toast request through post. post drops empty text, builds a ToastRunnable with the
 * application context, and either runs it at once on the main thread or queues it there from other
 * threads. Resource ids are resolved to strings before posting.
 */
package com.sq.cloudui.pub;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;

import androidx.annotation.StringRes;

import com.blankj.utilcode.util.Utils;
import com.sq.base.pub.ToastRunnable;

/**
 * Shows toasts on the main thread from any thread; a new toast replaces the one still showing.
 */
public final class ToastUtils {
    /**
     * Bound to the main looper once, so posts from any background thread land on the UI thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ToastUtils() {
    }

    public static void show(String message) {
        post(message, false, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    }

    public static void show(@StringRes int resId) {
        show(Utils.getApp().getString(resId));
    }

    public static void show(@StringRes int resId, boolean longDuration, int gravity) {
        post(Utils.getApp().getString(resId), longDuration, gravity);
    }

    public static void showLongCenter(String message) {
        post(message, true, Gravity.CENTER);
    }

    private static void post(String message, boolean longDuration, int gravity) {
        // Null or "" shows nothing. A resource that resolves to "" is dropped the same way.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        Context context = Utils.getApp();
        ToastRunnable runnable = new ToastRunnable(context, message, longDuration, gravity);
        // On the main thread the toast runs inline instead of waiting for a later turn of the
        // loop.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN.post(runnable);
        }
    }
}
