/*
 * Exercises CloudAppClient under Robolectric against a BackendServer serving the client API and a
 * CloudDeviceServer acting as the phone. setUp initialises AppContext, starts both servers, points
 * CloudClientRoutes at the device's stream port, and calls CloudAppClient.init with domains,
 * licence, token and a proxy callback that logs every callback call as "name [args]". Tests get a
 * temporary token through startBundle, start sessions, and then check the player request, the
 * backend's recorded requests, the device's received files and the callback log. await pumps the
 * main looper between polls, and StandInDigest replaces both of Crypto's md5sum methods.
 */
package com.zallevan.client.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.cylara.utils.AppContext;
import com.cylara.utils.Crypto;
import com.sq.stub.backend.BackendServer;
import com.sq.stub.backend.CloudClientRoutes;
import com.sq.stub.device.CloudDeviceServer;
import com.zallevan.client.api.dispatch.HttpApiDispatch;
import com.zallevan.client.cache.CacheUtils;
import com.zallevan.client.player.AcsPlayerActivity;
import com.zallevan.client.request.RequestFactory;
import com.zallevan.client.request.cpc.HttpConfig;
import com.zallevan.client.utils.SpUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.zip.CRC32;

/** The cloud app client on the CPC API of the backend stand-in, with a stand-in cloud phone. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CloudAppClientTest.StandInDigest.class)
public class CloudAppClientTest {
    /** The SDK's digests name a hidden algorithm; any stable digest serves for upload task ids and checks here. */
    @Implements(Crypto.class)
    public static class StandInDigest {
        /**
         * Equal strings always give equal hex text, which is all that the task ids and checks here
         * compare.
         */
        @Implementation
        protected static String md5sum(String value) {
            return Integer.toHexString(value.hashCode());
        }

        /**
         * The whole file is read into memory and summed with CRC32; the progress listener is never
         * called.
         */
        @Implementation
        protected static String md5sum(File file, Crypto.ProgressListener listener) throws IOException {
            CRC32 crc = new CRC32();
            crc.update(Files.readAllBytes(file.toPath()));
            return Long.toHexString(crc.getValue());
        }
    }

    /**
     * Used both as the backend's licence and as the aid passed to init.
     */
    private static final String LICENSE = "lic-client";
    /**
     * The prefix of the client API paths under which the backend records requests for lastRequest.
     */
    private static final String CLIENT_API = "sc/cp/clientapi/cp/v1/";
    /**
     * Synchronized because the client may call the callback from its own threads while the test
     * reads the list.
     */
    private final List<String> callbacks = Collections.synchronizedList(new ArrayList<>());
    private Application app;
    private BackendServer backend;
    private CloudDeviceServer device;
    /** A phone of its own for each test: the SDK keeps per-phone state (upload links, licences) in statics. */
    private String phone;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The client keeps the context of its first init; every test has its own application.
        AppContext.initialize(app);
        backend = BackendServer.start(LICENSE);
        device = new CloudDeviceServer(app, Files.createTempDirectory("device").toFile()).begin();
        CloudClientRoutes.setDevice("127.0.0.1", device.streamPort());
        // The device server's port, as text, serves as the phone id for this test.
        phone = String.valueOf(device.getPort());
        // The flag is static, so it is reset here in case an earlier test left maintenance on.
        CloudClientRoutes.maintenance = false;
        Bundle init = new Bundle();
        // The host string is baseUrl without its final character, while elkDomainName below gets
        // the full baseUrl.
        String host = backend.baseUrl().substring(0, backend.baseUrl().length() - 1);
        // Only the third slot holds the backend host.
        init.putStringArray("httpDomainName", new String[]{"", "", host});
        init.putString("aid", LICENSE);
        init.putString("userToken", "user-token");
        init.putString("userId", "u1");
        init.putString("elkDomainName", backend.baseUrl());
        CloudAppClient.Callback callback = (CloudAppClient.Callback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{CloudAppClient.Callback.class}, (proxy, method, args) -> {
                    // Object's own methods are answered locally: equals is identity, hashCode is 0
                    // and toString returns "callback", so none of them is logged.
                    if (method.getDeclaringClass() == Object.class) {
                        return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? 0 : "callback";
                    }
                    callbacks.add(method.getName() + " " + Arrays.toString(args));
                    // Every other call is logged first; methods returning boolean get false, and
                    // all others get null.
                    return method.getReturnType() == boolean.class ? false : null;
                });
        CloudAppClient.init(app, callback, HttpConfig.CloudEnv.SQC, false, init);
    }

    @After
    public void tearDown() throws Exception {
        // Each test starts its own backend and device, so both are stopped after every test.
        backend.stop();
        device.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 100 ms looper time plus 20 ms of sleep, so a wait fails after
        // about 10 s of real time.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Success stores the raw result; an error stores "error " plus the message, so an await ends
     * either way, and parsing the answer as JSON then fails on an error.
     */
    private static IRequestListener into(AtomicReference<String> answer) {
        return new IRequestListener() {
            @Override
            public void onSuccess(String result) {
                answer.set(result);
            }

            @Override
            public void onError(String error) {
                answer.set("error " + error);
            }
        };
    }

    /** A start of the test's phone with a client token the stand-in issued to the SDK's own request. */
    private Bundle startBundle() throws Exception {
        AtomicReference<String> answer = new AtomicReference<>();
        Bundle request = new Bundle();
        request.putString("userId", "u1");
        // The token comes from the SDK's own request to the backend for user u1.
        CloudAppClient.requestTempAuthToken(request, into(answer));
        await(() -> answer.get() != null);
        // The answer is JSON whose accessToken and secretKey go into the start bundle.
        JSONObject token = new JSONObject(answer.get());
        Bundle start = new Bundle();
        start.putString("userId", "u1");
        start.putString("userPhoneId", phone);
        start.putString("accessToken", token.getString("accessToken"));
        start.putString("secretKey", token.getString("secretKey"));
        // Queueing is off and fast launch on for every start built here.
        start.putBoolean("useQueue", false);
        start.putBoolean("fastLaunch", true);
        return start;
    }

    /** Starts the test's phone and waits until the player has its streaming address. */
    private void startSession() throws Exception {
        // The first argument is null; the start is driven by the bundle alone.
        CloudAppClient.start(null, startBundle());
        // Done only when the backend has seen the open/streaming call and the player request's
        // aport matches the device's stream port.
        await(() -> backend.lastRequest(CLIENT_API + "user/phone/open/streaming") != null
                && device.streamPort() == RequestFactory.getPlayerRequest().getBundle().getInt("aport"));
    }

    @Test
    public void startGetsStreamingAddressAndLaunchesPlayer() throws Exception {
        startSession();

        // The address matches the host given to CloudClientRoutes.setDevice in setUp.
        assertEquals("127.0.0.1", RequestFactory.getPlayerRequest().getBundle().getString("address"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AcsPlayerActivity.class.getName(), started.getComponent().getClassName());
        // Building the player from the recorded intent must leave it running rather than finishing
        // at once.
        assertFalse(Robolectric.buildActivity(AcsPlayerActivity.class, started).setup().get().isFinishing());
    }

    @Test
    public void maintenanceOrRefusedTokenEndsInFailure() throws Exception {
        // With maintenance on, start must end in an onFailure whose first argument starts with
        // 5021102 and whose text contains [1202].
        CloudClientRoutes.maintenance = true;
        CloudAppClient.start(null, startBundle());
        await(() -> callbacks.stream().anyMatch(c -> c.startsWith("onFailure [5021102") && c.contains("[1202]")));

        CloudClientRoutes.maintenance = false;
        // A freshly issued bundle is used so that only the replaced access token is wrong.
        Bundle forged = startBundle();
        forged.putString("accessToken", "forged");
        CloudAppClient.start(null, forged);
        // The refused token (code -401) reaches the app as the invalid-token failure.
        await(() -> callbacks.stream().anyMatch(c -> c.startsWith("onFailure [5021002")));
        // Neither failed start got as far as asking the backend for the phone's info.
        assertNull(backend.lastRequest(CLIENT_API + "user/phone/info"));
    }

    @Test
    public void renewalReplacesToken() throws Exception {
        startSession();
        // Kept to check both that the token changes and that the old one was sent with the
        // renewal.
        String before = RequestFactory.getPlayerRequest().getBundle().getString("accessToken");

        // What the session's renewal timer runs every 45 to 60 minutes.
        HttpApiDispatch.renewalClientToken(RequestFactory.getPlayerRequest().getBundle());
        await(() -> !before.equals(RequestFactory.getPlayerRequest().getBundle().getString("accessToken")));
        // The renewal request carried the old token in its CLIENT_TOKEN header.
        assertEquals(before, backend.lastRequest(CLIENT_API + "auth/renewal/client/token").header("CLIENT_TOKEN"));
    }

    @Test
    public void shareIsSignedAndReturnsShareCode() throws Exception {
        startSession();
        // The Bundle copy constructor gives a new bundle, so the keys added below leave the
        // player's own bundle unchanged.
        Bundle share = new Bundle(RequestFactory.getPlayerRequest().getBundle());
        share.putString("userDeviceId", phone);
        share.putString("name", "room");
        AtomicReference<String> answer = new AtomicReference<>();
        CloudAppClient.invokeCloudShareApi(CloudShareApiType.SHARE_API_TYPE_CREATE_SHARE, share, into(answer));
        await(() -> answer.get() != null);

        // The stand-in answers only requests signed with the client's secret key.
        JSONObject result = new JSONObject(answer.get());
        // The answer has code 1 and a share code of eight characters.
        assertEquals(1, result.getInt("code"));
        assertEquals(8, result.getJSONObject("data").getString("code").length());
        assertEquals(share.getString("accessToken"), backend.lastRequest(CLIENT_API + "user/device/share/QR/code/share").header("CLIENT_TOKEN"));
    }

    @Test
    public void apkUploadArrivesByteEqualAtDevice() throws Exception {
        // The phone's address comes from the device mapping; no stream is needed for an upload.
        AtomicReference<String> mapped = new AtomicReference<>();
        // Asking for the phone's IP stores the device mapping that the upload then uses.
        CloudAppClient.requestUserPhoneIp(startBundle(), into(mapped));
        await(() -> mapped.get() != null);
        File apk = new File(app.getCacheDir(), "app.apk");
        // 300 KiB from a Random seeded with 7, so the content is the same on every run.
        byte[] bytes = new byte[300 * 1024];
        new Random(7).nextBytes(bytes);
        Files.write(apk.toPath(), bytes);

        CloudAppClient.uploadFile(phone, "com.example.app", apk.getPath(), false, into(new AtomicReference<>()));
        // The device server keys received files by their file name.
        await(() -> device.received.containsKey("app.apk"));
        assertArrayEquals(bytes, Files.readAllBytes(device.received.get("app.apk").toPath()));
    }

    @Test
    public void backupDomainUpdateWithNoFailedStartLeavesTheSessionAlone() throws Exception {
        startSession();

        // The session's start passed its domain check, so there is no failed start to replay.
        CloudAppClient.updateBakTopDomainDomainNames("", true);
        // There is nothing to wait for, so the looper runs for a fixed 20 rounds before checking
        // that no failure appeared.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // On failure the whole callback log is shown.
        assertFalse(callbacks.toString(), callbacks.stream().anyMatch(c -> c.startsWith("onFailure [5021308")));
    }

    @Test
    public void storedPhoneAddressesAndBundlesKeepEmptyAndDashedValues() throws Exception {
        // A phone whose backend answer names no device id is stored as "ip;port;".
        SpUtils.addUserPhoneInfo("no-box", "127.0.0.1", 5555, "");
        // A device id stored as empty reads back as empty.
        assertEquals("", SpUtils.getBoxId("no-box"));
        // The cloud app's apply answer is merged through jsonToBundle; a dashed text stays.
        assertEquals("2026-12-18", CacheUtils.jsonToBundle(new JSONObject("{\"day\":\"2026-12-18\"}")).getString("day"));
        // A cached launch bundle keeps its arrays of ids.
        Bundle launch = new Bundle();
        // The round trip through bundleToJson and jsonToBundle must keep the types of both arrays,
        // including the zero in the long array.
        launch.putLongArray("cloudRegionIds", new long[]{0, 3});
        launch.putStringArray("userDeviceIds", new String[]{"d1", "d2"});
        Bundle cached = CacheUtils.jsonToBundle(CacheUtils.bundleToJson(launch));
        assertArrayEquals(new long[]{0, 3}, cached.getLongArray("cloudRegionIds"));
        assertArrayEquals(new String[]{"d1", "d2"}, cached.getStringArray("userDeviceIds"));
    }
}
