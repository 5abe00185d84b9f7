/*
 * Checks that selecting the Discover tab on the main screen loads a page from the running
 * BackendServer into a WebView inside the discover container, with both JS interfaces attached.
 * setUp starts a fresh backend and points the app at it before each test. tearDown destroys the
 * activity, when one was launched, before stopping the backend. The test makes progress only
 * through await, and each check follows an await so that the asynchronous load has finished.
 */
package com.sq.cloudplayerapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.cloud.web.core.QuickWebInterface;
import com.sq.cloudui.ui.web.WebNativeMethodInterface;
import com.sq.stub.backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The main screen's Discover tab opens the backend's discover page with the JS bridges joined. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTabTest {
    /**
     * Started fresh in setUp; its baseUrl is the prefix that the loaded page URL must carry.
     */
    private BackendServer backend;
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.start("lic-discover");
        // Both calls run before AppStart.launch in the test, so the launched activity starts with
        // this backend already configured.
        AppStart.installProviders();
        AppStart.useBackend(backend);
    }

    @After
    public void tearDown() {
        // main stays null when a test fails before launching, and the guard avoids a
        // NullPointerException there.
        if (main != null) {
            main.pause().stop().destroy();
        }
        backend.stop();
    }

    @Test
    public void discoverTabOpensThePageWithTheBridgeJoined() throws Exception {
        main = AppStart.launch();
        // The tabs can appear after launch. Discover's index is therefore looked up only once it
        // is present, since indexOf would give -1 and getTabAt would then return null.
        await(() -> AppStart.tabs(main.get()).contains("Discover"));
        AppStart.tabLayout(main.get()).getTabAt(AppStart.tabs(main.get()).indexOf("Discover")).select();
        // The container check comes first because && short-circuits; webView() would throw while
        // the container is still missing.
        await(() -> main.get().findViewById(com.sq.cloudui.R.id.bp_discover_web_container) != null
                && shadowOf(webView()).getLastLoadedUrl() != null);

        String url = shadowOf(webView()).getLastLoadedUrl();
        // The URL is the failure message, so a failure shows what was actually loaded.
        assertTrue(url, url.startsWith(backend.baseUrl()) && url.contains("#/discoverh5?s="));
        assertTrue(shadowOf(webView()).getJavascriptInterface("Android") instanceof QuickWebInterface);
        // The page restyles the tab's native title bar through its own bridge.
        ((WebNativeMethodInterface) shadowOf(webView()).getJavascriptInterface(WebNativeMethodInterface.JS_NAME))
                .setNativeTitleBar("{\"titleText\":\"Top picks\"}");
        TextView title = main.get().findViewById(com.sq.cloudui.R.id.bp_find_title_bar)
                .findViewById(com.sq.cloudui.R.id.bp_simple_title_bar_name);
        // The title may be set on a later looper task, so it is polled rather than read at once.
        await(() -> "Top picks".contentEquals(title.getText()));
    }

    private WebView webView() {
        // The WebView is taken as the container's first child, so the cast fails if any other view
        // sits at index 0.
        return (WebView) ((ViewGroup) main.get().findViewById(com.sq.cloudui.R.id.bp_discover_web_container)).getChildAt(0);
    }

    /** Runs the app's started services and the main looper task by task, until done or 30 s. */
    private static void await(BooleanSupplier done) throws Exception {
        // 1000 rounds of 100 ms fake time give the 30 s bound. The 500-task cap stops a looper
        // that keeps posting work from spinning forever. The real 20 ms sleep lets background
        // threads make progress between rounds.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            AppStart.runStartedServices();
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            for (int t = 0; t < 500 && !shadowOf(Looper.getMainLooper()).isIdle(); t++) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            Thread.sleep(20);
        }
        // The condition is checked again after the loop, so running out of rounds fails with
        // "timed out" instead of letting the test continue.
        assertTrue("timed out", done.getAsBoolean());
    }
}
