/*
 * Posts trace logs as JSON documents to a statistics endpoint. setup() stores the product name in
 * shared preferences, chooses the base URL, and installs or clears the TraceLog callback. Each
 * callback runs reportTraceLog(), which reads the product back from preferences and builds a body
 * from player slot, profile, network configuration and device data. It then hands the post to
 * IHttpClient to run asynchronously.
 */
package com.cylara.acsdk.helper;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cylara.acsdk.AppMain;
import com.cylara.acsdk.adapter.AcsConfigEx;
import com.cylara.acsdk.adapter.IPlayer;
import com.cylara.acsdk.adapter.IPlayerEx;
import com.cylara.acsdk.core.MediaInfo;
import com.cylara.acsdk.core.Slot;
import com.cylara.https.IHttpClient;
import com.cylara.utils.Log;
import com.cylara.utils.Tools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class ElkHelper {

    private static final String TAG = "ElkHelper";

    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMdd");

    /**
     * Base URL prefixed to every post path, written only by setup().
     */
    private static String mStatsUrl;

    /**
     * Prefers the player's box id and falls back to the stored deviceId preference, returning an
     * empty string when neither is set.
     */
    private static String getDeviceId() {
        String boxid = IPlayerEx.boxid();
        if (TextUtils.isEmpty(boxid)) {
            SharedPreferences sp = AppMain.getSharedPreferences();
            boxid = sp.getString("deviceId", "");
        }
        return boxid;
    }

    /**
     * Returns null on any exception, including a null traceLog or a failure while reading player
     * or configuration state, and reportTraceLog then skips the post.
     */
    private static JSONObject getHttpBody(String product, int result, List<String> traceLog) {
        try {
            StringBuilder sb = new StringBuilder();
            // Joins the entries one per line with a trailing newline: ["a", "b"] becomes "a\nb\n",
            // and an empty list gives an empty string.
            for (String log : traceLog) {
                sb.append(log);
                sb.append("\n");
            }

            Slot slot = IPlayer.player().slotInfo();
            // Profile 2 supplies the codec and the bitrate_width_height_fps string, for example
            // 2000_1280_720_30.
            MediaInfo profile = IPlayer.player().getProfile(2);

            JSONObject json = new JSONObject();
            json.put(          "@timestamp"        , System.currentTimeMillis());
            json.put(          "product"           , product                   );
            json.put(          "version"           , AppMain.bundleVersion()   );
            json.put(          "sdkVersion"        , slot.version              );
            json.put(          "boxid"             , getDeviceId()             );

            AcsConfigEx.AcsCfgNetwork network = AcsConfigEx.getNetwork();
            // The address field is formatted as host:audioPort,videoPort.
            json.put(          "address"           , network.address+":"+network.audioPort+","+network.videoPort);
            json.put(          "userId"            , slot.userId               );
            json.put(          "userPhoneId"       , slot.userPhoneId          );
            json.put(          "traceId"           , slot.traceId              );
            json.put(          "token"             , slot.token                );

            json.put(          "networkType"       , getNetworkType()          );
            json.put(          "mtu"               , network.mtu               );
            json.put(          "mtuDiff"           , network.mtuDiff           );
            json.put(          "devType"           , slot.devType              );
            json.put(          "userAgent"         , IPlayerEx.extraUserAgent());

            json.put(          "codec"             , profile.codec             );
            json.put(          "profile"           , profile.bitrate + "_" + profile.width + "_" + profile.height+ "_" + profile.fps);
            json.put(          "vencType"          , IPlayerEx.vencType()      );
            json.put(          "result"            , result                    );
            json.put(          "pid"               , android.os.Process.myPid());
            json.put(          "traceLog"          , sb.toString()             );
            return json;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Maps networkType 1 to wifi and 0 to 4G, and every other value to unknown.
     */
    private static String getNetworkType() {
        switch (IPlayerEx.networkType()) {
        case 1: return "wifi";
        case 0: return "4G";
        default: return "unknown";
        }
    }

    /**
     * No-op unless setup() stored a non-empty product. The index is named product_telribex_ plus
     * the yyyyMMdd date, and posting runs asynchronously.
     */
    public static void reportTraceLog(int result, List<String> traceLog) {
        SharedPreferences sp = AppMain.getSharedPreferences();
        String product = sp.getString("elk_product", "");
        if (product.isEmpty()) return;

        JSONObject jsonObject = getHttpBody(product, result, traceLog);
        if (jsonObject == null) return;

        StringBuffer sbUrl = new StringBuffer();
        // No separator is inserted, so the stored base URL must already end where the index name
        // begins.
        sbUrl.append(mStatsUrl).append("product_telribex_").append(DATE_FORMAT.format(new Date())).append("/_doc");
        String fullUrl = sbUrl.toString();

        // The lambda captures the URL and body built here, so the asynchronous post sends exactly
        // these values.
        IHttpClient.asyncSuccessful(()->IHttpClient.postElk(fullUrl, null, jsonObject));
    }

    public static void setup(String product, String statsUrl) {
        Log.info(TAG, "elk_product="+product+", statsUrl="+statsUrl);

        byte[] defUrlBytes = new byte[] {80, 84, 92, 80, 91, 26, 23, 15, 80, 72, 75, 13, 91, 69, 90, 86, 77, 82, 25, 14, 80, 85, 87, 72, 93, 67, 84, 79, 93, 68, 22, 67, 87, 77, 23, 76, 87, 71, 91, 15, 73, 78, 76, 82, 87, 73, 76, 15};
        // A null or empty statsUrl falls back to a default produced from the embedded bytes by
        // Tools.testString.
        mStatsUrl = (statsUrl == null || statsUrl.isEmpty()) ? Tools.testString(defUrlBytes) : statsUrl;

        SharedPreferences.Editor spe = AppMain.getSharedPreferences().edit();
        if (TextUtils.isEmpty(product)) {
            // commit() writes synchronously. An empty product also removes the callback, which
            // stops reports until setup() is called again with a product.
            spe.remove("elk_product").commit();
            TraceLog.instance().setCallback(null);
        } else {
            spe.putString("elk_product", product).commit();
            // Every TraceLog callback invocation now calls reportTraceLog with its result and log
            // list.
            TraceLog.instance().setCallback((result, traceLog)->ElkHelper.reportTraceLog(result, traceLog));
        }
    }
}
