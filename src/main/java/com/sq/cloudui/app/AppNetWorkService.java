/*
 * Shows a toast when the device is connected to a network other than Wi-Fi, no more than once per
 * ten-second window. init registers a network-change listener and checks at once, and each
 * connection event checks again. A check that falls inside the window shows no toast but posts a
 * delayed re-check for the rest of the window, so a non-Wi-Fi connection still gets its toast
 * later if it persists.
 */
package com.sq.cloudui.app;

import android.content.Context;

import com.sq.cloudui.R;
import com.sq.cloudui.pub.NetWorkUtil;
import com.sq.cloudui.pub.SystemUtils;
import com.sq.cloudui.pub.ToastUtils;
import com.sq.cloudui.pub.throttle.ThrottleRunLastActionHelper;

/**
 * App 全局网络检查,比如，如果是非wifi 网络弹出toast消息
 */
public class AppNetWorkService {

    private static AppNetWorkService sInstance;
    /**
     * Minimum gap in milliseconds between two toasts, also used as the throttle helper's interval.
     */
    private final long MAX_TIP_INTERVAL = 10000L;
    /**
     * Updated only when a toast is actually shown.
     */
    private long mLastTipTime;
    private ThrottleRunLastActionHelper mThrottleRunLastActionHelper;
    private CloudNetWorkChangeListener mOnNetworkChangeListener;

    private AppNetWorkService() {
        mThrottleRunLastActionHelper = new ThrottleRunLastActionHelper(MAX_TIP_INTERVAL);
    }

    private void checkNotWifiNetTip(NetWorkUtil.NetworkType networkType) {
        if (NetWorkUtil.isNetworkConnected(SQApplication.getAppContext())) {
            if (NetWorkUtil.NetworkType.NETWORK_WIFI != networkType) {
                long time = System.currentTimeMillis();
                long timeInterval = time - mLastTipTime;
                // Example: a last toast 4000 ms ago posts a re-check after 6000 ms. If the app is
                // not in the foreground, no toast is shown, the time is not updated and no
                // re-check is posted.
                if (timeInterval > MAX_TIP_INTERVAL) {
                    if (SystemUtils.isAppInForeground()) {
                        ToastUtils.show(R.string.bp_toast_this_not_wifi_network_tip);
                        mLastTipTime = time;
                    }
                } else {
                    postDelayedCheckTask(MAX_TIP_INTERVAL - timeInterval);
                }
            }
        }
    }

    public static AppNetWorkService getInstance() {
        // Created lazily on the first call.
        AppNetWorkService instance = sInstance;
        if (instance == null) {
            instance = new AppNetWorkService();
            sInstance = instance;
        }
        return instance;
    }

    private void postDelayedCheckTask(long delay) {
        mThrottleRunLastActionHelper.postDelayAction(() -> {
            // The delayed check reads the network type afresh instead of reusing the type from the
            // original event.
            NetWorkUtil.NetworkType networkType = NetWorkUtil.getNetworkType(SQApplication.getAppContext());
            checkNotWifiNetTip(networkType);
        }, delay);
    }

    private void registerNetworkChangeListener() {
        if (mOnNetworkChangeListener == null) {
            mOnNetworkChangeListener = new CloudNetWorkChangeListener();
        }
        NetWorkUtil.registerNetworkChangeListener(mOnNetworkChangeListener);
    }

    private void unregisterNetworkChangeListener() {
        NetWorkUtil.unregisterNetworkChangeListener(mOnNetworkChangeListener);
    }

    public void dispose() {
        unregisterNetworkChangeListener();
    }

    public void init(Context application) {
        // A null context skips all setup, including the network receiver.
        if (application == null) {
            return;
        }
        NetWorkUtil.initNetworkReceiver(application);
        registerNetworkChangeListener();
        checkNotWifiNetTip(NetWorkUtil.getNetworkType(application));
    }

    private class CloudNetWorkChangeListener implements NetWorkUtil.OnNetworkStatusChangedListener {

        @Override
        public void onConnected(NetWorkUtil.NetworkType networkType) {
            checkNotWifiNetTip(networkType);
        }

        @Override
        public void onDisconnected() {
        }
    }
}
