/*
 * Defines the push event callbacks. Each default method forwards to the same-named static in
 * PushEventDispatcher and passes itself as the first argument. Those statics do nothing, except
 * getNotification, which returns null, and isNeedShowNotification, which returns true. An
 * implementer that overrides nothing therefore ignores every event.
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
 * One method per push event. Each has a default in PushEventDispatcher, so an implementer supplies
 * only the events it handles.
 */
public interface PushCallback {
    /**
     * Passing this lets the dispatcher see which callback raised the event; the default body then
     * ignores it.
     */
    default void onMessage(Context context, CustomMessageWrapper customMessage) {
        PushEventDispatcher.onMessage(this, context, customMessage);
    }

    default void onRegister(Context context, String message) {
        PushEventDispatcher.onRegister(this, context, message);
    }

    /**
     * The online flag reaches the dispatcher as its connected parameter.
     */
    default void onConnected(Context context, boolean online) {
        PushEventDispatcher.onConnected(this, context, online);
    }

    default void onNotifyMessageArrived(Context context, NotificationMessageWrapper message) {
        PushEventDispatcher.onNotifyMessageArrived(this, context, message);
    }

    default void onNotifyMessageDismiss(Context context, NotificationMessageWrapper message) {
        PushEventDispatcher.onNotifyMessageDismiss(this, context, message);
    }

    default void onNotifyMessageOpened(Context context, NotificationMessageWrapper message) {
        PushEventDispatcher.onNotifyMessageOpened(this, context, message);
    }

    /**
     * The default answer is true for any message; popupActivity is passed through unchanged, and
     * an override decides the answer for itself.
     */
    default boolean isNeedShowNotification(Context context, NotificationMessageWrapper message, String popupActivity) {
        return PushEventDispatcher.isNeedShowNotification(this, context, message, popupActivity);
    }

    default void onNotifyMessageUnShow(Context context, NotificationMessageWrapper message) {
        PushEventDispatcher.onNotifyMessageUnShow(this, context, message);
    }

    /**
     * The default yields null; overriding lets an implementer build its own Notification from the
     * message.
     */
    default Notification getNotification(Context context, NotificationMessageWrapper message) {
        return PushEventDispatcher.getNotification(this, context, message);
    }

    default void onInAppMessageShow(Context context, NotificationMessageWrapper message) {
        PushEventDispatcher.onInAppMessageShow(this, context, message);
    }

    default void onInAppMessageClick(Context context, NotificationMessageWrapper message) {
        PushEventDispatcher.onInAppMessageClick(this, context, message);
    }

    /**
     * Unlike the other events, this one hands over the raw Intent rather than a wrapper object.
     */
    default void onMultiActionClicked(Context context, Intent intent) {
        PushEventDispatcher.onMultiActionClicked(this, context, intent);
    }

    default void onCommandResult(Context context, CmdMessageWrapper message) {
        PushEventDispatcher.onCommandResult(this, context, message);
    }

    /**
     * Tag, check-tag, alias, mobile-number and property results all arrive as JPushMessageWrapper,
     * and each default is a no-op.
     */
    default void onTagOperatorResult(Context context, JPushMessageWrapper message) {
        PushEventDispatcher.onTagOperatorResult(this, context, message);
    }

    default void onCheckTagOperatorResult(Context context, JPushMessageWrapper message) {
        PushEventDispatcher.onCheckTagOperatorResult(this, context, message);
    }

    default void onAliasOperatorResult(Context context, JPushMessageWrapper message) {
        PushEventDispatcher.onAliasOperatorResult(this, context, message);
    }

    default void onMobileNumberOperatorResult(Context context, JPushMessageWrapper message) {
        PushEventDispatcher.onMobileNumberOperatorResult(this, context, message);
    }

    default void onPropertyOperatorResult(Context context, JPushMessageWrapper message) {
        PushEventDispatcher.onPropertyOperatorResult(this, context, message);
    }

    /**
     * isOn and source are forwarded unchanged, and the default ignores both.
     */
    default void onNotificationSettingsCheck(Context context, boolean isOn, int source) {
        PushEventDispatcher.onNotificationSettingsCheck(this, context, isOn, source);
    }

    /**
     * Longitude comes before latitude here and in the dispatcher. Both are double, so swapping
     * them at a call site would still compile.
     */
    default void onGeofenceRegion(Context context, String message, double longitude, double latitude) {
        PushEventDispatcher.onGeofenceRegion(this, context, message, longitude, latitude);
    }

    default void onGeofenceReceived(Context context, String message) {
        PushEventDispatcher.onGeofenceReceived(this, context, message);
    }
}
