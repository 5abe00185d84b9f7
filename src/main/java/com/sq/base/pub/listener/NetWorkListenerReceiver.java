/*
 * Watches connectivity broadcasts and tells registered listeners when the network type changes.
 * registerChangeListener adds a listener and then lazily registers the shared Holder.INSTANCE
 * receiver on the application context, which seeds currentNetworkType. Each connectivity broadcast
 * makes onReceive query NetWorkUtil.getNetworkType and log it. The broadcast is dropped when the
 * type equals currentNetworkType. Otherwise the stored type is updated and the receiver calls
 * onDisconnected for NETWORK_NO or onConnected(type) for any other type. The Wi-Fi action branch
 * only logs the state extra.
 */
package com.sq.base.pub.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.sq.cloudui.Log;
import com.sq.cloudui.pub.NetWorkUtil;

import java.util.HashSet;
import java.util.Set;

public class NetWorkListenerReceiver extends BroadcastReceiver {
    public static String TAG = "NetWorkListenerReceiver";

    /**
     * Last network type seen; a broadcast reporting the same type is ignored, so listeners hear
     * only real changes.
     */
    public NetWorkUtil.NetworkType currentNetworkType;

    /**
     * Holder idiom: INSTANCE is created when Holder is first touched, and register always hands
     * this one object to the system.
     */
    public static class Holder {
        public static final NetWorkListenerReceiver INSTANCE =
                new NetWorkListenerReceiver();
    }

    /**
     * A HashSet, so a listener equal to one already present is stored only once.
     */
    public Set<NetWorkUtil.OnNetworkStatusChangedListener> listeners = new HashSet<>();
    /**
     * Set after the first successful registration so later register calls return at once.
     */
    public boolean registered;

    public void register(Context context) {
        // A null context or an earlier registration makes this a no-op; the registered flag read
        // here belongs to the object register was called on.
        if (registered || context == null) return;

        IntentFilter wifiFilter = new IntentFilter();
        wifiFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        wifiFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        wifiFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        // The network type is stored on the shared singleton instance
        Holder.INSTANCE.currentNetworkType = NetWorkUtil.getNetworkType(context);
        // The receiver is subscribed to CONNECTIVITY_ACTION only.
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // From Android O the three-argument overload is used to pass the export flag; older
        // releases take the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.registerReceiver(Holder.INSTANCE, intentFilter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(Holder.INSTANCE, intentFilter);
        }
        registered = true;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {   // 网络类型变化时
            NetWorkUtil.NetworkType networkType = NetWorkUtil.getNetworkType(context);
            switch (networkType) {
                case NETWORK_ETHERNET:  // 以太网
                    Log.i(TAG, "以太网");
                    break;
                case NETWORK_WIFI:      // wifi
                    Log.i(TAG, "WIFI网络");
                    break;
                case NETWORK_4G:        // 4g
                    Log.i(TAG, "4G网络");
                    break;
                case NETWORK_3G:        // 3g
                    Log.i(TAG, "3G网络");
                    break;
                case NETWORK_2G:        // 2g
                    Log.i(TAG, "2G网络");
                    break;
                case NETWORK_UNKNOWN:   // 未知网络
                    Log.i(TAG, "未知网络");
                    break;
                case NETWORK_NO:        // 无网络
                    Log.i(TAG, "NO网络");
                    break;
                default:
            }

            // Example: stored type NETWORK_WIFI and a broadcast that again reports NETWORK_WIFI
            // returns here without calling any listener.
            if (currentNetworkType == networkType) {
                return;
            }

            // The field is updated before dispatch, so a listener that reads it during its
            // callback sees the new type.
            currentNetworkType = networkType;

            // 当前无网络连接,发送网络状态变化事件
            if (networkType == NetWorkUtil.NetworkType.NETWORK_NO) {
                // Iterating a copy lets a listener unregister itself inside its callback without
                // breaking the loop.
                for (NetWorkUtil.OnNetworkStatusChangedListener listener : new HashSet<>(listeners)) {
                    Log.d(TAG, "onDisconnected " + listener);
                    listener.onDisconnected();
                }
                // Returning here keeps a disconnect from also being reported through onConnected.
                return;
            }

            // Every type except NETWORK_NO, NETWORK_UNKNOWN included, is reported as connected.
            for (NetWorkUtil.OnNetworkStatusChangedListener listener : new HashSet<>(listeners)) {
                Log.d(TAG, "onConnected " + listener);
                listener.onConnected(networkType);
            }
        } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)
                || WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) { // wifi连接上与断开
            // With no EXTRA_WIFI_STATE extra the value is -1, which matches no case and is not
            // logged by name.
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);

            Log.i(TAG, "wifiState changed -->:" + wifiState);

            switch (wifiState) {
                case WifiManager.WIFI_STATE_DISABLED:
                    Log.i(TAG, "wifiState:" + "WIFI_STATE_DISABLED");
                    break;
                case WifiManager.WIFI_STATE_DISABLING:
                    Log.i(TAG, "wifiState:" + "WIFI_STATE_DISABLING");
                    break;
                case WifiManager.WIFI_STATE_ENABLED:
                    Log.i(TAG, "wifiState:" + "WIFI_STATE_ENABLED");
                    break;
                case WifiManager.WIFI_STATE_ENABLING:
                    Log.i(TAG, "wifiState:" + "WIFI_STATE_ENABLING");
                    break;
                case WifiManager.WIFI_STATE_UNKNOWN:
                    Log.i(TAG, "wifiState:" + "WIFI_STATE_UNKNOWN");
                    break;
                default:
            }
        } else {
            // Any other action is only logged.
            Log.i(TAG, "网络未连接或者访问异常");
        }
    }

    /**
     * A null listener is ignored; removing one that was never added changes nothing.
     */
    public void unregisterChangeListener(NetWorkUtil.OnNetworkStatusChangedListener listener) {
        if (listener == null) return;
        listeners.remove(listener);
    }

    /**
     * A listener already in the set is logged and skipped. applicationContext must be non-null,
     * because getApplicationContext is called on it.
     */
    public void registerChangeListener(Context applicationContext, NetWorkUtil.OnNetworkStatusChangedListener listener) {
        if (listener == null) return;
        if (listeners.contains(listener)) {
            Log.d(TAG, "ignore registerChangeListener: "
                    + listener + " has already registered");
            return;
        }
        listeners.add(listener);
        // Registering with the application context keeps the receiver from being tied to one
        // activity; repeat calls stop at register's registered check.
        register(applicationContext.getApplicationContext());
    }
}
