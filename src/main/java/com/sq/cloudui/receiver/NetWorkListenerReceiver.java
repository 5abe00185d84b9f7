/*
 * A singleton broadcast receiver that tracks connectivity changes and notifies listeners when the
 * network type changes. Registering the first listener registers the receiver on the application
 * context and records the current type as a baseline. Each connectivity broadcast logs the new
 * type; if it differs from the last type seen, every listener gets onDisconnected for no network
 * or onConnected with the new type. Wi-Fi state broadcasts, if they arrive, are only logged.
 */
package com.sq.cloudui.receiver;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.sq.cloudui.Log;
import com.sq.cloudui.app.SQApplication;
import com.sq.cloudui.pub.NetWorkUtil;

import java.util.HashSet;
import java.util.Set;

public class NetWorkListenerReceiver extends BroadcastReceiver {
    private static String TAG = NetWorkListenerReceiver.class.getSimpleName();
    /**
     * This is a plain HashSet, so duplicates are ignored and notification order is unspecified.
     */
    private Set<NetWorkUtil.OnNetworkStatusChangedListener> mListeners = new HashSet<>();
    /**
     * Holds the last network type seen; each connectivity broadcast is compared with it to
     * suppress repeat notifications.
     */
    private NetWorkUtil.NetworkType mType;
    /**
     * Set only after a successful registration; a null application leaves it false so that a later
     * call can try again.
     */
    private boolean mHasInit;

    public static NetWorkListenerReceiver getInstance() {
        return LazyHolder.INSTANCE;
    }

    /**
     * 是否已经注册了NetworkStatusChangedListener
     * @param listener NetworkStatusChangedListener
     * @return true已经注册了, 反之false.
     */
    public boolean hasRegisterChangeListener(NetWorkUtil.OnNetworkStatusChangedListener listener) {
        if (listener == null) {
            return false;
        }
        return mListeners.contains(listener);
    }

    /**
     * 注册默认的监听广播接受者
     *
     * @param application context
     */
    public void initIfNeed(Application application) {
        if (mHasInit) {
            return;
        }
        if (application != null) {
            //动作检测
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
            intentFilter.addAction("android.net.wifi.STATE_CHANGE");
            intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

            // The baseline is taken before registering, so the first broadcast notifies listeners
            // only if the type has changed since this point.
            LazyHolder.INSTANCE.mType = NetWorkUtil.getNetworkType(application);

            // Only CONNECTIVITY_ACTION is registered, with the singleton as receiver, so
            // broadcasts reach the shared listener set.
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            application.registerReceiver(LazyHolder.INSTANCE, filter);
            mHasInit = true;
        }
    }

    /**
     * 收到广播
     *
     * @param context context
     * @param intent  intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {

            // The type is read again from the context rather than taken from the intent extras.
            NetWorkUtil.NetworkType networkType = NetWorkUtil.getNetworkType(context);

            switch (networkType) {
                case NETWORK_WIFI: {
                    Log.i(TAG,"WIFI网络");
                    break;
                }
                case NETWORK_2G: {
                    Log.i(TAG,"2G网络");
                    break;
                }
                case NETWORK_3G: {
                    Log.i(TAG,"3G网络");
                    break;
                }
                case NETWORK_4G: {
                    Log.i(TAG,"4G网络");
                    break;
                }
                case NETWORK_ETHERNET: {
                    Log.i(TAG,"以太网");
                    break;
                }
                case NETWORK_NO: {
                    Log.i(TAG,"NO网络");
                    break;
                }
                case NETWORK_UNKNOWN: {
                    Log.i(TAG,"未知网络");
                    break;
                }
            }

            // For example, if mType is NETWORK_WIFI and the broadcast gives NETWORK_4G, each
            // listener gets onConnected(NETWORK_4G); a second NETWORK_4G broadcast returns here
            // without notifying anyone.
            if (mType == networkType) {
                return;
            }
            mType = networkType;
            if (networkType == NetWorkUtil.NetworkType.NETWORK_NO) {
                // A copy is iterated, so a listener may unregister itself inside its callback
                // without a ConcurrentModificationException.
                for (NetWorkUtil.OnNetworkStatusChangedListener listener : new HashSet<>(mListeners)) {
                    Log.d(TAG, "onDisconnected " + listener);
                    listener.onDisconnected();
                }
            } else {
                for (NetWorkUtil.OnNetworkStatusChangedListener listener : new HashSet<>(mListeners)) {
                    Log.d(TAG, "onConnected " + listener);
                    listener.onConnected(networkType);
                }
            }
        } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action) ||
                WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
            // The value defaults to -1 when the extra is absent, which matches none of the cases
            // below.
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);

            Log.i(TAG, "wifiState changed -->:" + wifiState);

            switch (wifiState) {

                case WifiManager.WIFI_STATE_DISABLED: {
                    Log.i(TAG, "wifiState:WIFI_STATE_DISABLED");
                    break;
                }
                case WifiManager.WIFI_STATE_DISABLING: {
                    Log.i(TAG, "wifiState:WIFI_STATE_DISABLING");
                    break;
                }
                case WifiManager.WIFI_STATE_ENABLED: {
                    Log.i(TAG, "wifiState:WIFI_STATE_ENABLED");
                    break;
                }
                case WifiManager.WIFI_STATE_ENABLING: {
                    Log.i(TAG, "wifiState:WIFI_STATE_ENABLING");
                    break;
                }

                case WifiManager.WIFI_STATE_UNKNOWN: {
                    Log.i(TAG, "wifiState:WIFI_STATE_UNKNOWN");
                    break;
                }
            }
        } else {
            Log.i(TAG, "网络未连接或者访问异常");
        }
    }


    /**
     * 添加网络状态变化监听
     *
     * @param listener OnNetworkStatusChangedListener监听
     */
    public void registerChangeListener(NetWorkUtil.OnNetworkStatusChangedListener listener) {
        if (listener == null) {
            return;
        }

        // A duplicate registration is logged and also skips init, which the first registration has
        // already triggered.
        if (mListeners.contains(listener)) {
            Log.d(TAG, "ignore registerChangeListener: " + listener + " has already registered");
            return;
        } else {
            mListeners.add(listener);
        }

        // The receiver is not registered until the first listener arrives; later calls return
        // early on mHasInit.
        initIfNeed(SQApplication.getAppContext());
    }


    /**
     * 移除网络状态变化监听，注意移除以后不会把默认注册的广播接收者给移除
     *
     * @param listener OnNetworkStatusChangedListener监听
     */
    public void unregisterChangeListener(NetWorkUtil.OnNetworkStatusChangedListener listener) {
        // Removing the last listener leaves the receiver registered, and broadcasts keep updating
        // mType.
        if (listener != null) {
            mListeners.remove(listener);
        }
    }


    /**
     * 单例模式实现类
     */
    private static class LazyHolder {
        /**
         * The holder is initialized on the first getInstance call, which creates one instance
         * without locking.
         */
        private static final NetWorkListenerReceiver INSTANCE = new NetWorkListenerReceiver();
    }
}
