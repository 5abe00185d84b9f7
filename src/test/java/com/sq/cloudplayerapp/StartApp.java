package com.sq.cloudplayerapp;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sq.stub.backend.BackendServer;
import com.sq.stub.backend.BackendState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start command (see README): runs the real Application and MainActivity under
 * Robolectric against the backend stand-in and prints what the main screen shows. Not a test; it
 * runs only when named: mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendServer backend = BackendServer.start("local-licence");
        try {
            BackendState state = backend.state();
            BackendState.User user = state.login("13800000000", null, null);
            state.addDevice(user, "Cloud phone 1", 30);
            state.addDevice(user, "Cloud phone 2", 7);
            System.out.println("[start] backend stand-in at " + backend.baseUrl());

            AppStart.installProviders();
            AppStart.useBackend(backend);
            MainActivity main = AppStart.launch();
            AppStart.await(() -> !AppStart.tabs(main).isEmpty(), 30000);
            AppStart.await(() -> false, 6000);
            dump(main.getWindow().getDecorView(), "");
        } finally {
            backend.stop();
        }
    }

    private static void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        String id = v.getId() != View.NO_ID ? " #" + safeName(v) : "";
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
