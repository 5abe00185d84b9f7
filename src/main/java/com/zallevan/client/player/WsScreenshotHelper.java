/*
 * Builds one screenshot connection request for a set of user phones and hands it, with an
 * interval, to CloudAppClient.connectDevices. Phone ids come from the stored phone-info map and
 * can be narrowed by an optional list. Each device entry gets its stored address, port, box id and
 * a png path. A single shared instance keeps the interval, which setScreenshotInternal or a
 * positive screenshotInterval in the config bundle changes and which then carries over to later
 * calls. Collecting devices and connecting both run under one lock, so start calls run one at a
 * time.
 */
package com.zallevan.client.player;

import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.zallevan.client.api.CloudAppClient;
import com.zallevan.client.utils.SpUtils;
import com.zallevan.client.utils.Utils;
import com.cylara.utils.AppContext;
import com.cylara.utils.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 截图工具
 */

public final class WsScreenshotHelper {

    private static final String TAG = "WsScreenshotHelper";
    /**
     * Interval passed to connectDevices. It starts at 60 and keeps any positive value set later.
     */
    private int mScreenshotInternal = 60; // 默认截图间隔
    private final Object myLock = new Object();

    private WsScreenshotHelper() {
    }

    public static WsScreenshotHelper getInstance() {
        return WsScreenshotHelper.Inner.INSTANCE;
    }

    private void detectConnectWs(List<String> userPhoneIds, String token, double compressRatio, int quality, int interval, boolean groupControl) throws JSONException {
        Log.info(TAG, "detectConnectWs " + userPhoneIds + ", internal " + mScreenshotInternal);
        // Screenshots go to a "screenshots" folder under the app's external documents directory.
        // With no app context the path is null, so each device path becomes "null/<id>.png".
        final String mSavePath;
        if (AppContext.get() != null) {
            mSavePath = AppContext.get().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() +
                    "/" + "screenshots";
        } else {
            mSavePath = null;
        }


        final JSONObject mParamsObject = new JSONObject();
        // A fresh random userId is generated on every call.
        mParamsObject.put("userId", UUID.randomUUID().toString());
        mParamsObject.put("token", token);

        // Non-positive settings fall back to defaults. An absent compressRatio reads as 0.0 from
        // the Bundle and becomes 1.0, and a quality of 0 becomes 100.
        if (compressRatio <= 0) {
            compressRatio = 1.0;
        }

        if (quality <= 0) {
            quality = 100;
        }

        mParamsObject.put("compressRatio", compressRatio);
        mParamsObject.put("quality", quality);
        JSONArray devices = new JSONArray();
        for (String userPhoneId : userPhoneIds) {
            JSONObject mDeviceObj = new JSONObject();
            mDeviceObj.put("userPhoneId", userPhoneId);

            // Each device entry is keyed by its userPhoneId. Its path, address, port and box id
            // are looked up from stored preferences by that id.
            mDeviceObj.put("screenshotPath", mSavePath + "/" + userPhoneId + ".png");
            mDeviceObj.put("address", SpUtils.getIP(userPhoneId));
            mDeviceObj.put("aport", SpUtils.getPort(userPhoneId));
            mDeviceObj.put("deviceId", SpUtils.getBoxId(userPhoneId));
            devices.put(mDeviceObj);
        }
        mParamsObject.put("devices", devices);
        mParamsObject.put("groupControl", groupControl);
        Log.info(TAG, "detectConnectWs devices " + devices.toString() + ", groupControl " + groupControl);
        CloudAppClient.connectDevices(mParamsObject, interval);
    }

    public void setScreenshotInternal(int screenshotInternal) {
        mScreenshotInternal = screenshotInternal;
    }

    public void startWsScreenshotConnect(final Bundle config) {
        // A null list means no filter, so every stored phone is included.
        startWsScreenshotConnect(config, null);
    }

    /**
     * start ws service
     */
    public void startWsScreenshotConnect(final Bundle config, final List<String> specifyDeviceList) {
        Log.info(TAG, "startWsScreenshotConnect begin ");
        double compressRatio = 0;
        int quality = 0;
        boolean groupControl = false;
        String token = "";
        if (config != null) {
            // The token stays empty unless Utils.isEmptyBundleValue reports accessToken as
            // present.
            if (!Utils.isEmptyBundleValue(config, "accessToken")) {
                token = config.getString("accessToken");
            }
            compressRatio = config.getDouble("compressRatio");
            quality = config.getInt("quality");
            // Only a positive value replaces the stored interval. For example, 30 is kept for
            // later calls too, while 0 or a missing key (-1) keeps the previous value.
            int internal = config.getInt("screenshotInterval", -1);
            if (internal > 0) {
                mScreenshotInternal = internal;
            }
            groupControl = config.getBoolean("groupControl", false);
        }
        synchronized (myLock) {
            Map<String, String> localIps = SpUtils.getUserPhoneInfoMap();
            Log.info(TAG, "startWsScreenshotConnect localIps is null ? " + (localIps == null));
            if (localIps != null && localIps.size() > 0) {
                List<String> userPhoneIds = new ArrayList<>(localIps.size());
                Iterator<Map.Entry<String, String>> iterator = localIps.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> entry = iterator.next();
                    // The map's values are used as user phone ids and its keys are ignored. Empty
                    // values are skipped.
                    String userPhoneId = entry.getValue();
                    if (TextUtils.isEmpty(userPhoneId)) {
                        continue;
                    }
                    // The filter applies only to a non-empty list, so an empty list behaves like
                    // null.
                    if (specifyDeviceList != null && specifyDeviceList.size() > 0) {
                        if (!specifyDeviceList.contains(userPhoneId)) {
                            Log.info(TAG, "startWsScreenshotConnect Not found the userPhoneId in specify device list " + userPhoneId);
                            continue;
                        }
                    }
                    userPhoneIds.add(userPhoneId);
                }
                Log.info(TAG, "startWsScreenshotConnect " + userPhoneIds.size());
                // When no ids remain, no connection is attempted.
                if (userPhoneIds.size() > 0) {
                    try {
                        detectConnectWs(userPhoneIds, token, compressRatio, quality, mScreenshotInternal, groupControl);
                    } catch (JSONException e) {
                        // A JSON build error is printed and swallowed, so the caller gets no
                        // failure signal.
                        e.printStackTrace();
                    }
                }
            }

        }
    }

    /**
     * Holder class: the JVM creates the single helper once, when getInstance first loads it.
     */
    public static final class Inner {
        private static final WsScreenshotHelper INSTANCE = new WsScreenshotHelper();

        private Inner() {
        }
    }
}
