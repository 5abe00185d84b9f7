package com.sq.cloudplayerapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sq.stub.backend.BackendServer;
import com.sq.stub.backend.BackendState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The app's start command (see README): runs the real Application and MainActivity under
 * Robolectric against the backend stand-in and prints what the main screen shows. Not a test; it
 * runs only when named: mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 * It starts as a user who logged in before, with two devices; with -Dstart.user=new it starts as
 * a new user, taps the home tab's buy button and prints the login screen the app opens.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendServer backend = BackendServer.start("local-licence");
        try {
            boolean newUser = "new".equals(System.getProperty("start.user"));
            System.out.println("[start] backend stand-in at " + backend.baseUrl());
            AppStart.installProviders();
            AppStart.useBackend(backend);
            if (!newUser) {
                BackendState state = backend.state();
                BackendState.User user = state.login("13800000000", null, null);
                state.addDevice(user, "Cloud phone 1", 30);
                state.addDevice(user, "Cloud phone 2", 7);
                AppStart.storeSession(user);
            }
            ActivityController<MainActivity> main = AppStart.launch();
            AppStart.await(() -> !AppStart.tabs(main.get()).isEmpty()
                    && (newUser || !AppStart.homeList(main.get()).isEmpty()), 30000);
            AppStart.await(() -> false, 2000);
            System.out.println("[start] the app called the stand-in: " + backend.received().stream()
                    .map(r -> r.path).distinct().collect(java.util.stream.Collectors.toList()));
            System.out.println("[start] tabs " + AppStart.tabs(main.get()) + ", home list " + AppStart.homeList(main.get()));
            dump(main.get().getWindow().getDecorView(), "");
            if (newUser) {
                main.get().findViewById(com.sq.cloudui.R.id.bp_tv_sku_buy_submit).performClick();
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                Activity login = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
                AppStart.await(() -> false, 2000);
                System.out.println("[start] " + login.getClass().getSimpleName());
                dump(login.getWindow().getDecorView(), "");
            }
            main.pause().stop().destroy();
        } finally {
            backend.stop();
        }
    }

    private static void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        String id = v.getId() != View.NO_ID && (v.getId() >>> 24) != 0 ? " #" + safeName(v) : "";
        System.out.println(indent + v.getClass().getSimpleName() + id + text);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                dump(((ViewGroup) v).getChildAt(i), indent + "  ");
            }
        }
    }

    private static String safeName(View v) {
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return String.valueOf(v.getId());
        }
    }
}
