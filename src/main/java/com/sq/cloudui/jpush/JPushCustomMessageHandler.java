/*
 * Turns push custom messages into system notifications. handleCloudAppNotification checks that the
 * message is non-empty, that a user is logged in and that the user appears in the optional
 * "userIds" of the extra. It then parses the message as a JSON array and, on Android 13 and later,
 * deals with the notification permission before showing anything.
 * handleCloudAppNotificationInternal makes one bean per array element, and showNotification posts
 * each bean with the app's launch intent carrying it as an extra. The static intent helpers let
 * the launched activity read, move or consume that bean.
 */
package com.sq.cloudui.jpush;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.cloud.permission.PermissionManager;
import com.cloud.permission.activity.PermissionActivity;
import com.sq.cloudui.Log;
import com.sq.cloudui.LoginManager;
import com.sq.cloudui.common.util.IntentCompatUtils;
import com.sq.cloudui.pub.ActivityKit;
import com.sq.cloudui.pub.JSONX;

import app.push.model.CustomMessageWrapper;

import callback.OnPermissionResultListener;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JPushCustomMessageHandler {

    private static final String TAG = "JPush";
    public static final String KEY_INTENT_EXT_CLOUD_APP_NOTIFICATION_BEAN = "key_intent_ext_cloud_app_notification_bean";

    private static final String CHANNEL_ID_CLOUD_APP_NOTIFICATION = "cloud_app_notification";
    private static final CharSequence CHANNEL_NAME_CLOUD_APP_NOTIFICATION = "Cloud App Notifications";

    // 构建通知的id
    private int buildNotificationId(CloudAppNotificationBean bean) {
        // The same id serves as the PendingIntent request code and the notification id, so posting
        // the same bean again replaces its notification. Math.abs(Integer.MIN_VALUE) is still
        // negative, so that one hash value yields a negative id.
        return Math.abs(bean.hashCode());
    }

    public static void copyIntentExtra(Intent from, Intent to) {
        if (from != null && to != null) {
            // The bean is copied as found, and a missing bean is put as a null extra.
            CloudAppNotificationBean bean = getFromIntent(from);
            to.putExtra(KEY_INTENT_EXT_CLOUD_APP_NOTIFICATION_BEAN, bean);
        }
    }

    public static CloudAppNotificationBean getFromIntent(Intent intent) {
        return IntentCompatUtils.getSerializableExtra(intent, KEY_INTENT_EXT_CLOUD_APP_NOTIFICATION_BEAN, CloudAppNotificationBean.class);
    }

    private void handleCloudAppNotificationInternal(Context context, JSONArray jsonArray) {
        // Each element is parsed on its own. One that fails is logged and skipped, and the rest
        // are still shown.
        for (int i = 0; i < jsonArray.length(); i++) {
            CloudAppNotificationBean bean = null;
            try {
                bean = CloudAppNotificationBean.fromJson(jsonArray.getJSONObject(i));
            } catch (Exception e) {
                Log.d(TAG, "handleCloudAppNotificationInternal error " + e);
            }
            if (bean != null) {
                showNotification(context, bean);
            }
        }
    }

    public static CloudAppNotificationBean popFromIntent(Intent intent) {
        if (intent == null) {
            return null;
        }
        CloudAppNotificationBean bean = getFromIntent(intent);
        // Removes the extra after reading it, so a later read of the same intent no longer finds
        // the bean.
        intent.removeExtra(KEY_INTENT_EXT_CLOUD_APP_NOTIFICATION_BEAN);
        return bean;
    }

    private void showNotification(Context context, CloudAppNotificationBean bean) {
        String title = bean.getTitle();
        String message = bean.getMessage();
        // Both title and message are required. A bean missing either is dropped without a
        // notification.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(message)) {
            Log.d(TAG, "Title or message text content is empty, cannot show notification.");
            return;
        }
        // 获取通知管理器
        NotificationManager notificationManager = (NotificationManager) context.
                getSystemService(Context.NOTIFICATION_SERVICE);
        // 检查并创建通知渠道（适配Android 8.0及以上版本）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android 8.0 and later, the channel is created on every call. Creating a channel
            // whose id already exists does not make a second one.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID_CLOUD_APP_NOTIFICATION, CHANNEL_NAME_CLOUD_APP_NOTIFICATION,
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        // The launch intent is null when the package has no launcher activity, and then no
        // notification is posted.
        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.setPackage(packageName);
            intent.setPackage(packageName);
            intent.setAction(Intent.ACTION_VIEW);
            intent.putExtra(KEY_INTENT_EXT_CLOUD_APP_NOTIFICATION_BEAN, bean);

            // 设置时间戳
            long timeStamp = bean.getReceiveTime();
            // A missing or non-positive receive time is replaced with the current time, so the
            // notification shows when it was posted.
            if (timeStamp <= 0) {
                Log.d(TAG, "handleCloudAppNotificationInternal receiverTimeStamp = 0, set for current system mills: " + timeStamp);
                timeStamp = System.currentTimeMillis();
            }
            // FLAG_UPDATE_CURRENT makes an existing PendingIntent with the same request code take
            // this intent's extras. FLAG_IMMUTABLE is required by apps targeting Android 12 and
            // later.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, buildNotificationId(bean), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // 构建 Notification
            Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID_CLOUD_APP_NOTIFICATION)
                    .setSmallIcon(context.getApplicationInfo().icon)
                    .setWhen(timeStamp)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .build();
            // 显示通知
            notificationManager.notify(buildNotificationId(bean), notification);
            Log.d(TAG, "handleCloudAppNotificationInternal show notification: " + title + " " + message);
        } else {
            Log.d(TAG, "handleCloudAppNotificationInternal intent is null");
        }
    }

    public void handleCloudAppNotification(Context context, CustomMessageWrapper msg) {
        // Empty messages and logged-out sessions end the call before any parsing.
        if (TextUtils.isEmpty(msg.getMessage())) {
            Log.d(TAG, "handleCloudAppNotification message is null");
            return;
        }

        if (!LoginManager.getInstance().isLogin()) {
            Log.d(TAG, "handleCloudAppNotification curr user is not login");
            return;
        }

        // 执行通知对象解析
        String extra = msg.getExtra();

        // 判断userId
        try {
            // When "userIds" is present and lacks the current user id, the message is ignored.
            // When optStringList returns null, every logged-in user gets it. A malformed extra
            // throws, is printed, and the message is then handled without user filtering.
            JSONObject jsonObject = new JSONObject(extra);
            List<String> userIds = JSONX.optStringList(jsonObject, "userIds");
            if (userIds != null) {
                if (!userIds.contains(LoginManager.getInstance().getUserId())) {
                    Log.d(TAG, "handleCloudAppNotification msg userIds is not contains curr, ignore");
                    return;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONArray jsonArray = null;
        try {
            // The message body has to be a JSON array. A non-array or an empty array ends the
            // call.
            jsonArray = new JSONArray(msg.getMessage());
        } catch (JSONException e) {
            Log.d(TAG, "handleCloudAppNotification error " + e);
        }

        if (jsonArray == null || jsonArray.length() <= 0) {
            Log.d(TAG, "ignore handleCloudAppNotification jsonArray is " + jsonArray);
            return;
        }

        // 解析为 CloudAppNotificationBean 列表，并执行弹出
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            //当系统为Android 13及以上版本时，检查是否存在POST_NOTIFICATIONS权限。
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                //如果不存在POST_NOTIFICATIONS权限，则检查当前Activity是否为PermissionActivity实例，若是则继续处理。
                if (ActivityKit.getInstance().getCurrentActivity() instanceof PermissionActivity) {
                    Log.d(TAG, "handleCloudAppNotificationInternal permission is requesting, try post");
                    handleCloudAppNotificationInternal(context, jsonArray);
                } else {
                    //请求POST_NOTIFICATIONS权限。
                    final JSONArray finalJsonArray = jsonArray;
                    PermissionManager.getInstance().requestPermissionsWithCallback(context, false,
                            new OnPermissionResultListener() {
                                @Override
                                public void onPermissionResult(String[] grantedList, String[] permissionsDenied, boolean isAllGranted) {

                                    // Posting happens only when POST_NOTIFICATIONS is among the
                                    // granted permissions. Otherwise the whole batch is dropped
                                    // and not retried.
                                    if (grantedList != null && Arrays.asList(grantedList).contains(Manifest.permission.POST_NOTIFICATIONS)) {
                                        // 通知权限同意
                                        handleCloudAppNotificationInternal(context, finalJsonArray);
                                    } else {
                                        Log.d(TAG, "handleCloudAppNotificationInternal permission is denied");
                                    }
                                }
                            }, Manifest.permission.POST_NOTIFICATIONS);
                }
            } else {
                //如果存在POST_NOTIFICATIONS权限，则直接处理。
                Log.d(TAG, "have not post notification permission, try post");
                handleCloudAppNotificationInternal(context, jsonArray);
            }
        } else {
            //当系统为Android 13以下版本时，直接处理。
            handleCloudAppNotificationInternal(context, jsonArray);
        }
    }
}
