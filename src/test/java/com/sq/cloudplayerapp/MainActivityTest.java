/*
 * Launches MainActivity against a fresh BackendServer in each test. It checks the splash over the
 * window, the tabs and device list filled from the backend, grey rendering when the backend asks
 * for black-and-white mode, and how a notification intent and back presses are handled. Each test
 * seeds the backend state or the stored session before AppStart.launch, then polls with
 * AppStart.await or drains the main looper before asserting. tearDown takes the activity through
 * pause, stop and destroy before stopping the backend.
 */
package com.sq.cloudplayerapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.material.tabs.TabLayout;
import com.sq.cloudui.app.AppInitStorage;
import com.sq.cloudui.jpush.CloudAppNotificationBean;
import com.sq.cloudui.jpush.JPushCustomMessageHandler;
import com.sq.cloudui.wiget.SplashView;
import com.sq.stub.backend.BackendServer;
import com.sq.stub.backend.BackendState;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The app's start from its launcher, as StartApp runs it, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private BackendServer backend;
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.start("lic-main");
        AppStart.installProviders();
        AppStart.useBackend(backend);
    }

    @After
    public void tearDown() {
        // Leaving the app ends the UI SDK's session, as the activity's onDestroy does.
        if (main != null) {
            // main is null when a test fails before launching, so it is only torn down when it
            // exists.
            main.pause().stop().destroy();
        }
        backend.stop();
    }

    @Test
    public void startShowsTheTabsAndTheUsersDevices() throws Exception {
        BackendState state = backend.state();
        BackendState.User user = state.login("13900000001", null, null);
        // Alpha is added before Beta, which is the order the home list assertion below expects.
        state.addDevice(user, "Alpha", 30);
        state.addDevice(user, "Beta", 7);
        // The session is stored before launch so the app starts as this user.
        AppStart.storeSession(user);

        main = AppStart.launch();
        // The splash covers the whole screen with its background and centre picture, then goes.
        ViewGroup decor = (ViewGroup) main.get().getWindow().getDecorView();
        // The splash is expected as the decor view's last child, the topmost one drawn over the
        // content.
        View splash = decor.getChildAt(decor.getChildCount() - 1);
        assertTrue(splash instanceof SplashView);
        View background = splash.findViewById(R.id.bp_iv_splash_bg);
        assertTrue(background.isShown() && background.getBackground() != null);
        // Equal heights show that the background spans the full window height.
        assertEquals(decor.getHeight(), background.getHeight());
        ImageView center = splash.findViewById(R.id.bp_iv_splash_center);
        // A positive width shows the centre picture has been laid out, not only attached.
        assertTrue(center.isShown() && center.getDrawable() != null && center.getWidth() > 0);
        // A null parent means the splash has removed itself from the decor view.
        assertTrue(AppStart.await(() -> splash.getParent() == null, 30000));

        // The device list fills asynchronously. Waiting for exactly two rows avoids comparing a
        // half-filled list.
        assertTrue(AppStart.await(() -> AppStart.homeList(main.get()).size() == 2, 30000));
        assertEquals(List.of("Home", "Discover", "Mine"), AppStart.tabs(main.get()));
        assertEquals(List.of("Alpha", "Beta"), AppStart.homeList(main.get()));
    }

    @Test
    public void blackWhiteModeInInitDataGreysTheHomeScreen() throws Exception {
        // The flag is set on the backend before launch, so the init data the app receives carries
        // it.
        backend.state().blackWhiteMode = true;
        // A new process holds no init data yet.
        AppInitStorage.setAppInitBean(null);
        main = AppStart.launch();
        View decor = main.get().getWindow().getDecorView();
        // Grey mode is observed as the decor view's layer type becoming LAYER_TYPE_HARDWARE. The
        // test polls because the init data arrives after launch.
        assertTrue(AppStart.await(() -> decor.getLayerType() == View.LAYER_TYPE_HARDWARE, 30000));
    }

    @Test
    public void notificationSelectsHomeAndOnlyASecondQuickBackCloses() throws Exception {
        main = AppStart.launch();
        // All three tabs must exist before index 2, Mine, can be selected.
        assertTrue(AppStart.await(() -> AppStart.tabs(main.get()).size() == 3, 30000));
        TabLayout tabs = AppStart.tabLayout(main.get());
        tabs.getTabAt(2).select();
        // Mine is selected first so that the later switch to Home can be observed; idle runs the
        // work the selection posted.
        shadowOf(Looper.getMainLooper()).idle();

        // The app's own launcher intent, carrying a notification bean under the push handler's
        // key, mimics a tapped notification.
        Intent notification = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        notification.putExtra(JPushCustomMessageHandler.KEY_INTENT_EXT_CLOUD_APP_NOTIFICATION_BEAN,
                CloudAppNotificationBean.fromJson(new JSONObject("{\"deviceId\":\"d1\",\"title\":\"t\",\"message\":\"m\"}")));
        // newIntent delivers the intent to the running activity instead of creating a second one.
        main.newIntent(notification);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AppStart.tabs(main.get()).indexOf("Home"), tabs.getSelectedTabPosition());

        // The first back press only shows the exit hint and leaves the activity running.
        main.get().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.get().isFinishing());
        assertEquals(main.get().getString(R.string.bp_toast_quick_back_press_exit_app_tip), ShadowToast.getTextOfLatestToast());
        // No time passes between the two presses, so the second one counts as quick and finishes
        // the activity.
        main.get().onBackPressed();
        assertTrue(main.get().isFinishing());
    }
}
