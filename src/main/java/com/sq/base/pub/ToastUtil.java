package com.sq.base.pub;

import android.widget.Toast;

/**
 * Holds the toast that ToastRunnable showed last, so the next one can cancel it.
 */
public final class ToastUtil {
    public static Toast currentToast;

    private ToastUtil() {
    }
}
