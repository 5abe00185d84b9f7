/*
 * Feeds local input to the remote player. As a view, sensor and location listener it takes touch,
 * key, sensor and GPS events, refills one reused sample per kind and hands it to IPlayer.player().
 * Static send methods let other code inject synthetic keys, touches, text, mouse, joypad and raw
 * input by the same route. Two switches gate the flow: the per-instance mPaused blocks only the
 * listener callbacks, and the static mControllable blocks every path that sends to the player. The
 * native methods at the end are the sinks that AcsPlayerWrapper routes those sends into.
 */
package com.cylara.acsdk.adapter;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.cylara.acsdk.core.AcsInput;
import com.cylara.acsdk.core.Clock;
import com.cylara.acsdk.player.IInputEventCallback;
import com.cylara.acsdk.sensor.LocationControl;
import com.cylara.acsdk.sensor.SensorControl;
import com.cylara.acsdk.widget.PlayerFragment;
import com.cylara.utils.Log;

public final class AcsInputEx extends AcsInput
        implements View.OnTouchListener, View.OnKeyListener, SensorEventListener, LocationListener {
    private static final String TAG = "AcsInputEx";
    /**
     * Set through pause() and checked only by the listener callbacks, so the static send methods
     * still reach the player while this instance is paused.
     */
    private boolean mPaused;
    /**
     * Global switch shared by every instance and static caller; when false each event is dropped
     * before any sample is filled. AcsPlayerWrapper.launch sets it back to true.
     */
    private static boolean mControllable = true;
    private static IInputEventCallback mInputEventCallback;
    /**
     * Each sample is refilled in place on every event, so the object handed to the player is
     * overwritten by the next event of its kind. mGpsSample and mBsSample are kept apart from
     * mSensorSample so location and sensor data never share one object.
     */
    private static final KeySample mKeySample = new KeySample();
    private static final TouchSample mTouchSample = new TouchSample();
    private static final MouseSample mMouseSample = new MouseSample();
    private static final SensorSample mSensorSample = new SensorSample();
    private static final SensorSample mGpsSample = new SensorSample();
    private static final SensorSample mBsSample = new SensorSample();

    public AcsInputEx() {
        mPaused = false;
    }

    /**
     * When the activity rotates itself, the given axes are ignored and -1, -1 is passed to
     * viewReverseXY instead.
     */
    public static void adjustAxes(int xaxis, int yaxis) {
        if (PlayerFragment.activityAutoRotate()) {
            viewReverseXY(-1, -1);
        } else {
            viewReverseXY(xaxis, yaxis);
        }
    }

    /**
     * Down time and event time are both the current Clock tick; repeat count, scan code and flags
     * are 0, and the device is the virtual keyboard.
     */
    private static KeyEvent makeKeyEvent(int action, int keyCode, int metaState) {
        long tick = Clock.sysTime();
        return new KeyEvent(tick, tick, action, keyCode, 0, metaState,
                KeyCharacterMap.VIRTUAL_KEYBOARD, 0, 0, InputDevice.SOURCE_KEYBOARD);
    }

    /**
     * Public so callers can push a KeyEvent they built themselves; it honours mControllable but
     * not mPaused.
     */
    public static void onKeyEvent(KeyEvent event) {
        if (mControllable) {
            mKeySample.from(event);
            IPlayer.player().sendKeyEvent(mKeySample);
        }
    }

    private static void onLocationEvent(Location location) {
        if (mControllable) {
            mGpsSample.from(AcsInput.SENSOR_TYPE_GPS, location);
            Log.info(TAG, "Location = %.2f, %.2f, %.2f, %.2f, %.2f, %.2f",
                    mGpsSample.values[0], mGpsSample.values[1], mGpsSample.values[2],
                    mGpsSample.values[3], mGpsSample.values[4], mGpsSample.values[5]);
            IPlayer.player().sendSensorEvent(mGpsSample);
        }
    }

    private static void onMouseEvent(MotionEvent event) {
        if (mControllable) {
            mMouseSample.from(event);
            IPlayer.player().sendMouseEvent(normalize(mMouseSample));
        }
    }

    private static void onSensorEvent(SensorEvent event) {
        if (mControllable && SensorControl.sensorFilter(event)) {
            mSensorSample.from(event.sensor.getType(), event);
            IPlayer.player().sendSensorEvent(mSensorSample);
        }
    }

    private static void onTouchEvent(MotionEvent event) {
        if (mControllable) {
            mTouchSample.from(event);

            // A cancelled touch is sent on as a release.
            if (mTouchSample.action == MotionEvent.ACTION_CANCEL) {
                mTouchSample.action = MotionEvent.ACTION_UP;
            }
            // The callback gets the sample after the cancel-to-up rewrite, so a cancelled touch
            // also reaches it as ACTION_UP.
            IPlayer.player().sendTouchEvent(normalize(mTouchSample));
            if (mInputEventCallback != null) {
                mInputEventCallback.onTouch(mTouchSample);
            }
        }
    }

    public static void sendBsEvent(int networkType, float[] data) {
        // Data must hold exactly six values; any other length is dropped without a log, and a null
        // array throws NullPointerException.
        if (mControllable && data.length == 6) {
            mBsSample.from(AcsInput.SENSOR_TYPE_BS, data);
            // Only GSM and CDMA get a log line, which labels the first five values; other phone
            // types are still sent, just not logged.
            if (networkType == TelephonyManager.PHONE_TYPE_GSM) {
                Log.info(TAG, String.format("cell_type=%d:mcc=%d:mnc=%d:lac=%d:cid=%d",
                        (int) data[0], (int) data[1], (int) data[2], (int) data[3], (int) data[4]));
            } else if (networkType == TelephonyManager.PHONE_TYPE_CDMA) {
                Log.info(TAG, String.format("cell_type=%d:mcc=%d:sid=%d:nid=%d:bid=%d",
                        (int) data[0], (int) data[1], (int) data[2], (int) data[3], (int) data[4]));
            }
            IPlayer.player().sendSensorEvent(mBsSample);
        }
    }

    public static void sendInputEvent(byte[] data, int length) {
        if (mControllable) {
            IPlayer.player().sendInputEvent(data, length);
        }
    }

    public static void sendJoypadEvent(int axis0, int axis1, int axis2, int axis3, int axis4,
                                       int axis5, int keyCode0, int keyCode1) {
        if (mControllable) {
            IPlayer.player().sendJoypadEvent(
                    axis0, axis1, axis2, axis3, axis4, axis5, keyCode0, keyCode1);
        }
    }

    /**
     * Sends a full press: a down, then an up, with the same key code and no meta state, each
     * stamped with its own Clock tick.
     */
    public static void sendKeyEvent(int keyCode) {
        sendKeyEvent(KeyEvent.ACTION_DOWN, keyCode);
        sendKeyEvent(KeyEvent.ACTION_UP, keyCode);
    }

    public static void sendKeyEvent(int action, int keyCode) {
        sendKeyEvent(action, keyCode, 0);
    }

    public static void sendKeyEvent(int action, int keyCode, int metaState) {
        onKeyEvent(makeKeyEvent(action, keyCode, metaState));
    }

    public static void sendMouseEvent(int type, int dx, int dy, float z, float d) {
        if (mControllable) {
            IPlayer.player().sendMouseEvent(type, dx, dy, z, d);
        }
    }

    public static void sendText(String text) {
        if (mControllable) {
            IPlayer.player().sendTextInput(text);
        }
    }

    /**
     * Builds the event with meta state 0 at the current tick and recycles it as soon as
     * onTouchEvent returns, so the event must not be kept past that call.
     */
    public static void sendTouchEvent(int action, float x, float y) {
        long tick = Clock.sysTime();
        MotionEvent event = MotionEvent.obtain(tick, tick, action, x, y, 0);
        onTouchEvent(event);
        event.recycle();
    }

    public static void setControllable(boolean controllable) {
        mControllable = controllable;
        Log.info(TAG, "mControllable=" + mControllable);
    }

    public static void setInputEventCallback(IInputEventCallback inputEventCallback) {
        mInputEventCallback = inputEventCallback;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        Log.info(TAG, "sensor=%d, accuracy=%d", sensor.getType(), accuracy);
    }

    /**
     * Returns true even while paused, so the key always counts as consumed by this listener.
     */
    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        if (!mPaused) {
            onKeyEvent(event);
        }
        return true;
    }

    @Override
    public void onLocationChanged(Location loc) {
        // Null locations are skipped; each accepted location is sent as a GPS sample and then
        // triggers LocationControl.onBaseStationInfo once.
        if (!mPaused && loc != null) {
            onLocationEvent(loc);
            LocationControl.onBaseStationInfo();
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        Log.info(TAG, provider + " OFF");
    }

    @Override
    public void onProviderEnabled(String provider) {
        Log.info(TAG, provider + " ON");
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Null events are ignored; the rest must still pass SensorControl.sensorFilter inside
        // onSensorEvent before anything is sent.
        if (!mPaused && event != null) {
            onSensorEvent(event);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        Log.info(TAG, "status = " + status);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (!mPaused) {
            onTouchEvent(event);
        }
        return true;
    }

    public void pause(boolean paused) {
        mPaused = paused;
    }

    /**
     * Native sinks for the player's send calls; AcsPlayerWrapper forwards into these, always
     * passing index 0 to the joypad one.
     */
    public static native void nativeHandleInputEvent(byte[] data, int length);

    public static native void nativeHandleJoypadEvent(
            int index, int axis0, int axis1, int axis2, int axis3, int axis4, int axis5,
            int keyCode0, int keyCode1);

    public static native void nativeHandleKeyEvent(KeySample sample);

    public static native void nativeHandleMouseEvent(MouseSample sample);

    public static native void nativeHandleMouseEvent2(int type, int dx, int dy, float z, float d);

    public static native void nativeHandleSensorEvent(SensorSample sample);

    public static native void nativeHandleTextInput(String text);

    public static native void nativeHandleTouchEvent(TouchSample sample);
}
