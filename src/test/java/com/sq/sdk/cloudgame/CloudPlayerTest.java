package com.sq.sdk.cloudgame;

import static com.sq.cloudui.ui.telribex.HomeDevicesTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.Utils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sq.cloudplayerapp.AppStart;
import com.sq.cloudplayerapp.CloudPlayerApplication;
import com.sq.cloudplayerapp.MainActivity;
import com.sq.cloudui.CloudUISdk;
import com.sq.cloudui.LoginManager;
import com.sq.cloudui.app.AppService;
import com.sq.cloudui.base.bean.UserBean;
import com.sq.cloudui.common.util.LocalEnvConfig;
import com.sq.cloudui.pub.storage.LocalStorage;
import com.sq.sdk.cloudgame.ui.CloudPlayerActivity;
import com.sq.stub.backend.BackendServer;
import com.sq.stub.backend.BackendState;
import com.sq.stub.backend.CloudClientRoutes;
import com.sq.stub.device.CloudDeviceServer;
import com.sq.stub.engine.ShadowAcsPlayer;
import com.zallevan.client.api.CloudAppClient;
import com.zallevan.client.api.dispatch.HttpApiDispatch;
import com.zallevan.client.launch.PlayerLauncher;
import com.zallevan.client.player.AcsPlayerService;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** A cloud phone started from the home list in CloudSdk's player screen, against the backend and device stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CloudPlayerTest.App.class)
public class CloudPlayerTest {
    private static final String CLIENT = "sc/cp/clientapi/cp/v1/";

    /** The app, with its environment setting pointed at a backend stand-in of its own. */
    public static class App extends CloudPlayerApplication {
        static BackendServer backend;

        @Override
        public void onCreate() {
            // Android starts utilcode's provider (in the manifest) before the app; Robolectric does not.
            Utils.init(this);
            try {
                // One backend for the class: the app keeps its hosts in statics.
                backend = backend != null ? backend : BackendServer.start("lic-sdk");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            LocalStorage.getDefault().edit().putString("KEY_DEV_ENV_CONFIG", backend.envConfigJson()).commit();
            // The app caches the setting once per process; another class's app may have read it before.
            LocalEnvConfig.getLazyInstance().reload();
            AppStart.clearSdkInitFlags();
            super.onCreate();
        }
    }

    private Application app;
    private CloudDeviceServer device;
    private ActivityController<MainActivity> home;
    private BackendState.Device phone;
    private ActivityController<CloudPlayerActivity> player;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        device = new CloudDeviceServer(app, Files.createTempDirectory("device").toFile()).begin();
        CloudClientRoutes.setDevice("127.0.0.1", device.streamPort());
        BackendState state = App.backend.state();
        BackendState.User user = state.login("1390000" + state.nextId(), null, null);
        phone = state.addDevice(user, "Alpha", 30);
        home = Robolectric.buildActivity(MainActivity.class).setup();
        // The UI SDK's init reaches CloudSdk.init, whose init listener marks the cloud SDK ready.
        await(() -> CloudUISdk.getInstance().isCpSdkInitialized());
        LoginManager.getInstance().loginSuccess(app, new Gson().fromJson(new Gson().toJson(user), UserBean.class));
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            if (AppService.class.getName().equals(service.getComponent().getClassName())) {
                Robolectric.buildService(AppService.class, service).create().startCommand(0, 1);
            }
        }
    }

    @After
    public void tearDown() throws Exception {
        if (player != null) {
            // Leaving the player ends the session; its last callbacks reach the home screen while it is there.
            player.pause().stop().destroy();
            for (int i = 0; i < 10; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
        }
        home.pause().stop().destroy();
        // The UI SDK is a process singleton that keeps the destroyed home screen's init listener.
        ((CloudUISdk) CloudUISdk.getInstance()).setISdkInitListener(null);
        device.stop();
    }

    @AfterClass
    public static void stopBackend() {
        App.backend.stop();
        App.backend = null;
    }

    /** True when the last request to the path was for this test's phone. */
    private boolean sent(String path) {
        BackendServer.Received last = App.backend.lastRequest(CLIENT + path);
        return last != null && forPhone(last);
    }

    private boolean forPhone(BackendServer.Received request) {
        JsonElement id = JsonParser.parseString(request.body).getAsJsonObject().get("userDeviceId");
        return id != null && String.valueOf(phone.cpTnUserDeviceId).equals(id.getAsString());
    }

    /** Presses the phone's card in the home list. */
    private void pressPhone() throws Exception {
        MainActivity activity = home.get();
        await(() -> activity.findViewById(com.sq.cloudui.R.id.rv_card_list_device) != null
                && ((RecyclerView) activity.findViewById(com.sq.cloudui.R.id.rv_card_list_device)).getAdapter().getItemCount() > 0);
        RecyclerView cards = activity.findViewById(com.sq.cloudui.R.id.rv_card_list_device);
        cards.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        cards.findViewHolderForAdapterPosition(0).itemView.findViewById(com.sq.cloudui.R.id.bp_cpl_item_device_rel_layout).performClick();
    }

    /** The player screen the app starts once the start checks pass. */
    private Intent playerStarted() throws Exception {
        Intent[] player = new Intent[1];
        await(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && CloudPlayerActivity.class.getName().equals(next.getComponent().getClassName())) {
                player[0] = next;
            }
            return player[0] != null;
        });
        return player[0];
    }

    /** Starts the phone from the home list and brings up the player screen CloudSdk opens for it. */
    private CloudPlayerActivity startPlayer() throws Exception {
        pressPhone();
        player = Robolectric.buildActivity(CloudPlayerActivity.class, playerStarted()).setup();
        await(() -> sent("user/phone/open/streaming"));
        return player.get();
    }

    /** How many starts of the test's phone began: each asks whether the phone is in maintenance. */
    private long sessions() {
        String path = CLIENT + "user/device/checkIsMaintenance";
        synchronized (App.backend.received()) {
            return App.backend.received().stream().filter(r -> r.path.endsWith(path) && forPhone(r)).count();
        }
    }

    /**
     * The engine plays the phone's given session and its success reached the app: the launch is
     * streaming, and the player's phone/tablet check has been answered. A user's first session is
     * the phone's first two: the check's first answer starts the phone again.
     */
    private boolean running(CloudPlayerActivity player, int session) {
        return sessions() >= session && CloudAppClient.isPlaying() && PlayerLauncher.getInstance().getLaunchBundle().getBoolean("isStreaming")
                && SpConst.getTelriBexClassify(player, player.userId) != null && !player.isFinishing();
    }

    /** Opens the float menu and finds the item in it. */
    private static View menuItem(CloudPlayerActivity player, int id) {
        player.findViewById(R.id.sq_cloudplay_float_btn).performClick();
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    @Test
    public void homeListStartKeepsTheSessionOpenForInputAndTheClipboard() throws Exception {
        CloudPlayerActivity player = startPlayer();
        await(() -> running(player, 2));

        StartConfig config = ((CloudSdk) CloudSdk.getInstance()).getStartConfig();
        assertEquals(String.valueOf(phone.cpTnUserDeviceId), config.getUserPhoneId());
        assertFalse(player.isFinishing());
        // a touch on the picture and the navigation bar's back key reach the engine
        long now = SystemClock.uptimeMillis();
        player.playerFragment.getVideoView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        player.findViewById(R.id.sq_cloudplay_nav_back).performClick();
        assertTrue(ShadowAcsPlayer.received.containsAll(List.of("touch 0", "key 0 4", "key 1 4")));
        // a text copied on the phone lands in the local clipboard
        ShadowAcsPlayer.fromPhone(11, "{\"action\":\"extraMessage\",\"data\":{\"type\":\"onRemoteClipChanged\",\"part\":\"1/1\",\"message\":\"copied on the phone\"}}");
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        await(() -> clipboard.hasPrimaryClip() && "copied on the phone".contentEquals(clipboard.getPrimaryClip().getItemAt(0).getText()));
    }

    @Test
    public void menuRootAndScreenshotReachTheBackend() throws Exception {
        CloudPlayerActivity player = startPlayer();
        await(() -> running(player, 2));

        // each answer of the backend, "success" for this phone, shows as a toast
        for (int item : new int[]{R.id.sq_cloudplay_ctrl_panel_btn_sys_root, R.id.sq_cloudplay_ctrl_panel_btn_screenshot}) {
            ShadowToast.reset();
            menuItem(player, item).performClick();
            await(() -> ShadowToast.showedToast("success"));
        }
        assertTrue(App.backend.lastRequest(CLIENT + "user/device/cloudPhone/root").body.contains("\"isRoot\":true"));
        assertTrue(App.backend.lastRequest(CLIENT + "user/device/frequency/screenshot").body.contains("[\"" + phone.cpTnUserDeviceId + "\"]"));
    }

    @Test
    public void homeListRefusesARebootingPhone() throws Exception {
        phone.restartStatus = 1;
        pressPhone();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(app.getString(com.sq.cloudui.R.string.bp_toast_cloud_phone_is_rebooting_tip), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(sent("user/phone/info"));
    }

    @Test
    public void menuRebootRestartsThePhoneInANewSession() throws Exception {
        CloudPlayerActivity player = startPlayer();
        await(() -> running(player, 2));

        // The player's thread is held, as a slow teardown of the old session would be; that teardown
        // cancels any launch it finds, so the restart's new start must wait for it.
        CountDownLatch teardown = new CountDownLatch(1);
        AcsPlayerService.instance().mHandler.post(() -> {
            try {
                teardown.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        menuItem(player, R.id.sq_cloudplay_ctrl_panel_btn_reboot).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.findViewById(R.id.dialog_confirm).performClick();
        int[] rounds = {0};
        await(() -> sent("user/device/restart") && (sessions() > 2 || ++rounds[0] >= 50));
        boolean waited = sessions() == 2;
        teardown.countDown();
        assertTrue("a new start began before the old session ended", waited);
        await(() -> running(player, 3));
    }

    @Test
    public void exitAfterATokenRenewalAndTheSamePhoneStartsAgain() throws Exception {
        CloudPlayerActivity first = startPlayer();
        await(() -> running(first, 2));
        String before = PlayerLauncher.getInstance().getLaunchBundle().getString("accessToken");
        // What the session's renewal timer runs every 45 to 60 minutes.
        HttpApiDispatch.renewalClientToken(PlayerLauncher.getInstance().getLaunchBundle());
        await(() -> !before.equals(PlayerLauncher.getInstance().getLaunchBundle().getString("accessToken")));

        // Cancel leaves the session running; OK ends it.
        menuItem(first, R.id.sq_cloudplay_ctrl_panel_btn_exit).performClick();
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        question.findViewById(R.id.dialog_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(question.isShowing());
        assertTrue(running(first, 2));
        menuItem(first, R.id.sq_cloudplay_ctrl_panel_btn_exit).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_confirm).performClick();
        assertTrue(first.isFinishing());
        player.pause().stop().destroy();
        CloudPlayerActivity again = startPlayer();
        await(() -> running(again, 3));
    }
}
