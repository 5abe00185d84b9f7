package com.zallevan.client.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.sq.stub.backend.BackendServer;
import com.sq.stub.backend.CloudClientRoutes;
import com.sq.stub.device.CloudDeviceServer;
import com.zallevan.client.player.AcsPlayerActivity;
import com.zallevan.client.player.RenewalTokenHandler;
import com.zallevan.client.request.RequestFactory;
import com.zallevan.client.request.cpc.HttpConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** The cloud app client against the backend and device stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class CloudAppClientTest {
    private static final String LICENSE = "lic-client";
    private final List<String> callbacks = Collections.synchronizedList(new ArrayList<>());
    private Application app;
    private BackendServer backend;
    private CloudDeviceServer device;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = BackendServer.start(LICENSE);
        device = new CloudDeviceServer(app, Files.createTempDirectory("device").toFile()).begin();
        CloudClientRoutes.setDevice("127.0.0.1", device.streamPort());
        CloudClientRoutes.maintenance = false;
        Bundle init = new Bundle();
        String host = backend.baseUrl().substring(0, backend.baseUrl().length() - 1);
        init.putStringArray("httpDomainName", new String[]{"", "", host});
        init.putString("aid", LICENSE);
        init.putString("userToken", "user-token");
        init.putString("userId", "u1");
        init.putString("elkDomainName", backend.baseUrl());
        CloudAppClient.Callback callback = (CloudAppClient.Callback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{CloudAppClient.Callback.class}, (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? 0 : "callback";
                    }
                    callbacks.add(method.getName() + (args == null ? "" : " " + args[0]));
                    return method.getReturnType() == boolean.class ? false : null;
                });
        CloudAppClient.init(app, callback, HttpConfig.CloudEnv.SQC, false, init);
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

    /** A client token from the stand-in, through the SDK's own request. */
    private JSONObject clientToken() throws Exception {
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
        for (BackendServer.Received r : backend.received()) System.out.println("DBG " + r.path + " " + r.headers + " " + r.body);
        return new JSONObject(token.get());
    }

    private Bundle startBundle(JSONObject token) throws Exception {
        Bundle start = new Bundle();
        start.putString("userId", "u1");
        start.putString("userPhoneId", "1001");
        start.putString("accessToken", token.getString("accessToken"));
        start.putString("secretKey", token.getString("secretKey"));
        start.putBoolean("useQueue", false);
        start.putBoolean("fastLaunch", true);
        return start;
    }

    @Test
    public void startGetsStreamingAddressAndLaunchesPlayer() throws Exception {
        CloudAppClient.start(null, startBundle(clientToken()));

        await(() -> device.streamPort() == RequestFactory.getPlayerRequest().getBundle().getInt("aport"));
        assertEquals("127.0.0.1", RequestFactory.getPlayerRequest().getBundle().getString("address"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AcsPlayerActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void maintenanceOrRefusedTokenEndsInFailure() throws Exception {
        CloudClientRoutes.maintenance = true;
        CloudAppClient.start(null, startBundle(clientToken()));
        await(() -> callbacks.stream().anyMatch(c -> c.startsWith("onFailure")));

        callbacks.clear();
        CloudClientRoutes.maintenance = false;
        CloudAppClient.start(null, startBundle(new JSONObject().put("accessToken", "forged").put("secretKey", "forged")));
        await(() -> callbacks.stream().anyMatch(c -> c.startsWith("onFailure 502401")));
    }

    @Test
    public void renewalReplacesToken() throws Exception {
        CloudAppClient.start(null, startBundle(clientToken()));
        await(() -> RequestFactory.getPlayerRequest().getBundle().getInt("aport") > 0);
        String before = RequestFactory.getPlayerRequest().getBundle().getString("accessToken");

        RenewalTokenHandler.start(1, 1);
        await(() -> !before.equals(RequestFactory.getPlayerRequest().getBundle().getString("accessToken")));
        RenewalTokenHandler.stop();
    }

    @Test
    public void shareIsSignedAndReturnsShareCode() throws Exception {
        CloudAppClient.start(null, startBundle(clientToken()));
        await(() -> RequestFactory.getPlayerRequest().getBundle().getInt("aport") > 0);

        AtomicReference<String> answer = new AtomicReference<>();
        Bundle share = new Bundle(RequestFactory.getPlayerRequest().getBundle());
        share.putString("userDeviceId", "1001");
        share.putString("name", "room");
        CloudAppClient.invokeCloudShareApi(CloudShareApiType.SHARE_API_TYPE_CREATE_SHARE, share, new IRequestListener() {
            @Override
            public void onSuccess(String result) {
                answer.set(result);
            }

            @Override
            public void onError(String error) {
                answer.set(error);
            }
        });
        await(() -> answer.get() != null);

        String code = new JSONObject(answer.get()).getJSONObject("data").getString("code");
        CloudClientRoutes routes = null;
        BackendServer.Received request = backend.lastRequest("sc/cp/clientapi/cp/v1/user/device/share/QR/code/share");
        assertNotEquals(null, request.header("SIGN"));
        assertEquals(8, code.length());
    }

    @Test
    public void apkUploadArrivesByteEqualAtDevice() throws Exception {
        CloudAppClient.start(null, startBundle(clientToken()));
        await(() -> RequestFactory.getPlayerRequest().getBundle().getInt("aport") > 0);
        File apk = new File(app.getCacheDir(), "app.apk");
        byte[] bytes = new byte[300 * 1024];
        new java.util.Random(7).nextBytes(bytes);
        Files.write(apk.toPath(), bytes);

        CloudAppClient.uploadFile("1001", "com.example.app", apk.getPath(), false, new IRequestListener() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onError(String error) {
                callbacks.add("upload error " + error);
            }
        });
        await(() -> device.received.containsKey("app.apk"));
        assertArrayEquals(bytes, Files.readAllBytes(device.received.get("app.apk").toPath()));
    }
}
