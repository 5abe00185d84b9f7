/*
 * Stand-in for the JPush SDK's receiver base (JPush is not served). It turns the broadcasts of
 * the stand-in JPushInterface into onRegister / onMessage; every callback does nothing by default.
 */
package cn.jpush.android.service;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;

public abstract class JPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!JPushInterface.ACTION_RECEIVE_MESSAGE.equals(intent.getAction())) {
            return;
        }
        String event = intent.getStringExtra("event");
        if ("register".equals(event)) {
            onRegister(context, intent.getStringExtra("registration_id"));
        } else if ("message".equals(event)) {
            CustomMessage message = new CustomMessage();
            message.message = intent.getStringExtra("message");
            message.contentType = intent.getStringExtra("content_type");
            message.extra = intent.getStringExtra("extra");
            onMessage(context, message);
        }
    }

    public Notification getNotification(Context context, NotificationMessage message) {
        return null;
    }

    public boolean isNeedShowNotification(Context context, NotificationMessage message, String notificationChannelId) {
        return true;
    }

    public void onAliasOperatorResult(Context context, JPushMessage message) {
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage message) {
    }

    public void onCommandResult(Context context, CmdMessage message) {
    }

    public void onConnected(Context context, boolean connected) {
    }

    public void onGeofenceReceived(Context context, String geofence) {
    }

    public void onGeofenceRegion(Context context, String geofence, double longitude, double latitude) {
    }

    public void onInAppMessageClick(Context context, NotificationMessage message) {
    }

    public void onInAppMessageShow(Context context, NotificationMessage message) {
    }

    public void onMessage(Context context, CustomMessage message) {
    }

    public void onMobileNumberOperatorResult(Context context, JPushMessage message) {
    }

    public void onMultiActionClicked(Context context, Intent intent) {
    }

    public void onNotificationSettingsCheck(Context context, boolean isOn, int source) {
    }

    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
    }

    public void onNotifyMessageDismiss(Context context, NotificationMessage message) {
    }

    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
    }

    public void onNotifyMessageUnShow(Context context, NotificationMessage message) {
    }

    public void onPropertyOperatorResult(Context context, JPushMessage message) {
    }

    public void onRegister(Context context, String registrationId) {
    }

    public void onTagOperatorResult(Context context, JPushMessage message) {
    }
}
