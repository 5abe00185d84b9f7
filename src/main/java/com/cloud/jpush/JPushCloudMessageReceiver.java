/*
 * Receives push SDK callbacks and relays each one to the single PushCallback held in
 * JPushManager's package-private listener field. Every handler logs the event under one tag. When
 * a listener is set, SDK message types pass through the matching wrap method, while strings,
 * booleans, numbers and Intents are passed on unchanged. The listener is looked up again through
 * JPushManager.getInstance() on each event, so a listener set or cleared later applies to the next
 * callback. With no listener, the two value-returning hooks return the superclass result, and
 * opening a notification launches the app.
 */
package com.cloud.jpush;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import app.push.Logs;

import app.push.model.CmdMessageWrapper;
import app.push.model.CustomMessageWrapper;
import app.push.model.JPushMessageWrapper;
import app.push.model.NotificationMessageWrapper;

public class JPushCloudMessageReceiver extends JPushMessageReceiver {
    /**
     * Decides which Notification the SDK uses for an incoming notification message. When a
     * listener is set, its result is returned as-is, including null, and the superclass is not
     * called. Only without a listener does the superclass build the notification.
     */
    @Override
    public Notification getNotification(Context context, NotificationMessage message) {
        Logs.debug("JPushMessageReceiver", "[onNotifyMessageUnShow] " + message);
        if (JPushManager.getInstance().listener != null) {
            return JPushManager.getInstance().listener.getNotification(context, NotificationMessageWrapper.wrap(message));
        }
        return super.getNotification(context, message);
    }

    /**
     * Follows the same pattern as getNotification: a set listener alone decides whether the
     * message is shown on the given channel id. The superclass answer is used only when no
     * listener exists.
     */
    @Override
    public boolean isNeedShowNotification(Context context, NotificationMessage message, String notificationChannelId) {
        Logs.debug("JPushMessageReceiver", "[onPropertyOperatorResult] " + message + "  " + notificationChannelId);
        if (JPushManager.getInstance().listener != null) {
            return JPushManager.getInstance().listener.isNeedShowNotification(context, NotificationMessageWrapper.wrap(message), notificationChannelId);
        }
        return super.isNeedShowNotification(context, message, notificationChannelId);
    }

    /**
     * Tag, alias, property and mobile-number results all arrive as JPushMessage and are rewrapped
     * with JPushMessageWrapper. The superclass runs before logging and forwarding, so its handling
     * happens even when no listener is set.
     */
    @Override
    public void onAliasOperatorResult(Context context, JPushMessage message) {
        super.onAliasOperatorResult(context, message);
        Logs.debug("JPushMessageReceiver", "[onAliasOperatorResult] " + message);
        if (JPushManager.getInstance().listener != null) {
            JPushManager.getInstance().listener.onAliasOperatorResult(context, JPushMessageWrapper.wrap(message));
        }
    }

    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage message) {
        super.onCheckTagOperatorResult(context, message);
        Logs.debug("JPushMessageReceiver", "[onCheckTagOperatorResult] " + message);
        if (JPushManager.getInstance().listener != null) {
            JPushManager.getInstance().listener.onCheckTagOperatorResult(context, JPushMessageWrapper.wrap(message));
        }
    }

    /**
     * Command results are wrapped with CmdMessageWrapper rather than JPushMessageWrapper, because
     * the SDK delivers them as CmdMessage.
     */
    @Override
    public void onCommandResult(Context context, CmdMessage message) {
        super.onCommandResult(context, message);
        Logs.debug("JPushMessageReceiver", "[onCommandResult] " + message);
        if (JPushManager.getInstance().listener != null) {
            JPushManager.getInstance().listener.onCommandResult(context, CmdMessageWrapper.wrap(message));
        }
    }

    /**
     * The connection flag is forwarded unchanged, so the listener receives each state the SDK
     * reports, whether true or false.
     */
    @Override
    public void onConnected(Context context, boolean connected) {
        super.onConnected(context, connected);
        Logs.debug("JPushMessageReceiver", "[onConnected] " + connected);
        if (JPushManager.getInstance().listener != null) {
            JPushManager.getInstance().listener.onConnected(context, connected);
        }
    }

    @Override
    public void onGeofenceReceived(Context context, String geofence) {
        super.onGeofenceReceived(context, geofence);
        Logs.debug("JPushMessageReceiver", "[onGeofenceReceived] " + geofence);
        if (JPushManager.getInstance().listener != null) {
            JPushManager.getInstance().listener.onGeofenceReceived(context, geofence);
        }
    }

    /**
     * The geofence id and coordinates are forwarded as raw values; the log line labels them lat
     * and lng.
     */
    @Override
    public void onGeofenceRegion(Context context, String geofence, double latitude, double longitude) {
        super.onGeofenceRegion(context, geofence, latitude, longitude);
        Logs.debug("JPushMessageReceiver", "[onGeofenceRegion] " + geofence + ",lat:" + latitude + ",lng:" + longitude);
        if (JPushManager.getInstance().listener != null) {
            JPushManager.getInstance().listener.onGeofenceRegion(context, geofence, latitude, longitude);
        }
    }

    /**
     * In-app message clicks and shows arrive as NotificationMessage, so they reuse
     * NotificationMessageWrapper like the notification callbacks.
     */
    @Override
    public void onInAppMessageClick(Context context, NotificationMessage message) {
        super.onInAppMessageClick(context, message);
        Logs.debug("JPushMessageReceiver", "[onInAppMessageClick] " + message);
        if (JPushManager.getInstance().listener != null) {
            JPushManager.getInstance().listener.onInAppMessageClick(context, NotificationMessageWrapper.wrap(message));
        }
    }

    @Override
    public void onInAppMessageShow(Context context, NotificationMessage message) {
        super.onInAppMessageShow(context, message);
        Logs.debug("JPushMessageReceiver", "[onInAppMessageShow] " + message);
        if (JPushManager.getInstance().listener != null) {
            JPushManager.getInstance().listener.onInAppMessageShow(context, NotificationMessageWrapper.wrap(message));
        }
    }

    /**
     * Custom messages are the only payload wrapped with CustomMessageWrapper before forwarding.
     */
    @Override
    public void onMessage(Context context, CustomMessage message) {
        super.onMessage(context, message);
        Logs.debug("JPushMessageReceiver", "[onMessage] " + message);
        if (JPushManager.getInstance().listener != null) {
            JPushManager.getInstance().listener.onMessage(context, CustomMessageWrapper.wrap(message));
        }
    }

    @Override
    public void onMobileNumberOperatorResult(Context context, JPushMessage message) {
        super.onMobileNumberOperatorResult(context, message);
        Logs.debug("JPushMessageReceiver", "[onMobileNumberOperatorResult] " + message);
        if (JPushManager.getInstance().listener != null) {
            JPushManager.getInstance().listener.onMobileNumberOperatorResult(context, JPushMessageWrapper.wrap(message));
        }
    }

    /**
     * Handles a tap on a notification action button, which is identified by a string extra in the
     * Intent. The listener receives the whole Intent, not the parsed value, so it must read the
     * extra itself.
     */
    @Override
    public void onMultiActionClicked(Context context, Intent intent) {
        super.onMultiActionClicked(context, intent);
        Logs.debug("JPushMessageReceiver", "[onMultiActionClicked] 用户点击了通知栏按钮");

        String actionExtra = intent.getExtras().getString("cn.jpush.android.NOTIFIACATION_ACTION_EXTRA");
        // A missing extra returns here, before the listener is reached, so listeners never see
        // clicks that lack this extra.
        if (actionExtra == null) {
            Logs.debug("JPushMessageReceiver", "ACTION_NOTIFICATION_CLICK_ACTION nActionExtra is null");
            return;
        }
        // The three known values only choose the log text. Any other value falls through to the
        // last branch and still reaches the listener.
        if (actionExtra.equals("my_extra1")) {
            Logs.debug("JPushMessageReceiver", "[onMultiActionClicked] 用户点击通知栏按钮一");
        } else if (actionExtra.equals("my_extra2")) {
            Logs.debug("JPushMessageReceiver", "[onMultiActionClicked] 用户点击通知栏按钮二");
        } else if (actionExtra.equals("my_extra3")) {
            Logs.debug("JPushMessageReceiver", "[onMultiActionClicked] 用户点击通知栏按钮三");
        } else {
            Logs.debug("JPushMessageReceiver", "[onMultiActionClicked] 用户点击通知栏按钮未定义");
        }
        if (JPushManager.getInstance().listener != null) {
            JPushManager.getInstance().listener.onMultiActionClicked(context, intent);
        }
    }

    /**
     * isOn and source are passed through unchanged; source is an SDK-defined int that is not
     * interpreted here.
     */
    @Override
    public void onNotificationSettingsCheck(Context context, boolean isOn, int source) {
        super.onNotificationSettingsCheck(context, isOn, source);
        Logs.debug("JPushMessageReceiver", "[onNotificationSettingsCheck] isOn:" + isOn + ",source:" + source);
        if (JPushManager.getInstance().listener != null) {
            JPushManager.getInstance().listener.onNotificationSettingsCheck(context, isOn, source);
        }
    }

    /**
     * Arrival, dismissal and un-shown notices follow the plain forwarding pattern; only the opened
     * callback below has a fallback.
     */
    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
        super.onNotifyMessageArrived(context, message);
        Logs.debug("JPushMessageReceiver", "[onNotifyMessageArrived] " + message);
        if (JPushManager.getInstance().listener != null) {
            JPushManager.getInstance().listener.onNotifyMessageArrived(context, NotificationMessageWrapper.wrap(message));
        }
    }

    @Override
    public void onNotifyMessageDismiss(Context context, NotificationMessage message) {
        super.onNotifyMessageDismiss(context, message);
        Logs.debug("JPushMessageReceiver", "[onNotifyMessageDismiss] " + message);
        if (JPushManager.getInstance().listener != null) {
            JPushManager.getInstance().listener.onNotifyMessageDismiss(context, NotificationMessageWrapper.wrap(message));
        }
    }

    /**
     * Forwards a notification open to the listener or, when none is set, brings the app's launch
     * activity forward through JPushManager.launchApp. Exactly one of the two runs, so a listener
     * that wants the app opened must start it itself.
     */
    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
        super.onNotifyMessageOpened(context, message);
        Logs.debug("JPushMessageReceiver", "[onNotifyMessageOpened] " + message);
        if (JPushManager.getInstance().listener != null) {
            JPushManager.getInstance().listener.onNotifyMessageOpened(context, NotificationMessageWrapper.wrap(message));
        } else {
            //启动到主界面
            JPushManager.getInstance().launchApp(context);
        }
    }

    @Override
    public void onNotifyMessageUnShow(Context context, NotificationMessage message) {
        super.onNotifyMessageUnShow(context, message);
        Logs.debug("JPushMessageReceiver", "[onNotifyMessageUnShow] " + message);
        if (JPushManager.getInstance().listener != null) {
            JPushManager.getInstance().listener.onNotifyMessageUnShow(context, NotificationMessageWrapper.wrap(message));
        }
    }

    @Override
    public void onPropertyOperatorResult(Context context, JPushMessage message) {
        super.onPropertyOperatorResult(context, message);
        Logs.debug("JPushMessageReceiver", "[onPropertyOperatorResult] " + message);
        if (JPushManager.getInstance().listener != null) {
            JPushManager.getInstance().listener.onPropertyOperatorResult(context, JPushMessageWrapper.wrap(message));
        }
    }

    /**
     * The registration id is forwarded as a plain String; JPushManager.getRegistrationId can also
     * query it later instead of waiting for this callback.
     */
    @Override
    public void onRegister(Context context, String registrationId) {
        super.onRegister(context, registrationId);
        Logs.debug("JPushMessageReceiver", "[onRegister] " + registrationId);
        if (JPushManager.getInstance().listener != null) {
            JPushManager.getInstance().listener.onRegister(context, registrationId);
        }
    }

    @Override
    public void onTagOperatorResult(Context context, JPushMessage message) {
        super.onTagOperatorResult(context, message);
        Logs.debug("JPushMessageReceiver", "[onTagOperatorResult] " + message);
        if (JPushManager.getInstance().listener != null) {
            JPushManager.getInstance().listener.onTagOperatorResult(context, JPushMessageWrapper.wrap(message));
        }
    }
}
