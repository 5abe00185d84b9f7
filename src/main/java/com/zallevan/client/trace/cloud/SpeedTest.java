package com.zallevan.client.trace.cloud;

import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Receives the speed test results that a cloud phone sends over its screenshot socket.
 */
public final class SpeedTest {
    private static final String TAG = "SpeedTest";
    private static final SpeedTest INSTANCE = new SpeedTest();

    public static SpeedTest instance() {
        return INSTANCE;
    }

    public void onSpeedTestResult(String devId, ByteBuffer result) {
        byte[] data = new byte[result.remaining()];
        result.get(data);
        Log.i(TAG, "speed test of " + devId + ": " + new String(data, StandardCharsets.UTF_8));
    }
}
