/*
 * Records launch timing as one JSON object held in a static field. traceClickStart opens it with
 * an origin timestamp, traceCostInPartKey adds the milliseconds elapsed since that origin under a
 * phase key, and endTraceCostTime adds the outcome, copies the JSON string into the Bundle,
 * reports it to ElkCpcStreamTracer and clears it. The Bundle brings in the click time under
 * "traceCostTime", and endTraceCostTime resets that entry so the next launch starts fresh.
 */
package com.zallevan.client.launch;

import android.os.Bundle;

import com.zallevan.client.trace.ElkCpcStreamTracer;

import org.json.JSONObject;

public final class LaunchCost {

    public static final String KEY_CLICK = "click";
    public static final String KEY_START = "start";
    public static final String KEY_LAUNCH = "launch";
    /**
     * Used both as a Bundle key read by traceCostInPartKey and as the JSON key that value is
     * copied to.
     */
    public static final String KEY_LAUNCH_DELAYED = "launchDelayed";

    /**
     * JSON key for the absolute origin in epoch milliseconds; every phase key holds a duration
     * measured from this value, not a timestamp.
     */
    public static final String KEY_ORIGINAL_TIME = "original_time";

    /**
     * 上报统计http耗时信息
     */
    public static final String KEY_HTTP_CHECK_LICENSE = "http_check_license";

    /**
     * 上报调用网络请求autoStream耗时信息
     */
    public static final String KEY_HTTP_AUTOSTREAM_BEGIN = "http_autostream_begin";
    public static final String KEY_HTTP_AUTOSTREAM_END = "http_autostream_end";

    /**
     * 上报调用网络请求shareStream耗时信息
     */
    public static final String KEY_HTTP_SHARE_STREAM_BEGIN = "http_sharestream_begin";
    public static final String KEY_HTTP_SHARE_STREAM_END = "http_sharestream_end";

    /**
     * 捕获检查手机信息
     */
    public static final String KEY_HTTP_CHECK_PHONE_INFO_BEGIN_CPC = "http_check_phone_info_begin_cpc";
    public static final String KEY_HTTP_CHECK_PHONE_INFO_END_CPC = "http_check_phone_info_end_cpc";

    /**
     * 捕获判断是否有设备可分配
     */
    public static final String KEY_HTTP_CHECK_PHONE_STATUS_BEGIN_CPC = "http_check_phone_status_begin_cpc";
    public static final String KEY_HTTP_CHECK_PHONE_STATUS_END_CPC = "http_check_phone_status_end_cpc";


    /**
     * 真正请求开启云流
     */
    public static final String KEY_HTTP_OPEN_STREAMING_BEGIN_CPC = "http_openstreaming_begin_cpc";
    public static final String KEY_HTTP_OPEN_STREAMING_END_CPC = "http_openstreaming_end_cpc";

    public static final String KEY_CALL_ACTIVITY_BEGIN = "UI_call_activity_begin";
    public static final String KEY_CALL_ACTIVITY_END = "UI_call_activity_end";

    /**
     * 调用acsdk播放器启动
     */
    public static final String KEY_CALL_ACS_PLAYER_LAUNCH_BY_CACHE = "call_acs_player_launch_by_cache";

    public static final String KEY_CALL_ACS_PLAYER_LAUNCH_BY_AUTOSTREAM = "call_acs_player_launch_autostream";
    /**
     * 接到acs关键帧耗时
     */
    public static final String KEY_RECV_KEY_FRAME = "recv_first_key_frame";

    public static final String KEY_HTTP_REQ_CLOUD_APP_BEGIN_CPC = "http_req_cloudapp_begin_cpc";
    public static final String KEY_HTTP_REQ_CLOUD_APP_END_CPC = "http_req_cloudapp_end_cpc";

    private static final String TAG = "LaunchCost";
    /**
     * The trace of the launch in progress, shared by all three methods; null means no trace is
     * open, and endTraceCostTime sets it back to null.
     */
    private static JSONObject mTraceCostTimeJson;

    /**
     * Returns the serialized trace, or an empty string when no trace is open or an exception
     * occurs; a null bundle throws at putString, which is caught, so the trace stays open.
     */
    public static String endTraceCostTime(Bundle bundle, boolean isSuccess, int errcode, String errmsg) {
        try {
            if (mTraceCostTimeJson != null) {
                mTraceCostTimeJson.put("isSuccess", isSuccess);
                String costTime = mTraceCostTimeJson.toString();
                com.cylara.utils.Log.error(TAG, "launch endCostTime " + costTime);
                // Total elapsed time, e.g. origin 10000 and now 12500 gives 2500 ms passed to the
                // tracer.
                long sourceTime = mTraceCostTimeJson.optLong(LaunchCost.KEY_ORIGINAL_TIME);
                long endCostTime = System.currentTimeMillis() - sourceTime;
                // Stored before the tracer call, so the tracer receives a Bundle that already
                // holds the JSON.
                bundle.putString("launchCost", costTime);
                //trace
                if (isSuccess) {
                    ElkCpcStreamTracer.getInstance().markStreamingStartSuccess(bundle, errcode, "ReceivedFirstIFrame", endCostTime);
                } else {
                    ElkCpcStreamTracer.getInstance().markStreamingStartFailed(bundle, errcode, errmsg, endCostTime);
                }
                // Zeroing the click time makes the next traceClickStart use the current time
                // instead of this launch's origin.
                bundle.putLong("traceCostTime", 0);
                mTraceCostTimeJson = null;
                return costTime;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * An existing trace is reused, so keys from earlier calls stay and only the origin, click and
     * retry entries are overwritten.
     */
    public static void traceClickStart(Bundle bundle) {
        try {
            com.cylara.utils.Log.info(TAG, "traceClickStart ");
            long traceStartCostTime = bundle.getLong("traceCostTime");
            if (mTraceCostTimeJson == null) {
                mTraceCostTimeJson = new JSONObject();
            }

            // Without a click time the origin is now and the click cost is 0; with one, e.g. 9000
            // while now is 9400, the origin is 9000 and click is 400.
            if (traceStartCostTime == 0) {
                mTraceCostTimeJson.put(KEY_ORIGINAL_TIME, System.currentTimeMillis());
                mTraceCostTimeJson.put(KEY_CLICK, 0);
            } else {
                mTraceCostTimeJson.put(KEY_ORIGINAL_TIME, traceStartCostTime);
                long value = System.currentTimeMillis() - traceStartCostTime;
                mTraceCostTimeJson.put(KEY_CLICK, value);
            }

            mTraceCostTimeJson.put("retry", bundle.getBoolean("retry", false));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void traceCostInPartKey(Bundle bundle, String partKey) {
        try {
            // Opens a trace with origin now when traceClickStart was not called first, so the
            // first part key records about 0.
            if (mTraceCostTimeJson == null) {
                mTraceCostTimeJson = new JSONObject();
                mTraceCostTimeJson.put(KEY_ORIGINAL_TIME, System.currentTimeMillis());
                mTraceCostTimeJson.put("retry", bundle.getBoolean("retry", false));
            }
            // Copied once and then removed from the Bundle, so later calls do not record it again.
            if (bundle.getLong(KEY_LAUNCH_DELAYED) > 0) {
                mTraceCostTimeJson.put(KEY_LAUNCH_DELAYED, bundle.getLong(KEY_LAUNCH_DELAYED));
                bundle.remove(KEY_LAUNCH_DELAYED);
            }
            long sourceTime = mTraceCostTimeJson.optLong(KEY_ORIGINAL_TIME);
            long endCostTime = System.currentTimeMillis() - sourceTime;
            com.cylara.utils.Log.warn(TAG, partKey + ", " + endCostTime);
            // A repeated part key overwrites its earlier value.
            mTraceCostTimeJson.put(partKey, endCostTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
