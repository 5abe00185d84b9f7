/*
 * Stand-in for the JPush SDK (JPush is not served; the push service itself is not rebuilt). It
 * keeps a registration id and the stopped flag on the device, and hands events to the app's
 * receiver (a JPushMessageReceiver registered for ACTION_RECEIVE_MESSAGE) as broadcasts:
 * registration on init, and a custom message when a test or a run calls deliverCustomMessage.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

import cn.jpush.android.data.JPushConfig;

public class JPushInterface {
    public static final String ACTION_RECEIVE_MESSAGE = "cn.jpush.android.intent.RECEIVE_MESSAGE";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("jpush_stand_in", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        init(context, null);
    }

    public static void init(Context context, JPushConfig config) {
        SharedPreferences prefs = prefs(context);
        String id = prefs.getString("registration_id", "");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("registration_id", id).apply();
        }
        if (!isPushStopped(context)) {
            send(context, new Intent(ACTION_RECEIVE_MESSAGE).putExtra("event", "register")
                    .putExtra("registration_id", id));
        }
    }

    public static String getRegistrationID(Context context) {
        return prefs(context).getString("registration_id", "");
    }

    public static void stopPush(Context context) {
        prefs(context).edit().putBoolean("stopped", true).apply();
    }

    public static void resumePush(Context context) {
        prefs(context).edit().putBoolean("stopped", false).apply();
    }

    public static boolean isPushStopped(Context context) {
        return prefs(context).getBoolean("stopped", false);
    }

    /**
     * Hands a custom message to the app as the push channel would; dropped while push is stopped.
     */
    public static void deliverCustomMessage(Context context, String message, String contentType, String extra) {
        if (isPushStopped(context)) {
            return;
        }
        send(context, new Intent(ACTION_RECEIVE_MESSAGE).putExtra("event", "message")
                .putExtra("message", message).putExtra("content_type", contentType).putExtra("extra", extra));
    }

    private static void send(Context context, Intent intent) {
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
