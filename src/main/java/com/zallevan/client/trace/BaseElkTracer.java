/*
 * Builds and sends trace records. Subclasses gather fields into a Bundle, and markTrace removes
 * the shared key list, converts the bundle to JSON, adds session, build and device fields, and
 * hands the result to PlayerLauncher for upload. Callers go through markTraceData, which sends at
 * once, or markTraceDataDelay, which throttles per instance by the time of the last upload and
 * lets a new API_REQ method and code through at once. The key list is static and shared by every
 * tracer, while upload time and last API values belong to each instance.
 */
package com.zallevan.client.trace;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.zallevan.client.api.CloudAppClient;
import com.zallevan.client.launch.PlayerLauncher;
import com.zallevan.client.player.CloudAppClientInternal;
import com.zallevan.client.player.ConfigHelp;
import com.zallevan.client.request.RequestFactory;
import com.zallevan.client.utils.Utils;
import com.cylara.utils.Log;
import com.sq.api.core.HttpRequest;
import com.sq.api.core.HttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseElkTracer {
    private static final String TAG = "BaseElkTracer";
    /**
     * Subclasses store this under the "from" key of their records.
     */
    public final static String FROM_TAG = "streamsdk";
    /**
     * Set by every upload that passes the checks, unthrottled ones included, so an unthrottled
     * upload also holds back the next throttled one.
     */
    private long mLastUploadTime;
    private String mLastUrl;
    /**
     * Starts at -1 so the first API_REQ record passes the code comparison even when its code is 0.
     */
    private int mLastApiRespErrCode = -1;

    /**
     * Comma-separated keys that are removed from uploaded bundles; being static, one list applies
     * to all tracer instances.
     */
    private static String mWhiteListKeys = "config";

    public static void addConfigWhiteListKey() {
        // Replaces the list with the configured value rather than adding to it; an empty
        // configured value keeps the current list.
        if (!TextUtils.isEmpty(ConfigHelp.sConfigItem.elkWhiteListKeys)) {
            mWhiteListKeys = ConfigHelp.sConfigItem.elkWhiteListKeys;
        }
    }

    /**
     * Example: with the last upload at 10000 ms and delayTime 5000, a throttled call at 13000 ms
     * sees 3000 < 5000 and is dropped, while one at 15000 ms is sent. The null check comes after
     * the throttle check, so a null bundle never moves mLastUploadTime.
     */
    private void markTrace(boolean ignoreUploadTime, TraceType traceType, Bundle bundle, long delayTime) {
        if (!ignoreUploadTime && (System.currentTimeMillis() - mLastUploadTime) < delayTime) {
            Log.info(TAG, "BobElk markTraceData time < 5s return");
            return;
        }
        if (bundle == null) {
            return;
        }
        // Stamped before the JSON is built, so a record that fails later in the try block still
        // counts for throttling.
        mLastUploadTime = System.currentTimeMillis();
        try {
            // Changes the bundle passed in; the subclasses pass copies or their own gathered
            // bundles, not the caller's.
            filterKeyWhiteList(bundle);
            JSONObject limesJson = Utils.bundleToJson(bundle);
            // A null conversion still produces a record holding only the fields added below.
            if (limesJson == null) {
                limesJson = new JSONObject();
            }
            String type = traceType.getValue();
            limesJson.putOpt("type", type);

            String userPhondId = "";
            // userDeviceId is read only inside this branch, so a bundle without a userPhoneId
            // entry sends an empty id even when userDeviceId is set.
            if (!Utils.isEmptyBundleValue(bundle, "userPhoneId")) {
                userPhondId = bundle.getString("userPhoneId", "");
                if (TextUtils.isEmpty(userPhondId) &&
                        !Utils.isEmptyBundleValue(bundle, "userDeviceId")) {
                    userPhondId = bundle.getString("userDeviceId", "");
                }
            }
            limesJson.putOpt("traceIdProcess", CloudAppClient.sTraceIdProcess);
            limesJson.putOpt("userPhoneId", userPhondId);
            limesJson.putOpt("memberId", PlayerLauncher.getInstance().getRequest().getMemId());
            limesJson.putOpt("client_version", CloudAppClient.version());
            limesJson.putOpt("@timestamp", System.currentTimeMillis());
            limesJson.putOpt("player_type", RequestFactory.getPlayerType().toString());
            limesJson.putOpt("isUseCPC", CloudAppClientInternal.TelriBexInnerConst.IS_CPC_API);
            limesJson.putOpt("isPoolApi", CloudAppClientInternal.TelriBexInnerConst.IS_POOL_API);
            limesJson.putOpt("isUseClientToken", CloudAppClientInternal.TelriBexInnerConst.USE_CLIENT_TOKEN);
            limesJson.putOpt("env", RequestFactory.getEnv().getValue());
            limesJson.putOpt("channel", CloudAppClient.getChannel());
            limesJson.putOpt("sub_channel", CloudAppClient.getSubChannel());
            limesJson.putOpt("cloudType", CloudAppClient.sCloudType);
            // 系统信息
            limesJson.putOpt("os_env", Build.MODEL + "_" + Build.MANUFACTURER);
            limesJson.putOpt("osProcessId", android.os.Process.myPid());
            limesJson.putOpt("hardware", Build.HARDWARE);
            limesJson.putOpt("android_version", Build.VERSION.SDK_INT);
            limesJson.putOpt("os_version", Build.VERSION.RELEASE);
            limesJson.putOpt("os_cpuAbi", Build.SUPPORTED_ABIS[0]);

            // SUDUN_COLLECT records go through their own upload call; every other type shares the
            // behavior upload.
            if (traceType==TraceType.SUDUN_COLLECT) {
                PlayerLauncher.getInstance().uploadTraceSudunInfo(limesJson);
            }
            else {
                PlayerLauncher.getInstance().uploadTraceBehaviorInfo(limesJson);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Each listed key present in the bundle is removed. Example: "config,token" removes both keys,
     * and empty entries from a doubled comma are skipped.
     */
    public void filterKeyWhiteList(Bundle bundle) {
        if (!TextUtils.isEmpty(mWhiteListKeys)) {
            String[] whiteListKeys = mWhiteListKeys.split(",");
            for (String key : whiteListKeys) {
                if (!TextUtils.isEmpty(key) && bundle.containsKey(key)) {
                    synchronized (bundle) {
                        bundle.remove(key);
                    }
                }
            }
        }
    }

    public void markTraceData(TraceType traceType, Bundle bundle) {
        // Never throttled: ignoreUploadTime is true, so the 2000 ms argument has no effect, though
        // the upload time is still stamped.
        markTrace(true, traceType, bundle, 2 * 1000L);
    }

    /**
     * Example: a first API_REQ with method "/a" and code 0 differs from null and -1, so it is sent
     * at once and both values are stored; a next call with "/b" and code 0 matches the stored code
     * and falls through to the throttled path.
     */
    public void markTraceDataDelay(TraceType traceType, Bundle bundle, long delayTime) {
        // Zero stands for the 2000 ms default.
        if (delayTime == 0L) {
            delayTime = 2 * 1000L;
        }

        if (traceType == TraceType.API_REQ) {
            String url = bundle.getString("method", "");
            int errCode = bundle.getInt("code", 0);
            if (!TextUtils.isEmpty(url) && !url.equals(mLastUrl) && errCode != mLastApiRespErrCode) {
                markTraceData(traceType, bundle);
                mLastUrl = url;
                mLastApiRespErrCode = errCode;
                return;
            }
        }
        // SUDUN_COLLECT skips the throttle whatever delayTime is.
        if (traceType==TraceType.SUDUN_COLLECT) {
            Log.info(TAG, "BobElk --------- behavior SUDUN_COLLECT markTraceData ----------");
            markTraceData(traceType, bundle);
        } else {
            Log.info(TAG, "BobElk --------- behavior markTraceDataDelay ----------");
            markTrace(false, traceType, bundle, delayTime);
        }
    }

    /**
     * JSONObject.putOpt skips null values, so a null argument leaves its key out of the string
     * instead of writing null.
     */
    public static String makeApiRespInfo(String url, String headers, String body) {
        JSONObject bodyJson = new JSONObject();
        try {
            bodyJson.putOpt("url", url);
            bodyJson.putOpt("headers", headers);
            bodyJson.putOpt("body", body);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bodyJson.toString();
    }

    public static String makeApiRespInfo(HttpResponse response) {
        JSONObject obj = new JSONObject();
        try {
            obj.putOpt("url", response.getUrl());
            obj.putOpt("headers", response.getHeaders());
            obj.putOpt("body", response.getBodyByteString());

            // The method and request body fields appear only when the response carries its
            // request.
            HttpRequest request = response.getRequest();
            if (request != null) {
                obj.putOpt("method", request.getMethod());
                obj.putOpt("req_body", request.getBodyByteString());
                obj.putOpt("req_len", request.getContentLength());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }
}
