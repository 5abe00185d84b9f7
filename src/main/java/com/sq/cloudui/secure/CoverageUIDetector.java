/*
 * Shows a toast when delayNotify is called for a tracked activity and the app is still in the
 * foreground half a second later, which the log reports as the app being covered. delayNotify sets
 * the quit flag and schedules a check on the main looper after 500 ms. removeNotify clears the
 * flag and cancels that check if it arrives in time. The runnable shows the hint only while the
 * flag is set and the process is not in the background.
 */
package com.sq.cloudui.secure;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.sq.cloud.flutter.ui.FlutterUIActivity;
import com.sq.cloudui.Log;
import com.sq.cloudui.R;
import com.sq.cloudui.app.SQApplication;
import com.sq.cloudui.pub.ResUtil;
import com.sq.cloudui.pub.ToastUtils;
import com.sq.cloudui.ui.login.activity.LoginActivity;
import com.sq.cloudui.util.ProcessUtil;
import com.sq.sdk.cloudgame.ui.CloudPlayerActivity;

/**
 * Description : 应用遮盖探测器
 */
public class CoverageUIDetector {
    private static final String TAG = CoverageUIDetector.class.getName();
    private boolean isQuit = false;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Leaves the flag set after showing the hint; only removeNotify clears it.
     */
    private Runnable mDelayRunnable = () -> {
        if (isQuit()) {
            Log.d(TAG, "app is covered, show notify");
            showCoveredHint();
        }
    };
    private static CoverageUIDetector INSTANCE;

    public static synchronized CoverageUIDetector getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new CoverageUIDetector();
        }
        return INSTANCE;
    }

    private CoverageUIDetector() {
        super();
    }

    private void setQuit(boolean isQuit) {
        this.isQuit = isQuit;
    }

    private void showCoveredHint() {
        if (ProcessUtil.isAppOnBackground(SQApplication.getAppContext())) {
            return;
        }
        // Fills the format string with the app's label.
        String message = String.format(ResUtil.getString(R.string.bp_toast_app_running_on_background_format),
                ResUtil.getString(SQApplication.getAppContext().getApplicationInfo().labelRes));
        ToastUtils.show(message);
    }

    public synchronized void delayNotify(Activity activity) {
        if (!isNeedNotify(activity)) {
            return;
        }
        setQuit(true);
        // Repeated calls restart the 500 ms wait instead of queueing several hints.
        mHandler.removeCallbacks(mDelayRunnable);
        mHandler.postDelayed(mDelayRunnable, 500);
    }

    public synchronized boolean isNeedNotify(Activity activity) {
        if (activity == null) {
            Log.w(TAG, "activity == null, not notify");
            return false;
        }
        // Tracked screens are login, Flutter UI, cloud player, and any class whose name contains
        // MainActivity; every other activity returns false.
        if (activity instanceof LoginActivity) {
            return true;
        }
        if (activity instanceof FlutterUIActivity) {
            return true;
        }
        if (activity.getClass().getName().contains("MainActivity")) {
            return true;
        }
        if (activity instanceof CloudPlayerActivity) {
            return true;
        }
        return false;
    }

    public boolean isQuit() {
        return isQuit;
    }

    public synchronized void removeNotify() {
        // Does nothing when no notify is pending.
        if (isQuit()) {
            setQuit(false);
            mHandler.removeCallbacks(mDelayRunnable);
        }
    }
}
