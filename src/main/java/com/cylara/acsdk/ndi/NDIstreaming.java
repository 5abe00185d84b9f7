/*
 * Sends YUV frames through NDI, but when a single send takes longer than one frame interval, only
 * every second frame is sent for about the next second.
 */
package com.cylara.acsdk.ndi;

import android.os.SystemClock;

import com.cylara.acsdk.core.FrameSample;

public final class NDIstreaming extends NDI {
    private int frameIntervalMs;
    private long frameCount;
    private long throttleUntil;

    public NDIstreaming(String name, Callback callback) {
        super(name, callback);
    }

    @Override
    public void initVideoParams(int format, int width, int height, int frameRate) {
        super.initVideoParams(format, width, height, frameRate);
        // For example, 30 fps gives 33 ms. The three-argument overload also reaches this override
        // through virtual dispatch.
        this.frameIntervalMs = (1000 / frameRate);
    }

    @Override
    public void sendYUV(FrameSample yuvSample) {
        long cnt = ++frameCount;
        if (throttleUntil > 0) {
            // while throttled, only every second frame is sent
            if ((cnt & 1) == 0)
                super.sendYUV(yuvSample);
            // The throttle is lifted on the first frame that arrives after the deadline; that
            // frame is still subject to the even-count rule.
            if (SystemClock.uptimeMillis() >= throttleUntil)
                throttleUntil = 0;
        } else {
            long ms0 = SystemClock.uptimeMillis();
            super.sendYUV(yuvSample);
            if (SystemClock.uptimeMillis() - ms0 > frameIntervalMs) {
                // The one-second window is measured from the start of the slow send.
                throttleUntil = ms0 + 1000;
            }
        }
    }
}
