/*
 * Runs the speed-shield check for the box. check requires memberId and signKey in the bundle, then
 * calls isHasBoxFingerprint. That method compares a fingerprint stored in a system property with
 * one generated natively from the tenant id and device uid, and returns a {code, message} JSON
 * string. Only a match (code 5020000) leads to HttpApiDispatch.reqSpeedShieldCheck. Every other
 * outcome is reported at once through the listener's onError. getTopCpuUsageProcesses stands
 * apart: it samples top and reports the busiest processes as JSON.
 */
package com.zallevan.client.speedshield;

import android.os.Bundle;
import android.text.TextUtils;

import com.zallevan.client.api.CloudAppRequestHelper;
import com.zallevan.client.api.IRequestListener;
import com.zallevan.client.api.dispatch.HttpApiDispatch;
import com.zallevan.client.trace.ElkOtherTracer;
import com.zallevan.client.utils.CloudBoxidUtils;
import com.zallevan.client.utils.Utils;
import com.cylara.acsdk.adapter.JniNative;
import com.cylara.utils.AppContext;
import com.cylara.utils.DeviceHelper;
import com.cylara.utils.Log;
import com.cylara.utils.Shell;
import com.cylara.utils.Tools;
import com.sq.sdk.cloudgame.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class SpeedshieldManager {

    private static final String TAG = "SpeedshieldManager";

    private static final String DEFINE_BOX_FINGERPRINT_PROPERTIES = "sys.user.fingerprint";
    private static final String DEFINE_BOX_TENANT_ID_PROPERTIES = "sys.user.tenantId";

    /**
     * The instance is created when InnerClass is first initialized, which this call triggers. The
     * JVM's class-initialization guarantee makes that creation happen once.
     */
    public static SpeedshieldManager getInstance() {
        return SpeedshieldManager.InnerClass.sInstance;
    }

    /**
     * Lazily initialized singleton holder
     */
    public static final class InnerClass {
        private static final SpeedshieldManager sInstance = new SpeedshieldManager();

        private InnerClass() {
        }
    }

    private SpeedshieldManager() {
    }

    /**
     * Reports the top processes by cpu usage and whether streaming is running
     */
    public static String getTopCpuUsageProcesses() {
        // A failed shell run still yields a result: {"isStreaming":false,"processesInfo":"[]"}
        // when nothing was collected.
        List<String> processList = new ArrayList<>();
        boolean isStreaming = false;

        try {
            Shell shell = new Shell();
            // -o selects the columns, -s 2 sorts by the second column, -m 10 limits the number of processes,
            // -n 1 runs a single iteration, -b runs in batch mode
            shell.exec("top -o USER,%CPU,CMDLINE -s 2 -m 10 -n 1 -b -q"); // -q quiet mode
            String outputMessage = shell.stdout();

            // Each output line is split on runs of whitespace. Lines with fewer than three tokens,
            // such as blank ones, are skipped.
            for (String line : outputMessage.split("\n")) {
                String[] currentProcessInfo = line.split("\\s+");
                if (currentProcessInfo.length >= 3) {
                    // a process run by the MediaCodec user means streaming is active
                    String user = currentProcessInfo[0];
                    String cpu = currentProcessInfo[1];
                    if ("USER".equals(user) && "%CPU".equals(cpu)) {
                        // the column labels, where top prints them
                        continue;
                    }

                    // Only the first token of the command line is kept. For "root 12.5
                    // /system/bin/foo -x", cmdline is "/system/bin/foo" and the argument is
                    // dropped.
                    String cmdLine = currentProcessInfo[2];
                    if (user.equalsIgnoreCase("MediaCodec")) {
                        isStreaming = true;
                    }
                    processList.add(String.format("{\"user\":\"%s\",\"cpu\":\"%s\",\"cmdline\":\"%s\"}", user, cpu, cmdLine));
                }
            }
        } catch (Exception e) {
            // Entries and the isStreaming flag gathered before the exception are still reported
            // below.
            e.printStackTrace();
        }

        // join the collected entries into a JSON array string
        StringBuilder result = new StringBuilder("[");
        // Commas go between entries only, so one entry gives "[e]" and none gives "[]".
        for (int i = 0; i < processList.size(); i++) {
            result.append(processList.get(i));
            if (i < processList.size() - 1) {
                result.append(",");
            }
        }
        result.append("]");

        JSONObject responseJSON = new JSONObject();
        try {
            responseJSON.put("isStreaming", isStreaming);
            // The list is stored as a string, not a JSONArray, so it appears in the output as one
            // quoted, escaped value.
            responseJSON.put("processesInfo", result.toString());
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }

        Log.info(TAG, "getTopCpuUsageProcesses: " + responseJSON.toString());

        return responseJSON.toString();
    }

    /**
     * Returns a JSON string whose code is 5020000 with the fingerprint as message on a match. A
     * missing property gives 5021312, a mismatch 5021313 and any exception 5021315, each with the
     * same failure text.
     */
    private static String isHasBoxFingerprint(Bundle bundle) {
        int code;
        String message;
        String boxEncryptedFingerprintAndTenantId;
        String boxEncryptedFingerprint;

        JSONObject responseJSON = new JSONObject();
        // Works on a copy, so the keys added here go only to the tracer and never back into the
        // caller's bundle.
        Bundle requestBundle = new Bundle(bundle);
        try {
            boxEncryptedFingerprint = Tools.getprop(DEFINE_BOX_FINGERPRINT_PROPERTIES, "");
            String boxTenantId = Tools.getprop(DEFINE_BOX_TENANT_ID_PROPERTIES, "");
            // The traced value joins both properties with ", ". Fingerprint "f" and tenant "t"
            // give "f, t".
            boxEncryptedFingerprintAndTenantId = boxEncryptedFingerprint + ", " + boxTenantId;
            requestBundle.putString("boxEncryptedFingerprint", boxEncryptedFingerprintAndTenantId);
            Log.info(TAG, "speedShieldCheck isHasBoxFingerprint: boxEncryptedFingerprint = " + boxEncryptedFingerprint);

            // Check the box hardware fingerprint
            if (TextUtils.isEmpty(boxEncryptedFingerprint)) {
                code = 5021312;
                message = AppContext.get().getResources().getString(R.string.streamsdk_dialog_msg_find_finger_failed);
            } else {
                CloudBoxidUtils.build();
                String boxDeviceId = DeviceHelper.getUid();
                Log.info(TAG, "speedShieldCheck isHasBoxFingerprint: boxDeviceId = " + boxDeviceId);
                requestBundle.putString("deviceId", boxDeviceId);

                // The native fingerprint takes the tenant id from the box property, not memberId
                // from the request bundle.
                String sdkEncryptedFingerprint = JniNative.genfp(boxTenantId, boxDeviceId);
                requestBundle.putString("sdkEncryptedFingerprint", sdkEncryptedFingerprint);
                Log.info(TAG, "speedShieldCheck isHasBoxFingerprint: sdkEncryptedFingerprint = " + sdkEncryptedFingerprint);

                boolean hasBoxFingerprint;
                // Match final encrypted hardware fingerprint
                hasBoxFingerprint = boxEncryptedFingerprint.equals(sdkEncryptedFingerprint);
                if (hasBoxFingerprint) {
                    Log.info(TAG, "speedShieldCheck isHasBoxFingerprint: true");
                    code = 5020000;
                    message = sdkEncryptedFingerprint;
                } else {
                    code = 5021313;
                    message = AppContext.get().getResources().getString(R.string.streamsdk_dialog_msg_find_finger_failed);
                }
            }
        } catch (Exception e) {
            Log.error(TAG, "speedShieldCheck isHasBoxFingerprint: exception " + e.getMessage());
            code = 5021315;
            message = AppContext.get().getResources().getString(R.string.streamsdk_dialog_msg_find_finger_failed);
        }

        try {
            responseJSON.put("code", code);
            responseJSON.put("message", message);
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
        // Every path reaches this call, so the tracer gets one event per call with the final code
        // and message.
        ElkOtherTracer.getInstance().markTracer(requestBundle, "HasBoxFingerprint", code, message);

        Log.info(TAG, "speedShieldCheck isHasBoxFingerprint " + responseJSON.toString());

        return responseJSON.toString();
    }

    /**
     * Speed shield check
     */
    public boolean check(final Bundle bundle, final IRequestListener requestListener) {
        String message;
        final JSONObject responseJSON = new JSONObject();
        try {
            int code;

            // responseJSON is filled with 5021315 first, so the catch block below reports that
            // code if anything throws before the code and message are set again.
            String paramLossMessage = AppContext.get().getResources().getString(R.string.streamsdk_dialog_msg_speedshield_api_check_failed);

            message = Utils.escapeString(Integer.toString(5021315), paramLossMessage);
            responseJSON.put("code", 5021315);
            responseJSON.put("message", Utils.escapeString(String.valueOf(5021315), message));

            // A null bundle makes the first group true and short-circuits, so
            // bundle.getString("signKey") is never called on null.
            if ((bundle == null || !bundle.containsKey("memberId") ||
                    TextUtils.isEmpty(bundle.getString("memberId"))) || TextUtils.isEmpty(bundle.getString("signKey"))) {
                // required parameter is null
                code = 5021312;
                message = Utils.escapeString(String.valueOf(5021312), AppContext.get().getResources().getString(R.string.streamsdk_dialog_msg_params_loss));
                Log.info(TAG, "speedShieldCheck tenantId is null ");
            } else {

                    Log.info(TAG, "speedShieldCheck tenantId : " + bundle.getString("memberId"));
                    // Identify the box service fingerprint
                    String hasBoxFingerprintResult = isHasBoxFingerprint(bundle);
                    JSONObject hasBoxFingerprintJSON = new JSONObject(hasBoxFingerprintResult);
                    // The message from a match is the generated fingerprint, which is passed on as
                    // the second argument of the dispatch call.
                    code = hasBoxFingerprintJSON.optInt("code");
                    message = hasBoxFingerprintJSON.optString("message");
                    if (code == 5020000) {
                        // This return skips the error report below, and the outcome arrives later
                        // through these callbacks.
                        return HttpApiDispatch.reqSpeedShieldCheck(bundle, message, new IRequestListener() {
                            @Override
                            public void onProgress(String key, float progress) {
                                CloudAppRequestHelper.sendRequest(this, key, progress);
                            }

                            @Override
                            public void onSuccess(String speedShieldCheckResult) {

                                if (null != requestListener) {
                                    try {
                                        // The callbacks reuse responseJSON, so the code and
                                        // message written here replace the preset 5021315 values.
                                        responseJSON.put("code", 5020000);
                                        responseJSON.put("message", speedShieldCheckResult);
                                        requestListener.onSuccess(responseJSON.toString());
                                    } catch (JSONException jsonException) {
                                        jsonException.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onError(String errorMessage) {
                                if (null != requestListener) {
                                    try {
                                        // Whatever the server returned is dropped and replaced by
                                        // the fixed code 5021314 and a generic message.
                                        responseJSON.put("code", 5021314);
                                        responseJSON.put("message", Utils.escapeString(String.valueOf(5021314), AppContext.get().getResources().getString(R.string.streamsdk_dialog_msg_speedshield_api_check_failed)));
                                        requestListener.onError(responseJSON.toString());
                                    } catch (JSONException jsonException) {
                                        jsonException.printStackTrace();
                                    }
                                }
                            }
                        });
                    }
            }

            // Reached on missing parameters (5021312) or on any fingerprint result other than
            // 5020000. The outcome is reported as an error and false is returned.
            responseJSON.put("code", code);
            responseJSON.put("message", Utils.escapeString(String.valueOf(code), message));
            if (null != requestListener) {
                requestListener.onError(responseJSON.toString());
            }
        } catch (Exception e) {
            Log.info(TAG, "speedShieldCheck isHasBoxFingerprint failed " + e.getMessage());
            if (null != requestListener) {
                // This sends whatever responseJSON holds when the exception occurred, which is
                // usually the preset 5021315.
                requestListener.onError(responseJSON.toString());
            }
        }
        return false;
    }

}
