/*
 * Turns gamepad and touch input into DataChunk packets and delivers them through
 * Callback.onInputEvent. Key and axis events go to GamepadMapping first and are packed as raw
 * events only when it does not consume them; GamepadMapping reports touch events back through
 * onTouchMotionEvent. Every packet is written at offset 0 of one shared buffer, so the data passed
 * to the callback is overwritten by the next event.
 */
package com.ixdevia.client.playerextra.gamepad;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;

public final class GamepadHandler implements GamepadMapping.Callback {
    private final static String TAG = "GamepadHandler";

    private GamepadMapping mGamepadMapping;

    public interface Callback {
        void onInputEvent(byte[] data, int len);
    }

    private Callback mCallback;
    private byte[] mEventsBuffer;

    public GamepadHandler(Context context, String gamepadSettings, Callback callback) {
        mCallback = callback;
        // 1024 bytes holds a key (45) or generic (89) packet, and touch packets of up to 111
        // pointers.
        mEventsBuffer = new byte[1024];

        mGamepadMapping = new GamepadMapping(context, gamepadSettings, this);
    }

    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        // With no callback, events are reported as unhandled so the system processes them.
        if (mCallback == null) {
            return false;
        }
        if (mGamepadMapping.handleAxisEvent(event)) {
            return true;
        }
        int len = DataChunk.packetGenericMotionEvent(mEventsBuffer, 0, event);
        mCallback.onInputEvent(mEventsBuffer, len);
        return true;
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        if (mCallback == null) {
            return false;
        }

        int keyCode = event.getKeyCode();
        if (mGamepadMapping.handleGamepadKeyEvent(event)) {
            return true;
        }

        // Only gamepad buttons are forwarded; other keys return false for normal handling.
        if (KeyEvent.isGamepadButton(keyCode)) {
            int len = DataChunk.packetKeyEvent(mEventsBuffer, 0, event);

            mCallback.onInputEvent(mEventsBuffer, len);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onTouchMotionEvent(MotionEvent event, int row, int col) {
        if (event == null || mCallback == null) {
            return;
        }
        // Zero offsets with row and col as width and height, so coordinates are divided by row and
        // col.
        int len = DataChunk.packetTouchEvent(mEventsBuffer, 0, event, 0, 0, row, col);
        mCallback.onInputEvent(mEventsBuffer, len);
    }

    public void release() {
        mGamepadMapping.release();
    }
}
