/*
 * Routes JSON commands to register and unregister Android sensors, all sharing one AcsInputEx
 * listener, and forwards location commands to a single LocationControl with that same listener.
 * Two 64-slot arrays indexed by sensor type hold the shared state. A nonzero mSensorAccuracy slot
 * means the type is registered and gives the minimum gap between delivered events; sensorFilter
 * reads that gap to thin out events. The register, unregister and unregisterAll methods are
 * synchronized on the class.
 */
package com.cylara.acsdk.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;

import com.cylara.acsdk.AppMain;
import com.cylara.acsdk.Config;
import com.cylara.acsdk.adapter.AcsInputEx;
import com.cylara.acsdk.player.AcsConst;
import com.cylara.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public final class SensorControl {
    private static final String TAG = "SensorControl";

    public static final String ACTION_DYNAMIC_SENSOR_REGISTER = "android.intent.action.DYNAMIC_SENSOR_REGISTER";
    public static final String ACTION_DYNAMIC_SENSOR_UNREGISTER = "android.intent.action.DYNAMIC_SENSOR_UNREGISTER";

    public static final String ACTION_LOCATION_EVENT = "android.intent.action.LOCATION_EVENT"; // {"event":"open","minTime":1000,"minDistance":0,"activated":0}

    private static final int[] mSensorAccuracy = new int[64]; // in nanoseconds
    private static final long[] mSensorEventTime = new long[64]; // nanoseconds since boot
    private static final AcsInputEx mSensorListener = new AcsInputEx();

    private static final LocationControl mLocationControl = new LocationControl();

    public static void handleDynamicSensorRegister(JSONObject root) throws JSONException {
        int type = root.getInt("sensorType");
        // The default of 200000 µs is a 200 ms sampling period.
        int accuracy = root.optInt("accuracy", 200 * 1000);
        register(type, accuracy);
    }

    public static void handleDynamicSensorUnregister(JSONObject root) throws JSONException {
        int type = root.getInt("sensorType");
        // A type of 0 or below means "all sensors".
        if (type > 0) {
            unregister(type);
        } else {
            unregisterAll();
        }
    }

    public static void handleLocationEvent(Handler mainThreadHandler, JSONObject root) {
        if (Config.enableLocation()) {
            // When a handler is given and permission is missing, the same JSON is re-posted as a
            // player location message 2000 ms later instead of being handled now.
            if (mainThreadHandler != null && !LocationControl.hasGpsPermission()) {
                mainThreadHandler.sendMessageDelayed(Message.obtain(null, AcsConst.MSGID_PLAYER_LOCATION_EVENT, root), 2000);
            } else {
                mLocationControl.handleLocationEvent(root, mSensorListener);
            }
        }
    }

    public static void pause(boolean pause) {
        if (Config.enableSensor()) {
            mSensorListener.pause(pause);
        }
    }

    // accuracy is the sampling period in microseconds; it is stored in nanoseconds for sensorFilter
    private static synchronized void register(int type, int accuracy) {
        if (!Config.enableSensor()) return;

        if (type < 0 || type >= mSensorAccuracy.length) {
            Log.warn(TAG, "[SensorControl.register] unsupported sensor=" + type);
            return;
        }

        // A type that is already registered is left as it is, so a second register with a
        // different period does not change it.
        if (mSensorAccuracy[type] == 0) {
            SensorManager sm = AppMain.getSensorManager();

            Sensor sensor = sm.getDefaultSensor(type);
            if (sensor != null) {
                Log.info(TAG, "[SensorControl.register] sensor=" + type + "," + accuracy);
                // For example, 200000 µs becomes 200,000,000 ns. The max keeps the slot nonzero
                // for a period of 0 so it still counts as registered; a period above 2,147,483 µs
                // wraps the int product, and a negative result also becomes 1.
                mSensorAccuracy[type] = Math.max(1, accuracy * 1000);
                sm.registerListener(mSensorListener, sensor, accuracy);
            } else {
                Log.warn(TAG, "getDefaultSensor(" + type + ") = " + sensor);
            }
        }
    }

    /**
     * Also stops location updates if an "open" event activated them.
     */
    public static void release() {
        unregisterAll();
        mLocationControl.release(mSensorListener);
    }

    public static void reportLastKnownLocation() {
        if (Config.enableLocation()) {
            mLocationControl.reportLastKnownLocation(mSensorListener);
        }
    }

    /**
     * Returns true and moves the earliest next accepted time forward by the type's gap. For
     * example, with a 200 ms gap an event at 1,000,000,000 ns passes, and the next one passes only
     * after 1,200,000,000 ns. A type with a zero slot passes whenever its timestamp strictly
     * increases.
     */
    public static boolean sensorFilter(SensorEvent e) {
        int type = e.sensor.getType(); // Type of sensor
        long timestamp = e.timestamp; // eventTime in nanos

        if (timestamp > mSensorEventTime[type]) {
            mSensorEventTime[type] = timestamp + mSensorAccuracy[type];
            return true;
        }

        return false;
    }

    private static synchronized void unregister(int type) {
        if (type < 0 || type >= mSensorAccuracy.length) {
            Log.warn(TAG, "[SensorControl.unregister] unsupported sensor=" + type);
            return;
        }

        if (mSensorAccuracy[type] > 0) {
            SensorManager sm = AppMain.getSensorManager();

            Sensor sensor = sm.getDefaultSensor(type);
            if (sensor != null) {
                sm.unregisterListener(mSensorListener, sensor);
                Log.info(TAG, "[SensorControl.unregister] sensor=" + type);
            }

            // The slot is cleared even when the default sensor can no longer be found, so the type
            // can be registered again.
            mSensorAccuracy[type] = 0;
        }
    }

    /**
     * Unregisters the shared listener from every sensor and clears all slots; it is skipped
     * entirely when sensors are disabled in Config.
     */
    private static synchronized void unregisterAll() {
        if (!Config.enableSensor()) return;

        SensorManager sm = AppMain.getSensorManager();
        sm.unregisterListener(mSensorListener);
        for (int i = 0; i < mSensorAccuracy.length; i++) {
            mSensorAccuracy[i] = 0;
        }

        Log.info(TAG, "SensorControl.unregisterAll()");
    }
}
