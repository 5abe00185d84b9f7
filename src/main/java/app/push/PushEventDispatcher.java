/*
 * Supplies the behaviour behind each PushCallback default method. The static hooks take the
 * originating callback first and otherwise mirror its parameters. Every event hook has an empty
 * body. getNotification returns null and isNeedShowNotification returns true, whatever the input.
 */
package app.push;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import app.push.model.CmdMessageWrapper;
import app.push.model.CustomMessageWrapper;
import app.push.model.JPushMessageWrapper;
import app.push.model.NotificationMessageWrapper;

/**
 * Abstract with only static members, so it is used by calling its methods rather than by creating
 * objects.
 */
public abstract class PushEventDispatcher {

    /**
     * Returns null for any callback, context or message.
     */
    public static Notification getNotification(PushCallback callback, Context context, NotificationMessageWrapper message) {
        return null;
    }

    /**
     * Returns true regardless of message or popupActivity.
     */
    public static boolean isNeedShowNotification(PushCallback callback, Context context, NotificationMessageWrapper message, String popupActivity) {
        return true;
    }

    public static void onAliasOperatorResult(PushCallback callback, Context context, JPushMessageWrapper message) {
    }

    public static void onCheckTagOperatorResult(PushCallback callback, Context context, JPushMessageWrapper message) {
    }

    public static void onCommandResult(PushCallback callback, Context context, CmdMessageWrapper message) {
    }

    /**
     * Receives PushCallback.onConnected's online flag under the name connected.
     */
    public static void onConnected(PushCallback callback, Context context, boolean connected) {
    }

    public static void onGeofenceReceived(PushCallback callback, Context context, String message) {
    }

    /**
     * Parameter order is longitude then latitude, the same as in PushCallback.onGeofenceRegion.
     */
    public static void onGeofenceRegion(PushCallback callback, Context context, String message, double longitude, double latitude) {
    }

    public static void onInAppMessageClick(PushCallback callback, Context context, NotificationMessageWrapper message) {
    }

    public static void onInAppMessageShow(PushCallback callback, Context context, NotificationMessageWrapper message) {
    }

    public static void onMessage(PushCallback callback, Context context, CustomMessageWrapper message) {
    }

    public static void onMobileNumberOperatorResult(PushCallback callback, Context context, JPushMessageWrapper message) {
    }

    /**
     * Gets the Intent exactly as PushCallback.onMultiActionClicked received it.
     */
    public static void onMultiActionClicked(PushCallback callback, Context context, Intent intent) {
    }

    /**
     * source is an int passed through from the callback untouched.
     */
    public static void onNotificationSettingsCheck(PushCallback callback, Context context, boolean isOn, int source) {
    }

    public static void onNotifyMessageArrived(PushCallback callback, Context context, NotificationMessageWrapper message) {
    }

    public static void onNotifyMessageDismiss(PushCallback callback, Context context, NotificationMessageWrapper message) {
    }

    public static void onNotifyMessageOpened(PushCallback callback, Context context, NotificationMessageWrapper message) {
    }

    public static void onNotifyMessageUnShow(PushCallback callback, Context context, NotificationMessageWrapper message) {
    }

    public static void onPropertyOperatorResult(PushCallback callback, Context context, JPushMessageWrapper message) {
    }

    public static void onRegister(PushCallback callback, Context context, String message) {
    }

    public static void onTagOperatorResult(PushCallback callback, Context context, JPushMessageWrapper message) {
    }

}
