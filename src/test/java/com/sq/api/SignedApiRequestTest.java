/*
 * Runs signed JSON requests from the two API client libraries against a BackendServer started for
 * each test with a fixed license id. Each test checks that the SIGN header equals the sign the
 * server expects and that the answer parses into a result. Synchronous calls go through post,
 * which also requires status 200, while asynchronous ones set an AtomicReference that await fills
 * by idling the main looper.
 */
package com.sq.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.misafen.api.sign.BaseSigner;
import com.sq.api.core.HttpResponse;
import com.sq.api.sign.SignConsumerCpcImpl;
import com.sq.api.util.HttpResultUtil;
import com.sq.stub.backend.BackendServer;
import com.sq.stub.backend.BackendState;

import net.jalvovia.HttpResponse2;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

/** Signed JSON calls of com.sq.api and of com.misafen.api (the cloudui transport) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignedApiRequestTest {
    private static final String LICENSE = "lic-test";
    /**
     * The user endpoints' path prefix; calls pass it with and without a leading slash, and both
     * forms are found under the same recorded path.
     */
    private static final String USER = "consumerapi/free/v1/tnCpUser/";
    private BackendServer server;
    private ApiConfig config;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(LICENSE);
        // Holds the server's base URL, the license, an API version and the signing strategy that
        // every post below uses, and is built fresh for each test.
        config = new ApiConfig.Builder("consumerapi").setBaseUrl(server.baseUrl()).setAppLicenseId(LICENSE)
                .setApiVersion("1460").setSignStrategy(new SignConsumerCpcImpl()).build();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Lets the main looper deliver an async answer. */
    private static void await(AtomicReference<?> answer) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds, idling the main looper each time because
        // the answer is delivered there.
        for (int i = 0; i < 500 && answer.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private String post(String path, String json) {
        HttpResponse resp = new HttpApiRequest.Builder().setUrl(path).setJson(json).build().execute(config);
        assertEquals(200, resp.getStatusCode());
        return resp.getBodyByteString();
    }

    @Test
    public void initDataIsSignedAndParsed() {
        // Seeds the backend with one document so documentList has a first entry whose title can be
        // checked.
        server.state().putDocument(21, "User agreement", "3", "text");
        // An empty body gets the "t" parameter, which the signature then covers.
        HttpResult<JsonObject> result = HttpResultUtil.fromJsonNotNull(post("/" + USER + "getInitData", "{}"), JsonObject.class);

        BackendServer.Received req = server.lastRequest(USER + "getInitData");
        assertNotNull(req.header("SIGN"));
        assertEquals(req.expectedSign, req.header("SIGN"));
        assertTrue(req.body.contains("\"t\""));
        assertTrue(result.isSuccess());
        assertEquals("User agreement", result.getData().getAsJsonArray("documentList").get(0)
                .getAsJsonObject().get("title").getAsString());
    }

    @Test
    public void codeLoginThenUserKeyedCallAsync() throws InterruptedException {
        post(USER + "getVerificationCode", "{\"phoneNumber\":\"+86 138 0000 0000\",\"receiveType\":1}");
        // The code the server issued is read from its state, keyed by the phone number, so the
        // login can send it back.
        String code = server.state().codes.get("+86 138 0000 0000");
        HttpResult<BackendState.User> login = HttpResultUtil.fromJsonNotNull(post(USER + "loginOrRegister",
                "{\"phoneNumber\":\"+86 138 0000 0000\",\"verificationCode\":\"" + code + "\"}"), BackendState.User.class);
        assertTrue(login.isSuccess());

        // Logged in, the app key signs and the token goes along; the answer arrives on the main thread.
        config.setAppKey(login.getData().appKey);
        config.setUserToken(login.getData().token);
        AtomicReference<HttpResponse> answer = new AtomicReference<>();
        HttpApiUtil.postJson(config, "consumerapi/cp/v1/user/device/page", "{\"pageNo\":1,\"pageSize\":10}", answer::set);
        await(answer);
        BackendServer.Received req = server.lastRequest("consumerapi/cp/v1/user/device/page");
        assertEquals(req.expectedSign, req.header("SIGN"));
        assertTrue(HttpResultUtil.fromJsonNotNull(answer.get().getBodyByteString()).isSuccess());
    }

    @Test
    public void misafenAsyncCallAsCloudUiSendsIt() throws Exception {
        server.state().publish("com.example", 77, "7.7", "http://127.0.0.1/app.apk");
        // This client takes its settings through setters after the builder, and an empty
        // BaseSigner subclass does the signing.
        com.misafen.api.ApiConfig cfg = new com.misafen.api.ApiConfig.ApiConfigBuilder("cloudui").build();
        cfg.setBaseUrl(server.baseUrl());
        cfg.setAppLicenseId(LICENSE);
        cfg.setSignHandler(new BaseSigner() { });
        AtomicReference<HttpResponse2> answer = new AtomicReference<>();
        com.misafen.api.HttpApiUtil.requestAsync(cfg, "/" + USER + "getVersionUpdate",
                "{\"packName\":\"com.example\",\"apkVersion\":\"76\"}", null, answer::set);
        await(answer);
        BackendServer.Received req = server.lastRequest(USER + "getVersionUpdate");
        assertEquals(req.expectedSign, req.header("SIGN"));
        assertEquals(77, new JSONObject(answer.get().getBodyString()).getJSONObject("data").getInt("version"));
    }

    @Test
    public void wrongCodeIsAnErrorResult() {
        // Requests a code for an email address, then logs in with "x", which the assertions below
        // expect the server to reject with 400.
        post(USER + "getVerificationCode", "{\"email\":\"a@b.c\"}");
        HttpResult<?> result = HttpResultUtil.fromJsonNotNull(post(USER + "loginOrRegister",
                "{\"email\":\"a@b.c\",\"verificationCode\":\"x\"}"));
        assertFalse(result.isSuccess());
        assertEquals(400, result.getCodeInt());
        assertEquals("verification code error", result.getMessage());
    }
}
