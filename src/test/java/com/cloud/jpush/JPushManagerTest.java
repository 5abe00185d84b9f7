/*
 * Robolectric tests of JPushManager. The first checks that init leads to one registration callback
 * and that a custom message delivered through JPushInterface reaches the PushCallback with its
 * content type, body and extra. The second starts the whole app against a local backend stub, logs
 * in user 42 and resumes push. It then checks that a CloudAppNotification message posts a
 * notification only when its extra lists that user's id, and that the notification reopens
 * MainActivity with the bean in an extra. After each test the manager singleton is cleared by
 * reflection.
 */
package com.cloud.jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.blankj.utilcode.util.UtilsFileProvider;
import com.sq.cloudplayerapp.MainActivity;
import com.sq.cloudui.AppConst;
import com.sq.cloudui.CloudUISdk;
import com.sq.cloudui.LoginManager;
import com.sq.cloudui.base.bean.UserBean;
import com.sq.cloudui.common.util.LocalEnvConfig;
import com.sq.cloudui.pub.storage.LocalStorage;
import com.sq.stub.backend.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.push.PushCallback;
import app.push.PushConfig;
import app.push.model.CustomMessageWrapper;
import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class JPushManagerTest {

    @After
    public void forgetPushManager() throws Exception {
        // Each test starts push as a new process would.
        Field instance = JPushManager.class.getDeclaredField("instance");
        // The field is private, so it must be made accessible before it can be written.
        instance.setAccessible(true);
        // A null target is used because the field is static; the next getInstance call then builds
        // a manager with no listener or registration left from an earlier test.
        instance.set(null, null);
    }

    @Test
    public void registrationAndCustomMessageReachTheListener() {
        Application app = RuntimeEnvironment.getApplication();
        List<String> heard = new ArrayList<>();
        JPushManager.getInstance().setListener(new PushCallback() {
            @Override
            public void onRegister(Context context, String registrationId) {
                heard.add("register " + registrationId);
            }

            @Override
            public void onMessage(Context context, CustomMessageWrapper message) {
                heard.add(message.getContentType() + " " + message.getMessage() + " " + message.getExtra());
            }
        });

        JPushManager.getInstance().init(app, new PushConfig().setJAppKey("app-key"), false);
        // Runs what init posted to the main looper before the message is delivered, so the
        // registration entry comes first in heard.
        shadowOf(Looper.getMainLooper()).idle();
        // The body is "[]" and the extra "{}", so the listener records "CloudAppNotification []
        // {}".
        JPushInterface.deliverCustomMessage(app, "[]", "CloudAppNotification", "{}");
        shadowOf(Looper.getMainLooper()).idle();

        String id = JPushManager.getInstance().getRegistrationId();
        assertFalse(id.isEmpty());
        // Exactly two entries in this order: the registration, carrying the same id the manager
        // reports, then the one message.
        assertEquals(Arrays.asList("register " + id, "CloudAppNotification [] {}"), heard);
    }

    @Test
    public void customMessageForTheLoggedInUserPostsNotificationReopeningMainActivity() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The file provider is created by hand because Robolectric does not create manifest
        // providers itself.
        Robolectric.buildContentProvider(UtilsFileProvider.class).create();
        BackendServer server = BackendServer.start("lic-push");
        // Stores the stub server's environment config under the dev-env key, and reload reads it,
        // so the app talks to the stub.
        LocalStorage.getDefault().edit().putString("KEY_DEV_ENV_CONFIG", server.envConfigJson()).commit();
        LocalEnvConfig.getLazyInstance().reload();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Polls up to 500 rounds of idle plus 10 ms, about five seconds, for the UI SDK to report
        // it is initialized.
        for (int i = 0; i < 500 && !CloudUISdk.getInstance().isUISdkInitialized(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        UserBean user = new UserBean();
        user.setUserId(42);
        user.setToken("token-42");
        user.setAppKey("key-42");
        // User 42 becomes the logged-in user; the message extras below name their target users by
        // id.
        LoginManager.getInstance().loginSuccess(user);
        // Grants the notification permission so that posting is not held back for lack of it.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // As AppService does once the app's push key is known.
        AppConst.setJPushAppKey("app-key");
        CloudUISdk.getInstance().resumeJPushKitSdk();

        String bean = "[{\"title\":\"Game\",\"message\":\"Level up\",\"appName\":\"G\"}]";
        // This message targets only user 7, not the logged-in 42, so no notification may appear.
        JPushInterface.deliverCustomMessage(app, bean, "CloudAppNotification", "{\"userIds\":[\"7\"]}");
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

        // This one lists 42 among its users, so exactly one notification is expected.
        JPushInterface.deliverCustomMessage(app, bean, "CloudAppNotification", "{\"userIds\":[\"7\",\"42\"]}");
        shadowOf(Looper.getMainLooper()).idle();
        // Posted notifications stay in the shadow manager after the activity and server are
        // stopped, so they are read afterwards.
        main.pause().stop().destroy();
        server.stop();
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        assertEquals(1, posted.size());
        // getSavedIntent yields the intent the PendingIntent was built from, so its component and
        // extras can be checked.
        Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.hasExtra("key_intent_ext_cloud_app_notification_bean"));
    }
}
