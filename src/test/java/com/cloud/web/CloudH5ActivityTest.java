/*
 * Robolectric tests of CloudH5Activity. Each test starts the activity from WebParams extras and
 * reaches the page's "Android" JavaScript interface. It posts JSON messages as a page would, then
 * checks the synchronous reply, the last script evaluated in the WebView, the started intents or
 * the download events. Downloads are served by a local HttpServer on a free port. A TaskListener
 * on the WebHelper singleton records "status/progress" strings, and awaitStatus polls the main
 * looper until a wanted status appears. Every started activity is destroyed after its test;
 * listeners and servers are released in finally blocks.
 */
package com.cloud.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.core.content.FileProvider;

import com.cloud.libweb.R;
import com.cloud.web.core.QuickWebInterface;
import com.cloud.web.util.WebInitContentService;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import app.web.TaskListener;
import app.web.WebHelper;
import model.DownloadTask;

@RunWith(RobolectricTestRunner.class)
public class CloudH5ActivityTest {

    /**
     * Every controller is kept so destroyActivities can tear each one down after the test.
     */
    private final List<ActivityController<CloudH5Activity>> started = new ArrayList<>();

    @Before
    public void createProviders() {
        // Robolectric does not create manifest providers by itself; the system would at app start.
        Robolectric.setupContentProvider(WebInitContentService.class, "com.sq.cloudplayerapp.webinit");
    }

    @After
    public void destroyActivities() {
        for (ActivityController<CloudH5Activity> c : started) {
            // Pause, stop, destroy follows the lifecycle order, so each activity can release its
            // WebView and listeners.
            c.pause().stop().destroy();
        }
    }

    /**
     * setup runs the activity through create, start and resume, so the page is loaded when this
     * returns.
     */
    private CloudH5Activity start(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CloudH5Activity.class)
                .putExtras(new WebParams(url, "title", false).toBundle());
        started.add(Robolectric.buildActivity(CloudH5Activity.class, intent).setup());
        // The last element is the controller just added.
        return started.get(started.size() - 1).get();
    }

    private static QuickWebInterface bridge(WebView webView) {
        // The activity registers its bridge under the name "Android"; the cast gives access to
        // postMessage.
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

        // postMessage returns the reply JSON at once; the same string is also sent to the page by
        // a script run later on the main looper.
        String answer = bridge(webView).postMessage("{\"action\":\"isAppInstalled\",\"params\":{\"pkgName\":\""
                + activity.getPackageName() + "\"}}");
        // Runs the posted main-looper tasks so the reply script is evaluated before it is checked.
        step();

        // The reply is wrapped in setTimeout and only delivered if window.JsBridge exists.
        assertEquals("javascript: setTimeout( function(){ window.JsBridge && window.JsBridge.receiveOnNativeMessage("
                + answer + ") } )", shadowOf(webView).getLastEvaluatedJavascript());
        JSONObject reply = new JSONObject(answer);
        assertEquals("isAppInstalled", reply.getString("action"));
        assertEquals(0, reply.getInt("code"));
        // The app's own package is asked about, so it is always installed.
        assertTrue(reply.getJSONObject("data").getBoolean("installed"));

        // A message without an action, and one that is not JSON, are answered with an error.
        assertEquals(-1, new JSONObject(bridge(webView).postMessage("{\"params\":{}}")).getInt("code"));
        // Even input that is not JSON gets a JSON reply with code -1, so parsing the reply does
        // not throw.
        assertEquals(-1, new JSONObject(bridge(webView).postMessage("{not json}")).getInt("code"));
    }

    @Test
    public void downloadFromPageLandsAsFileWithProgressSentToPage() throws Exception {
        // Seed 7 gives the same 300,000 bytes each run, and the file is compared with them byte
        // for byte.
        byte[] body = new byte[300_000];
        new Random(7).nextBytes(body);
        // Port 0 lets the system pick a free port, read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/files/game.apk", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        List<String> events = new ArrayList<>();
        DownloadTask[] last = new DownloadTask[1];
        // Each event records "status/progress", and last keeps the task, whose filePath names the
        // downloaded file.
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
            // Waits for status 3, success, or fails after ten seconds.
            awaitStatus(events, 3);

            // The first event is start at 0%, the last success at 100%, and a downloading event at
            // 100% comes before it.
            assertEquals("1/0", events.get(0));
            assertEquals("3/100", events.get(events.size() - 1));
            assertTrue(events.contains("2/100"));
            File file = new File(last[0].filePath);
            // The file is named after the URL's last path segment.
            assertEquals("game.apk", file.getName());
            assertArrayEquals(body, Files.readAllBytes(file.toPath()));

            String script = shadowOf(webView).getLastEvaluatedJavascript();
            // indexOf plus 23 skips "receiveOnNativeMessage(", which is 23 characters; the JSON
            // ends before the closing ") } )".
            JSONObject event = new JSONObject(script.substring(script.indexOf("receiveOnNativeMessage(") + 23,
                    script.lastIndexOf(") } )")));
            // Native events carry method rather than action; the data echoes the pkgName from the
            // request's params.
            assertEquals("onDownloadEvent", event.getString("method"));
            assertEquals("success", event.getJSONObject("data").getString("status"));
            assertEquals("com.demo.game", event.getJSONObject("data").getString("pkgName"));
        } finally {
            // WebHelper is a singleton, so the listener is removed even when an assertion fails,
            // or later tests would feed it.
            WebHelper.getInstance().removeListener(recorder);
            server.stop(0);
        }
    }

    @Test
    public void failedDownloadIsReportedToPage() throws Exception {
        // The server has no contexts, so it answers 404 to any path.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
        List<String> events = new ArrayList<>();
        TaskListener recorder = task -> events.add(task.status + "/" + task.progress);
        WebHelper.getInstance().addListener(recorder);
        try {
            WebView webView = start("https://pages.test/market.html").quickWeb.getWebView();
            bridge(webView).postMessage("{\"action\":\"downloadFile\",\"params\":{\"url\":\"http://127.0.0.1:"
                    + server.getAddress().getPort() + "/missing.apk\"}}");
            // Waits for status 4, fail.
            awaitStatus(events, 4);

            String script = shadowOf(webView).getLastEvaluatedJavascript();
            // The failure reaches the page as a fail status with code -1 and a message naming the
            // HTTP 404.
            assertTrue(script, script.contains("\"status\":\"fail\""));
            assertTrue(script, script.contains("\"code\":-1"));
            assertTrue(script, script.contains("HTTP 404"));
        } finally {
            WebHelper.getInstance().removeListener(recorder);
            server.stop(0);
        }
    }

    @Test
    public void pageListsInstallsAndUninstallsApps() throws Exception {
        CloudH5Activity activity = start("https://pages.test/market.html");
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        ComponentName game = new ComponentName("com.demo.game", "com.demo.game.Main");
        // Registers a launcher activity for com.demo.game so the installed-app list includes that
        // package.
        pm.addActivityIfNotPresent(game);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(game, launcher);
        QuickWebInterface bridge = bridge(activity.quickWeb.getWebView());

        // The reply's data is a JSON array of apps, matched here by its pkgName entry.
        JSONArray apps = new JSONObject(bridge.postMessage("{\"action\":\"getInstalledAppList\",\"params\":{}}"))
                .getJSONArray("data");
        assertTrue(apps.toString(), apps.toString().contains("\"pkgName\":\"com.demo.game\""));

        // Without the unknown-sources permission only its settings page opens; with it, the installer.
        // FileProvider keeps the folders of the first app it served; each test's app has new ones.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // A one-byte file in the app's external files folder, which the file provider exposes
        // under external_files.
        File apk = new File(activity.getExternalFilesDir(null), "game.apk");
        Files.write(apk.toPath(), new byte[]{1});
        String install = "{\"action\":\"installApp\",\"params\":{\"filePath\":\"" + apk + "\"}}";
        // The reply has code 0 even though only the settings page opens.
        assertEquals(0, new JSONObject(bridge.postMessage(install)).getInt("code"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Without install permission, the unknown-sources settings page for this app opens.
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, next.getAction());
        assertEquals("package:" + activity.getPackageName(), next.getDataString());
        // With permission, the same message starts the installer on a content URI from the app's
        // file provider.
        pm.setCanRequestPackageInstalls(true);
        bridge.postMessage(install);
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals("content://com.sq.cloudplayerapp.fileprovider/external_files/game.apk", next.getDataString());
        assertEquals("application/vnd.android.package-archive", next.getType());

        // Uninstall starts ACTION_DELETE on a package: URI.
        bridge.postMessage("{\"action\":\"uninstallApp\",\"params\":{\"pkgName\":\"com.demo.game\"}}");
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, next.getAction());
        assertEquals("package:com.demo.game", next.getDataString());
    }

    /** Runs the main looper's due tasks one by one, a bounded number. */
    private static void step() {
        // At most 500 tasks run, so a task that keeps posting new ones cannot hang the test.
        for (int t = 0; t < 500 && !shadowOf(Looper.getMainLooper()).isIdle(); t++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    private static void awaitStatus(List<String> events, int status) throws InterruptedException {
        // Wall-clock deadline of ten seconds for the download thread to report.
        long end = System.currentTimeMillis() + 10_000;
        // Each round runs due main-looper tasks and sleeps 20 ms, letting the download's
        // background work progress.
        while (events.stream().noneMatch(e -> e.startsWith(status + "/")) && System.currentTimeMillis() < end) {
            step();
            Thread.sleep(20);
        }
        // On timeout the message lists every event seen, to show how far the download got.
        assertTrue("no status " + status + " in " + events, events.stream().anyMatch(e -> e.startsWith(status + "/")));
    }
}
