/*
 * Small stateless helpers for the player. They turn orientation and rotation codes into log text,
 * turn a size to match the device's aspect, build a quarter-turn TextureView transform, and
 * convert between Bundle and JSONObject. The three native methods are implemented outside Java.
 */
package com.cylara.acsdk.media;

import android.content.pm.ActivityInfo;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.cylara.acsdk.core.MediaInfo;
import com.cylara.utils.AppContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Orientation and layout helpers of the player, and the bundle/JSON converters of the launch
 * parameters. Orientation 1 is portrait and 2 landscape; rotation is a Surface.ROTATION_* value.
 */
public final class MediaHelper {
    private MediaHelper() {
    }

    public static native void nativeClassInit();

    public static native int nativeGetActivityOrientation(int orientation, int rotation);

    public static native int nativeGetTexRotation(MediaInfo mediaInfo, int rotation, int orientation);

    public static boolean isPortrait(int orientation) {
        return orientation == 1;
    }

    public static boolean isLandscape(int orientation) {
        return orientation == 2;
    }

    public static String descOrientation(int orientation) {
        return isPortrait(orientation) ? "portrait" : (isLandscape(orientation) ? "landscape" : "undefined");
    }

    public static String descRotation(int rotation) {
        // rotation & 3 keeps the low two bits, so any int maps to 0..3. For example
        // Surface.ROTATION_270 (3) gives "ROTATION_270" and 5 gives "ROTATION_90".
        return "ROTATION_" + (rotation & 3) * 90;
    }

    public static String descGLESRotation(int rotation) {
        return "GLES_ROTATION_" + rotation;
    }

    public static String descScreenOrientation(int screenOrientation) {
        switch (screenOrientation) {
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE: return "LANDSCAPE";
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT: return "PORTRAIT";
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE: return "REVERSE_LANDSCAPE";
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT: return "REVERSE_PORTRAIT";
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE: return "SENSOR_LANDSCAPE";
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT: return "SENSOR_PORTRAIT";
            default: return "UNSPECIFIED(" + screenOrientation + ")";
        }
    }

    public static DisplayMetrics getDisplayMetrics() {
        return AppContext.get().getResources().getDisplayMetrics();
    }

    /** Turns the size so that its long side lies along the device's long side. */
    public static Point matchDisplayAspect(Point size) {
        DisplayMetrics dm = getDisplayMetrics();
        // A square display counts as landscape, and so does a square size, so the two compare
        // equal and the size is kept.
        boolean portrait = dm.widthPixels < dm.heightPixels;
        // On a 1080x2400 portrait screen, 1920x1080 differs and becomes a new Point 1080x1920.
        // 720x1280 already matches and the same object is returned.
        if (portrait == (size.x < size.y)) {
            return size;
        }
        return new Point(size.y, size.x);
    }

    /**
     * The transform of a TextureView whose frames the codec does not rotate: a frame encoded in
     * the other orientation than the content is turned a quarter and fitted to the view.
     */
    public static Matrix getTransform(MediaInfo mi, boolean autoRotate, int vw, int vh) {
        Matrix matrix = new Matrix();
        // Acts only when both orientations are known (above 0) and differ, and the view has a
        // size. Otherwise it returns the identity matrix.
        if (!autoRotate && mi != null && mi.orientation > 0 && mi.frameOrientation > 0
                && mi.orientation != mi.frameOrientation && vw > 0 && vh > 0) {
            matrix.postRotate(90, vw / 2f, vh / 2f);
            // After the quarter turn the content spans vh across and vw down. Scaling by vw/vh and
            // vh/vw about the centre brings it back to vw x vh. For example a 1000x500 view gets x
            // scale 2 and y scale 0.5.
            matrix.postScale((float) vw / vh, (float) vh / vw, vw / 2f, vh / 2f);
        }
        return matrix;
    }

    public static JSONObject bundle2json(Bundle bundle, JSONObject json) throws JSONException {
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            // Nested Bundles become nested objects. Other values go through JSONObject.wrap, which
            // for example turns arrays and collections into JSONArray.
            json.put(key, value instanceof Bundle ? bundle2json((Bundle) value, new JSONObject()) : JSONObject.wrap(value));
        }
        return json;
    }

    public static Bundle json2bundle(JSONObject json, Bundle bundle) throws JSONException {
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.get(key);
            // Integer is tried before Long and other Numbers, so 5 stays an int, 5000000000 a
            // long, and 1.5 becomes a double.
            if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                bundle.putLong(key, (Long) value);
            } else if (value instanceof Number) {
                bundle.putDouble(key, ((Number) value).doubleValue());
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else if (value instanceof JSONObject) {
                bundle.putBundle(key, json2bundle((JSONObject) value, new Bundle()));
            } else if (value instanceof JSONArray || value instanceof String) {
                bundle.putString(key, value.toString());
            }
        }
        return bundle;
    }
}
