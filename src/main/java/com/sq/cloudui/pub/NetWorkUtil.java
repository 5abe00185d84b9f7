/*
 * Answers connectivity questions through utilcode's NetworkUtils. Listener registration is
 * forwarded to the singleton NetWorkListenerReceiver. initNetworkReceiver registers that receiver
 * with the application context, and change listeners are then added to and removed from the same
 * instance.
 */
package com.sq.cloudui.pub;

import android.content.Context;

import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.Utils;
import com.sq.base.pub.listener.NetWorkListenerReceiver;

/**
 * Network state of the device (through utilcode's NetworkUtils) and change listeners, which the
 * process-wide NetWorkListenerReceiver notifies.
 */
public final class NetWorkUtil {

    private NetWorkUtil() {
    }

    public static NetworkType getNetworkType(Context context) {
        // Maps by constant name, so the constants below must keep utilcode's names. valueOf throws
        // IllegalArgumentException for a name it cannot find here.
        return NetworkType.valueOf(NetworkUtils.getNetworkType().name());
    }

    public static boolean isNetworkConnected(Context context) {
        return NetworkUtils.isConnected();
    }

    /**
     * Whether requests can go out now: an active network that is connected.
     */
    public static boolean isNetworkServiceAvailable(Context context) {
        // Same check as isNetworkConnected.
        return NetworkUtils.isConnected();
    }

    public static void initNetworkReceiver(Context context) {
        // Registers with the application context, so the registration does not pin the calling
        // Activity.
        NetWorkListenerReceiver.Holder.INSTANCE.register(context.getApplicationContext());
    }

    public static void registerNetworkChangeListener(OnNetworkStatusChangedListener listener) {
        // Registration uses utilcode's global application, so Utils must already be initialised.
        NetWorkListenerReceiver.Holder.INSTANCE.registerChangeListener(Utils.getApp(), listener);
    }

    public static void unregisterNetworkChangeListener(OnNetworkStatusChangedListener listener) {
        NetWorkListenerReceiver.Holder.INSTANCE.unregisterChangeListener(listener);
    }

    public enum NetworkType {
        NETWORK_ETHERNET,
        NETWORK_WIFI,
        NETWORK_5G,
        NETWORK_4G,
        NETWORK_3G,
        NETWORK_2G,
        NETWORK_UNKNOWN,
        NETWORK_NO
    }

    public interface OnNetworkStatusChangedListener {
        void onDisconnected();

        void onConnected(NetworkType networkType);
    }
}
