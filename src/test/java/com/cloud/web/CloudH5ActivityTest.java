package com.cloud.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.cloud.libweb.R;
import com.cloud.web.core.QuickWebInterface;
import com.cloud.web.util.WebInitContentService;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import app.web.TaskListener;
import app.web.WebHelper;
import model.DownloadTask;

@RunWith(RobolectricTestRunner.class)
public class CloudH5ActivityTest {

    @Before
    public void createProviders() {
        // Robolectric does not create manifest providers by itself; the system would at app start.
        Robolectric.setupContentProvider(WebInitContentService.class, "com.sq.cloudplayerapp.webinit");
    }

    private CloudH5Activity start(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CloudH5Activity.class)
                .putExtras(new WebParams(url, "title", false).toBundle());
        return Robolectric.buildActivity(CloudH5Activity.class, intent).setup().get();
    }

    private static QuickWebInterface bridge(WebView webView) {
        return (QuickWebInterface) shadowOf(webView).getJavascriptInterface("Android");
    }

    @Test
    public void showsThePageInItsOwnLayout() {
        CloudH5Activity activity = start("https://pages.test/home.html");

        FrameLayout container = activity.findViewById(R.id.layout_container);
        WebView webView = activity.quickWeb.getWebView();
        assertSame(webView, container.getChildAt(0));
        assertEquals("https://pages.test/home.html", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void pageActionIsAnsweredThroughJsBridge() throws Exception {
        CloudH5Activity activity = start("https://pages.test/home.html");
        WebView webView = activity.quickWeb.getWebView();

        String answer = bridge(webView).postMessage("{\"action\":\"isAppInstalled\",\"params\":{\"pkgName\":\""
                + activity.getPackageName() + "\"}}");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("javascript: setTimeout( function(){ window.JsBridge && window.JsBridge.receiveOnNativeMessage("
                + answer + ") } )", shadowOf(webView).getLastEvaluatedJavascript());
        JSONObject reply = new JSONObject(answer);
        assertEquals("isAppInstalled", reply.getString("action"));
        assertEquals(0, reply.getInt("code"));
        assertTrue(reply.getJSONObject("data").getBoolean("installed"));

        // A message without an action, and one that is not JSON, are answered with an error.
        assertEquals(-1, new JSONObject(bridge(webView).postMessage("{\"params\":{}}")).getInt("code"));
        assertEquals(-1, new JSONObject(bridge(webView).postMessage("{not json}")).getInt("code"));
    }

    @Test
    public void downloadFromPageLandsAsFileWithProgressSentToPage() throws Exception {
        byte[] body = new byte[300_000];
        new Random(7).nextBytes(body);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/files/game.apk", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        List<String> events = new ArrayList<>();
        DownloadTask[] last = new DownloadTask[1];
        TaskListener recorder = task -> {
            events.add(task.status + "/" + task.progress);
            last[0] = task;
        };
        WebHelper.getInstance().addListener(recorder);
        try {
            WebView webView = start("https://pages.test/market.html").quickWeb.getWebView();
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/files/game.apk";
            bridge(webView).postMessage("{\"action\":\"downloadFile\",\"params\":{\"url\":\"" + url
                    + "\",\"pkgName\":\"com.demo.game\"}}");
            awaitStatus(events, 3);

            assertEquals("1/0", events.get(0));
            assertEquals("3/100", events.get(events.size() - 1));
            assertTrue(events.contains("2/100"));
            File file = new File(last[0].filePath);
            assertEquals("game.apk", file.getName());
            assertArrayEquals(body, Files.readAllBytes(file.toPath()));

            String script = shadowOf(webView).getLastEvaluatedJavascript();
            JSONObject event = new JSONObject(script.substring(script.indexOf("receiveOnNativeMessage(") + 23,
                    script.lastIndexOf(") } )")));
            assertEquals("onDownloadEvent", event.getString("method"));
            assertEquals("success", event.getJSONObject("data").getString("status"));
            assertEquals("com.demo.game", event.getJSONObject("data").getString("pkgName"));
        } finally {
            WebHelper.getInstance().removeListener(recorder);
            server.stop(0);
        }
    }

    @Test
    public void failedDownloadIsReportedToPage() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
        List<String> events = new ArrayList<>();
        TaskListener recorder = task -> events.add(task.status + "/" + task.progress);
        WebHelper.getInstance().addListener(recorder);
        try {
            WebView webView = start("https://pages.test/market.html").quickWeb.getWebView();
            bridge(webView).postMessage("{\"action\":\"downloadFile\",\"params\":{\"url\":\"http://127.0.0.1:"
                    + server.getAddress().getPort() + "/missing.apk\"}}");
            awaitStatus(events, 4);

            String script = shadowOf(webView).getLastEvaluatedJavascript();
            assertTrue(script, script.contains("\"status\":\"fail\""));
            assertTrue(script, script.contains("\"code\":-1"));
            assertTrue(script, script.contains("HTTP 404"));
        } finally {
            WebHelper.getInstance().removeListener(recorder);
            server.stop(0);
        }
    }

    private static void awaitStatus(List<String> events, int status) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (events.stream().noneMatch(e -> e.startsWith(status + "/")) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("no status " + status + " in " + events, events.stream().anyMatch(e -> e.startsWith(status + "/")));
    }
}
