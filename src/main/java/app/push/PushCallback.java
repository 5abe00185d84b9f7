package app.push;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import app.push.model.CmdMessageWrapper;
import app.push.model.CustomMessageWrapper;
import app.push.model.JPushMessageWrapper;
import app.push.model.NotificationMessageWrapper;

/**
 * One method per push event. None has a default, so an implementer must supply all of them.
 */
public interface PushCallback {
    /**
     * onMessage and onNotifyMessageUnShow have no matching hook in PushEventDispatcher. Every
     * other method here does.
     */
    public void onMessage(Context context, CustomMessageWrapper customMessage);

    public void onRegister(Context context, String message);

    public void onConnected(Context context, boolean online);

    public void onNotifyMessageArrived(Context context, NotificationMessageWrapper message);

    public void onNotifyMessageDismiss(Context context, NotificationMessageWrapper message);

    public void onNotifyMessageOpened(Context context, NotificationMessageWrapper message);

    public boolean isNeedShowNotification(Context context, NotificationMessageWrapper message, String popupActivity);

    public void onNotifyMessageUnShow(Context context, NotificationMessageWrapper message);

    public Notification getNotification(Context context, NotificationMessageWrapper message);

    public void onInAppMessageShow(Context context, NotificationMessageWrapper message);

    public void onInAppMessageClick(Context context, NotificationMessageWrapper message);

    public void onMultiActionClicked(Context context, Intent intent);

    public void onCommandResult(Context context, CmdMessageWrapper message);

    public void onTagOperatorResult(Context context, JPushMessageWrapper message);

    public void onCheckTagOperatorResult(Context context, JPushMessageWrapper message);

    public void onAliasOperatorResult(Context context, JPushMessageWrapper message);

    public void onMobileNumberOperatorResult(Context context, JPushMessageWrapper message);

    public void onPropertyOperatorResult(Context context, JPushMessageWrapper message);

    public void onNotificationSettingsCheck(Context context, boolean isOn, int source);

    /**
     * Longitude precedes latitude. Both are double, so swapping them compiles without complaint.
     */
    public void onGeofenceRegion(Context context, String message, double longitude, double latitude);

    public void onGeofenceReceived(Context context, String message);
}
