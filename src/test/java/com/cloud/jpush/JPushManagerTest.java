package com.cloud.jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
    public void clearListener() {
        JPushManager.getInstance().setListener(null);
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
        shadowOf(Looper.getMainLooper()).idle();
        JPushInterface.deliverCustomMessage(app, "[]", "CloudAppNotification", "{}");
        shadowOf(Looper.getMainLooper()).idle();

        String id = JPushManager.getInstance().getRegistrationId();
        assertFalse(id.isEmpty());
        assertEquals(Arrays.asList("register " + id, "CloudAppNotification [] {}"), heard);
    }
}
