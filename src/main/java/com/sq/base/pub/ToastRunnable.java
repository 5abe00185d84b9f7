/*
 * Shows a toast when run, first cancelling the one held in ToastUtil.currentToast so only the
 * newest message stays on screen. The static field is shared and updated without locking.
 * Toast.makeText needs a thread with a Looper, usually the main thread.
 */
package com.sq.base.pub;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public final class ToastRunnable implements Runnable {
    public final Context context;
    public final String message;
    public final boolean longDuration;
    public final int gravity;

    public ToastRunnable(Context context, String message, boolean longDuration, int gravity) {
        this.context = context;
        this.message = message;
        this.longDuration = longDuration;
        this.gravity = gravity;
    }

    @Override
    public void run() {
        // 取消上一个仍在显示的 Toast
        if (ToastUtil.currentToast != null) {
            ToastUtil.currentToast.cancel();
            ToastUtil.currentToast = null;
        }
        Toast toast = ToastUtil.currentToast = Toast.makeText(this.context, this.message, this.longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.getView();
        toast.setGravity(this.gravity, 0, 0);

        // getView() can return null, for example for text toasts on newer Android versions. The
        // message text is centered only when both the view and its message TextView exist.
        View view = toast.getView();
        if (view != null) {
            TextView textView = view.findViewById(android.R.id.message);
            if (textView != null) {
                textView.setGravity(Gravity.CENTER);
            }
        }

        ToastUtil.currentToast.show();
    }
}
