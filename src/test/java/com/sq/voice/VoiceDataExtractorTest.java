/*
 * Tests that a speech-recognition result becomes an action, an app package and a phone number,
 * first by calling VoiceDataExtractor.execute directly on JSON built by iat, then end to end
 * through the app. The end-to-end test runs under App, which starts a BackendServer before the
 * application's own onCreate and points the environment setting at it. The test then logs in,
 * starts AppService by hand, opens the voice dialog from the home list, feeds a recognised phrase
 * and checks the message that a CloudDeviceServer records. await pumps the main looper while
 * background threads work, and tearDown closes the activity, the client's device sockets, the
 * device and the backend, in that order.
 */
package com.sq.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.Utils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechRecognizer;
import com.sq.cloudplayerapp.CloudPlayerApplication;
import com.sq.cloudplayerapp.MainActivity;
import com.sq.cloudui.CloudUISdk;
import com.sq.cloudui.LoginManager;
import com.sq.cloudui.R;
import com.sq.cloudui.app.AppService;
import com.sq.cloudui.base.bean.UserBean;
import com.sq.cloudui.common.util.LocalEnvConfig;
import com.sq.cloudui.pub.storage.LocalStorage;
import com.sq.cloudui.ui.cms.CmsManager;
import com.sq.cloudui.ui.telribex.widget.TelriBexLayout;
import com.sq.sdk.cloudgame.LaunchHelper;
import com.sq.stub.backend.BackendServer;
import com.sq.stub.backend.BackendState;
import com.sq.stub.device.CloudDeviceServer;
import com.zallevan.client.api.CloudAppClient;
import com.zallevan.client.utils.SpUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class VoiceDataExtractorTest {

    /** An IAT result as the recognizer hands it over: one ws entry per recognised word. */
    static String iat(String... words) throws Exception {
        // Each word gets one ws entry whose cw array holds a single candidate, with the word under
        // w and sc fixed at 0; for example, iat("第三", "台") yields a ws array of two entries.
        JSONArray ws = new JSONArray();
        for (String w : words) {
            ws.put(new JSONObject().put("cw", new JSONArray().put(new JSONObject().put("w", w).put("sc", 0))));
        }
        // The wrapper's sn and ls fields always take the same fixed values, so only the words
        // differ between calls.
        return new JSONObject().put("sn", 1).put("ls", true).put("ws", ws).toString();
    }

    @Test
    public void phraseBecomesActionAppAndPhoneNumber() throws Exception {
        // The four words arrive as separate ws entries; the next assertion shows that the
        // extractor joins them in order with nothing between them.
        ExtractResult r = VoiceDataExtractor.execute(new RecognizerResult(iat("第三", "台", "原始传奇", "挂机")));
        assertEquals("第三台原始传奇挂机", r.getVoiceText());
        JSONObject data = r.getData();
        assertEquals("uphand", data.getString("actionName"));
        assertEquals("com.fgcq.a82347", data.getString("pkgName"));
        // The spoken ordinal is stored as a number in cpSerialNum, while cpSerialNumText keeps it
        // as text with Arabic digits, ending in a semicolon and a space.
        assertEquals(3, data.getInt("cpSerialNum"));
        assertEquals("第3; ", data.getString("cpSerialNumText"));

        // Here the whole phrase is one ws entry with Arabic digits, and 12 is read as the number
        // 12.
        assertEquals(12, VoiceDataExtractor.execute(new RecognizerResult(iat("第12台打包镜像"))).getData().getInt("cpSerialNum"));
        // A compound numeral is read as one number; one that mixes digits into it is kept as text.
        assertEquals(12, VoiceDataExtractor.execute(new RecognizerResult(iat("第十二台挂机"))).getData().getInt("cpSerialNum"));
        assertEquals("第3十; ", VoiceDataExtractor.execute(new RecognizerResult(iat("第3十台挂机"))).getData().getString("cpSerialNumText"));
        // A phrase with no known action or app still yields a result, but its data object has no
        // keys; only unreadable input gives null, as unreadableResultGivesNoMatch shows.
        assertEquals(0, VoiceDataExtractor.execute(new RecognizerResult(iat("今天天气"))).getData().length());
    }

    /** The app, with its environment setting pointed at a backend stand-in of its own. */
    public static class App extends CloudPlayerApplication {
        /**
         * Static so that the test method and tearDown can reach the server that onCreate started,
         * since Robolectric creates the application itself.
         */
        static BackendServer backend;

        @Override
        public void onCreate() {
            // Android starts utilcode's provider (in the manifest) before the app; Robolectric does not.
            Utils.init(this);
            try {
                // The string passed here is the licence that the backend server is started with.
                backend = BackendServer.start("lic-voice");
            } catch (Exception e) {
                // onCreate cannot throw checked exceptions, so a failed server start is wrapped,
                // and application creation fails along with the test.
                throw new IllegalStateException(e);
            }
            // commit writes before it returns, so the setting is stored before reload and
            // super.onCreate read it.
            LocalStorage.getDefault().edit().putString("KEY_DEV_ENV_CONFIG", backend.envConfigJson()).commit();
            // The app caches the setting once per process; another class's app may have read it before.
            LocalEnvConfig.getLazyInstance().reload();
            // The parent's onCreate runs last, so it starts with utilcode initialised and the
            // environment already pointing at this backend.
            super.onCreate();
        }
    }

    /**
     * Held so that tearDown can take the activity through pause, stop and destroy.
     */
    private ActivityController<MainActivity> home;
    /**
     * Set only by the end-to-end test; tearDown treats a non-null value as the sign that the
     * client, the device and App.backend all need stopping.
     */
    private CloudDeviceServer device;

    @After
    public void tearDown() throws Exception {
        if (home != null) {
            home.pause().stop().destroy();
        }
        if (device != null) {
            // The client's message sockets are process-wide; this test's phone goes with its device.
            CloudAppClient.disconnectDevices();
            device.stop();
            App.backend.stop();
        }
    }

    /**
     * Polls for at most 1000 rounds; each round advances the main looper clock by 100 ms and
     * sleeps 20 ms of real time for background threads, so failure comes after about 20 s of real
     * time.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // The condition is checked once more here, so a condition that turns true on the last
        // round still passes.
        assertTrue("timed out", done.getAsBoolean());
    }

    @Test
    @Config(application = App.class)
    public void pressToTalkOnTheHomeListSendsTheActionToTheNamedPhone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The device server works in a fresh temporary directory, so files from earlier runs
        // cannot satisfy the screenshot check.
        device = new CloudDeviceServer(app, Files.createTempDirectory("device").toFile()).begin();
        BackendState state = App.backend.state();
        // A fixed prefix plus the state's next id gives each login its own phone number.
        BackendState.User user = state.login("1370000" + state.nextId(), null, null);
        // Alpha is added before Beta; the phrase spoken later names the second phone, and the
        // assertions expect that phone to be Beta.
        state.addDevice(user, "Alpha", 30);
        BackendState.Device phone = state.addDevice(user, "Beta", 30);
        // Beta's user-device id as text serves both as the box id expected in the sent message and
        // as the key for its screenshot path.
        String beta = String.valueOf(phone.cpTnUserDeviceId);
        // The operator's UI config is the app's own with the voice assistant as the home cards' button.
        JsonObject ui = JsonParser.parseString(new String(app.getResources().openRawResource(R.raw.ui_config_def).readAllBytes(), "UTF-8")).getAsJsonObject();
        // The home page's menus become one enabled entry with the key handup, replacing whatever
        // the default had.
        ui.getAsJsonObject("pages").getAsJsonObject("home").add("menus", JsonParser.parseString("[{\"key\":\"handup\",\"enable\":true}]"));
        // The backend serves this edited config to the app as the operator's UI config.
        state.uiConfig = ui;
        // Granted before the activity starts, because pressing to talk records audio.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // setup runs create, start and resume, so the home screen is live before the SDK check.
        home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = home.get();
        // The steps that follow run only once the SDK reports that it is initialised.
        await(() -> CloudUISdk.getInstance().isCpSdkInitialized());
        // Beta was started before, so the client knows the device it streams from.
        SpUtils.addUserPhoneInfo(beta, "127.0.0.1", device.streamPort(), phone.deviceId);
        // The backend's user is converted to the app's UserBean by a Gson round trip, which
        // matches fields by their JSON names.
        LoginManager.getInstance().loginSuccess(app, new Gson().fromJson(new Gson().toJson(user), UserBean.class));
        Intent service;
        // Robolectric records started services without running them, so this loop drains that
        // queue and runs only AppService's create and startCommand by hand.
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            if (AppService.class.getName().equals(service.getComponent().getClassName())) {
                Robolectric.buildService(AppService.class, service).create().startCommand(0, 1);
            }
        }
        // Beta's card shows the picture its device sent on the message socket.
        await(() -> CmsManager.getInstance().getHomeCplMenuList().size() == 1
                && new File(LaunchHelper.getScreenshotPicturePath(beta)).isFile());

        ((TelriBexLayout) activity.findViewById(R.id.cl_device_page_layout)).showSwitchLayoutPopup();
        // Runs the work that opening the popup posted, so the immersion view can be clicked.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.bp_tv_immersion).performClick();
        // The function button list fills asynchronously; the test waits until it exists and has at
        // least one child before clicking the first one.
        await(() -> activity.findViewById(R.id.bp_cpl_rv_function_btn_list) != null
                && ((RecyclerView) activity.findViewById(R.id.bp_cpl_rv_function_btn_list)).getChildCount() > 0);
        ((RecyclerView) activity.findViewById(R.id.bp_cpl_rv_function_btn_list)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        View talk = activity.getWindow().getDecorView().findViewById(R.id.bp_ai_voice_dialog_bottom_button);
        // The down and up events share the down time t, and the up event comes 500 ms later, so
        // together they form one press.
        long t = SystemClock.uptimeMillis();
        talk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The result is fed while the button is held, so it is ready when the press ends.
        SpeechRecognizer.getRecognizer().feedResult(iat("第二", "台", "原始传奇", "挂机"));
        talk.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 10, 10, 0));
        // The device server records each extra message it receives; the test waits for the first
        // one.
        await(() -> !device.extraMessages.isEmpty());
        JSONObject sent = device.extraMessages.get(0);
        // The message is addressed to Beta's box, and its nested data carries the script type and
        // the uphand event.
        assertEquals(beta, sent.getString("boxid"));
        assertEquals("onStartCpScript", sent.getJSONObject("data").getString("type"));
        assertEquals("uphand", sent.getJSONObject("data").getJSONObject("data").getString("event"));
    }

    @Test
    public void unreadableResultGivesNoMatch() {
        // Plain text that is not the recognizer's JSON yields null rather than an empty result.
        assertNull(VoiceDataExtractor.execute(new RecognizerResult("第三台挂机")));
    }
}
