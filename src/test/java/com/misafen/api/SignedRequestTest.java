package com.misafen.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.misafen.api.sign.BaseSigner;
import com.sq.stub.backend.BackendServer;

import net.jalvovia.HttpResponse2;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignedRequestTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start("lic-test");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void signedPostReachesServer() throws Exception {
        ApiConfig cfg = new ApiConfig.ApiConfigBuilder("t").build();
        cfg.setBaseUrl(server.baseUrl());
        cfg.setAppLicenseId("lic-test");
        cfg.setSignHandler(new BaseSigner() { });
        HttpResponse2 resp = new HttpApiRequest.HttpApiRequestBuilder()
                .setPath("/consumerapi/free/v1/tnCpUser/getVerificationCode")
                .setBody("{\"phoneNumber\":\"+86 138 0000\",\"n\":[1,2.5,true]}").build().execute(cfg);
        assertEquals(200, resp.getStatusCode());
        assertEquals(1, new JSONObject(resp.getBodyString()).getInt("code"));
        assertTrue(server.lastRequest("consumerapi/free/v1/tnCpUser/getVerificationCode").signOk);
    }

    @Test
    public void sqApiSignedPost() throws Exception {
        com.sq.api.ApiConfig cfg = new com.sq.api.ApiConfig.Builder("c").setBaseUrl(server.baseUrl())
                .setAppLicenseId("lic-test").setSignStrategy(new com.sq.api.sign.SignConsumerCpcImpl()).build();
        com.sq.api.core.HttpResponse resp = new com.sq.api.HttpApiRequest.Builder()
                .setUrl(server.baseUrl() + "consumerapi/free/v1/tnCpUser/getInitData").setJson("{\"a\":{\"b\":\"x~y(z)\"}}").build().execute(cfg);
        System.out.println(resp.getStatusCode() + " " + resp.getBodyByteString() + " " + resp.getError());
        assertTrue(server.lastRequest("consumerapi/free/v1/tnCpUser/getInitData").signOk);
    }
}
