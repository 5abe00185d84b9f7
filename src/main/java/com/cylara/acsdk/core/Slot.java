/*
 * Holds one participant's session fields and a permission bitmask, fills them from a JSONObject,
 * writes them back to one, and classifies the authFeature string by prefix. The public set, clr
 * and has methods all work on the permissions int through the private bit helpers. from() and
 * clone() overwrite an existing instance in place and return it for chaining. The admin boolean
 * and the admin bit are separate: from() sets the bit when admin is true, but setAdmin() and
 * clrAdmin() change only the bit.
 */
package com.cylara.acsdk.core;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Slot {
    /**
     * Each mask is a distinct single bit, so any mix fits in one int and is tested independently;
     * admin plus camera is 1 | 4 = 5.
     */
    public static final int PERM_MASK_ADMIN = 1;
    public static final int PERM_MASK_CTRL = 2;
    public static final int PERM_MASK_CAMERA = 4;
    public static final int PERM_MASK_MICROPHONE = 8;
    public static final int PERM_MASK_SENSOR = 16;

    public static boolean isCloudAppGame(String authFeature) {
        return isCloudApp(authFeature) || isCloudGame(authFeature);
    }

    /**
     * The prefix match is case-sensitive and anchored at the start; null or empty input returns
     * false before startsWith is reached.
     */
    public static boolean isCloudGame(String authFeature) {
        return !TextUtils.isEmpty(authFeature) && authFeature.startsWith("cloudgame");
    }

    public static boolean isCloudApp(String authFeature) {
        return !TextUtils.isEmpty(authFeature) && authFeature.startsWith("cloudapp");
    }

    public static boolean isTelriBex(String authFeature) {
        return !TextUtils.isEmpty(authFeature) && authFeature.startsWith("telribex");
    }

    /**
     * Builds only the admin and control bits: admin true with hasCtrl false gives 1, both true
     * give 3.
     */
    public static int makePermissions(boolean admin, boolean hasCtrl) {
        return (admin ? PERM_MASK_ADMIN : 0) | (hasCtrl ? PERM_MASK_CTRL : 0);
    }

    public int id;
    public String userId;
    public String userPhoneId;
    public String roomId;
    public String traceId;
    public String version;
    public String devType;
    public String token;
    public String authFeature;
    public String authArgs;
    public boolean padmin;
    public boolean admin;
    public int permissions;
    private void addPermissions(int m) {
        this.permissions |= m;
    }
    private void removePermissions(int m) {
        this.permissions &= ~m;
    }
    /**
     * True if any bit of m is set, not all of them, which matters only when a mask with several
     * bits is passed.
     */
    private boolean hasPermissions(int m) {
        return (this.permissions & m) != 0;
    }

    /**
     * Copies every field from o, overwriting this instance; the String fields end up referring to
     * the same objects as in o.
     */
    public Slot clone(Slot o) {
        this.id = o.id;
        this.userId = o.userId;
        this.userPhoneId = o.userPhoneId;
        this.roomId = o.roomId;
        this.traceId = o.traceId;
        this.version = o.version;
        this.devType = o.devType;
        this.token = o.token;
        this.authFeature = o.authFeature;
        this.authArgs = o.authArgs;

        this.padmin = o.padmin;
        this.admin = o.admin;
        this.permissions = o.permissions;

        return this;
    }

    public void clrAdmin() {
        removePermissions(PERM_MASK_ADMIN);
    }

    public void clrCamera() {
        removePermissions(PERM_MASK_CAMERA);
    }

    public void clrCtrl() {
        removePermissions(PERM_MASK_CTRL);
    }

    public void clrMicrophone() {
        removePermissions(PERM_MASK_MICROPHONE);
    }

    public void clrSensor() {
        removePermissions(PERM_MASK_SENSOR);
    }

    /**
     * Missing string keys become empty strings through optString, and a missing id becomes 0. Bits
     * from the object form of permissions are ORed into the current value, so bits already set on
     * this instance stay set; only the integer form replaces it.
     */
    public Slot from(JSONObject json) {
        this.id = json.optInt("id");
        this.userId = json.optString("userId");
        this.userPhoneId = json.optString("userPhoneId");
        this.roomId = json.optString("roomId");
        this.traceId = json.optString("traceId");
        this.version = json.optString("version");
        this.devType = json.optString("devType");
        this.token = json.optString("token");
        this.authFeature = json.optString("authFeature");
        this.authArgs = json.optString("authArgs");

        // Falls back to the uid key when userId is absent or empty.
        if (TextUtils.isEmpty(this.userId)) {
            this.userId = json.optString("uid");
        }
        // permissions arrives either as a plain bitmask integer or as an object with one value per
        // capability.
        Object obj = json.opt("permissions");
        if (obj instanceof Integer) {
            this.permissions = json.optInt("permissions");
        } else if (obj instanceof JSONObject) {
            // the "admin" flag below is then read from the permissions object
            json = (JSONObject)obj;
            // optInt defaults to -1, so a missing key or a value of 0 or less leaves the bit
            // unset; {"control":1,"camera":0} sets only the control bit, 2.
            if (json.optInt("control", -1) > 0) {
                setCtrl();
            }
            if (json.optInt("camera", -1) > 0) {
                setCamera();
            }
            if (json.optInt("microphone", -1) > 0) {
                setMicrophone();
            }
            if (json.optInt("sensor", -1) > 0) {
                setSensor();
            }
        }

        // Reads admin from the permissions object when the object form was used, otherwise from
        // the top level; false leaves an admin bit from an integer value in place.
        this.admin = json.optBoolean("admin");
        if (this.admin) {
            setAdmin();
        }

        return this;
    }

    public boolean hasAdmin() {
        return hasPermissions(PERM_MASK_ADMIN);
    }

    public boolean hasCamera() {
        return hasPermissions(PERM_MASK_CAMERA);
    }

    public boolean hasCtrl() {
        return hasPermissions(PERM_MASK_CTRL);
    }

    public boolean hasMicrophone() {
        return hasPermissions(PERM_MASK_MICROPHONE);
    }

    public boolean hasSensor() {
        return hasPermissions(PERM_MASK_SENSOR);
    }

    public boolean isCloudApp() {
        return isCloudApp(this.authFeature);
    }

    public boolean isCloudAppGame() {
        return isCloudAppGame(this.authFeature);
    }

    public boolean isCloudGame() {
        return isCloudGame(this.authFeature);
    }

    public boolean isTelriBex() {
        return isTelriBex(this.authFeature);
    }

    public void setAdmin() {
        addPermissions(PERM_MASK_ADMIN);
    }

    public void setCamera() {
        addPermissions(PERM_MASK_CAMERA);
    }

    public void setCtrl() {
        addPermissions(PERM_MASK_CTRL);
    }

    public void setMicrophone() {
        addPermissions(PERM_MASK_MICROPHONE);
    }

    public void setSensor() {
        addPermissions(PERM_MASK_SENSOR);
    }

    /**
     * id, admin and permissions are always written, and permissions as an integer, so passing the
     * result to from() takes the integer branch and reads admin from the top level.
     */
    public JSONObject to(JSONObject json) throws JSONException {
        json.put("id", id);
        // empty fields are left out
        if (!TextUtils.isEmpty(this.userId)) {
            json.put("userId", this.userId);
        }
        if (!TextUtils.isEmpty(this.userPhoneId)) {
            json.put("userPhoneId", this.userPhoneId);
        }
        if (!TextUtils.isEmpty(this.roomId)) {
            json.put("roomId", this.roomId);
        }
        if (!TextUtils.isEmpty(this.traceId)) {
            json.put("traceId", this.traceId);
        }
        if (!TextUtils.isEmpty(this.version)) {
            json.put("version", this.version);
        }
        if (!TextUtils.isEmpty(this.devType)) {
            json.put("devType", this.devType);
        }
        if (!TextUtils.isEmpty(this.token)) {
            json.put("token", this.token);
        }
        if (!TextUtils.isEmpty(this.authFeature)) {
            json.put("authFeature", this.authFeature);
        }
        if (!TextUtils.isEmpty(this.authArgs)) {
            json.put("authArgs", this.authArgs);
        }

        json.put("admin", this.admin);
        json.put("permissions", this.permissions);
        return json;
    }

    @Override
    public String toString() {
        // Comma-joined fields in a fixed order; null strings print as null.
        return "" +
                id + ","
                + userId + ","
                + token + ","
                + version + ","
                + devType + ","
                + userPhoneId + ","
                + roomId + ","
                + authFeature + ","
                + padmin + ","
                + admin + ","
                + permissions + ","
                + traceId;
    }

    public static native void nativeClassInit();
}
