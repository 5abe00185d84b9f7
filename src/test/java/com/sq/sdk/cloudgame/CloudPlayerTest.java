package com.sq.sdk.cloudgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.cylara.utils.AppContext;
import com.sq.sdk.cloudgame.ui.CloudPlayerActivity;
import com.sq.stub.backend.BackendServer;
import com.sq.stub.backend.CloudClientRoutes;
import com.sq.stub.device.CloudDeviceServer;
import com.zallevan.client.api.CloudAppClient;
import com.zallevan.client.api.IRequestListener;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** CloudSdk's start of a cloud phone in its player screen, against the backend and device stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class CloudPlayerTest {
    private static final String LICENSE = "lic-sdk";
    private static final String CLIENT = "sc/cp/clientapi/cp/v1/";
    private final List<String> messages = Collections.synchronizedList(new ArrayList<>());
    private Application app;
    private BackendServer backend;
    private CloudDeviceServer device;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppContext.initialize(app);
        backend = BackendServer.start(LICENSE);
        device = new CloudDeviceServer(app, Files.createTempDirectory("device").toFile()).begin();
        CloudClientRoutes.setDevice("127.0.0.1", device.streamPort());
        BusinessInfo info = new BusinessInfo();
        info.appLicenseId = LICENSE;
        info.serverToken = "user-token";
        info.domainName = backend.baseUrl().substring(0, backend.baseUrl().length() - 1);
        CloudSdk.getInstance().init(app, new SdkConfig.Builder(SdkConfig.CloudEnv.SQC).setBusinessInfo(info).create());
    }

    @After
    public void tearDown() throws Exception {
        backend.stop();
        device.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The start config the home list builds for one of the user's phones, with a client licence. */
    private StartConfig startConfig() throws Exception {
        AtomicReference<String> token = new AtomicReference<>();
        Bundle request = new Bundle();
        request.putString("userId", "u1");
        CloudAppClient.requestTempAuthToken(request, new IRequestListener() {
            @Override
            public void onSuccess(String result) {
                token.set(result);
            }

            @Override
            public void onError(String error) {
                token.set(error);
            }
        });
        await(() -> token.get() != null);
        JSONObject licence = new JSONObject(token.get());
        return new StartConfig.Builder(licence.getString("accessToken"), licence.getString("secretKey"), "qcom.android")
                .setQueue(false)
                .setOrientation(Configuration.ORIENTATION_PORTRAIT)
                .setUserId("u1")
                .setUserPhoneId("1001")
                .setDeviceId("d1")
                .setListener((code, msg) -> messages.add(msg))
                .create();
    }

    /** Starts the phone from an activity and brings up the player screen CloudSdk opens for it. */
    private CloudPlayerActivity startPlayer(StartConfig config) throws Exception {
        FragmentActivity home = Robolectric.setupActivity(FragmentActivity.class);
        CloudSdk.getInstance().start(home, config);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(CloudPlayerActivity.class.getName(), intent.getComponent().getClassName());
        CloudPlayerActivity player = Robolectric.buildActivity(CloudPlayerActivity.class, intent).setup().get();
        await(() -> backend.lastRequest(CLIENT + "user/phone/open/streaming") != null);
        return player;
    }

    @Test
    public void startOpensPlayerAndStreamsThePhone() throws Exception {
        StartConfig config = startConfig();
        CloudPlayerActivity player = startPlayer(config);

        assertSame(config, ((CloudSdk) CloudSdk.getInstance()).getStartConfig());
        assertNotNull(player.playerFragment.getView());
        assertEquals("1001", new JSONObject(backend.lastRequest(CLIENT + "user/phone/open/streaming").body).getString("userDeviceId"));
    }

    @Test
    public void menuRebootRestartsThePhone() throws Exception {
        CloudPlayerActivity player = startPlayer(startConfig());

        player.showFloatMenu();
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.sq_cloudplay_ctrl_panel_btn_reboot).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.findViewById(R.id.dialog_confirm).performClick();

        await(() -> backend.lastRequest(CLIENT + "user/device/restart") != null);
        assertEquals("1001", new JSONObject(backend.lastRequest(CLIENT + "user/device/restart").body).getString("userDeviceId"));
    }
}
