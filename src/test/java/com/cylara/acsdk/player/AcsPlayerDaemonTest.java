/*
 * Checks that AcsPlayerDaemon.launch turns its launch Bundle into a JSON string for the engine, by
 * shadowing AcsPlayer.nativeLaunch to record that string. The daemon gets a callback proxy with no
 * behaviour, and the test then polls for up to two seconds, 200 rounds of 10 ms, for the recorded
 * string before parsing it.
 */
package com.cylara.acsdk.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Bundle;

import com.cylara.acsdk.adapter.AcsPlayer;
import com.cylara.acsdk.adapter.IPlayer;
import com.cylara.utils.AppContext;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AcsPlayerDaemonTest.RecordingPlayer.class)
public class AcsPlayerDaemonTest {
    /** The engine's launch: records the parameters and refuses. */
    @Implements(AcsPlayer.class)
    public static class RecordingPlayer {
        /**
         * Volatile so the test thread sees the value written by whichever thread makes the launch
         * call.
         */
        static volatile String launched;

        @Implementation
        protected static boolean nativeLaunch(String profile) {
            launched = profile;
            return false;
        }
    }

    @Test
    public void launchHandsTheLaunchBundleToTheEngineAsJson() throws Exception {
        AppContext.initialize(RuntimeEnvironment.getApplication());
        IPlayer.setFeature(IPlayer.ACS_PLAYER);
        AcsPlayerDaemon daemon = new AcsPlayerDaemon();
        // A dynamic proxy satisfies IPlayCallback without a real callback class, returning null
        // from each call it receives.
        daemon.setup((IPlayCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IPlayCallback.class}, (p, m, a) -> null));
        Bundle launch = new Bundle();
        launch.putString("address", "127.0.0.1");
        launch.putInt("aport", 9000);
        launch.putString("userId", "u1");
        launch.putBoolean("forceUdp", true);
        // The four values are read back below each with its own type, so string, int and boolean
        // values must each survive the conversion to JSON.
        daemon.launch(launch);

        for (int i = 0; i < 200 && RecordingPlayer.launched == null; i++) Thread.sleep(10);
        assertNotNull(RecordingPlayer.launched);
        JSONObject json = new JSONObject(RecordingPlayer.launched);
        assertEquals("127.0.0.1", json.getString("address"));
        assertEquals(9000, json.getInt("aport"));
        assertEquals("u1", json.getString("userId"));
        assertEquals(true, json.getBoolean("forceUdp"));
    }
}
