/*
 * Uploads a file to object storage in two steps. First it asks an info service for a signed upload
 * URL plus the headers that URL needs, then it PUTs the file there through OkHttp. Each step is
 * tried up to three times, with a one-second pause after an unsuccessful answer. A shared client
 * with 6-second timeouts is used, with redirects, retries and caching turned off, so each attempt
 * is exactly one request.
 */
package com.cylara.acsdk.perflog;

import android.text.TextUtils;

import com.cylara.acsdk.adapter.IPlayerEx;
import com.cylara.https.IHttpClient;
import com.cylara.utils.Log;
import com.cylara.utils.Tools;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public final class OBSHelper {
    public static final String TAG = "OBSHelper";

    /**
     * The 6000 ms value applies separately to the connect, read and write timeouts.
     */
    public static final OkHttpClient OKHTTP_CLIENT = genClient(6000);

    private static OkHttpClient genClient(int timeoutMS) {
        return new OkHttpClient.Builder()
                .connectTimeout(timeoutMS, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMS, TimeUnit.MILLISECONDS)
                .writeTimeout(timeoutMS, TimeUnit.MILLISECONDS)
                .followRedirects(false)
                .retryOnConnectionFailure(false)
                .cache(null).build();
    }

    private static JSONObject queryObsInfo(String obsInfoUrl, String accessToken,
                                           String objectPath) throws JSONException {
        // headers
        Map<String, String> headers = new HashMap<>();
        headers.put("ACCESS_TOKEN", accessToken);
        headers.put("os", "android");

        Map<String, String> obj = new HashMap<>();
        obj.put("objectPath", objectPath);

        String boxId = IPlayerEx.boxid();
        // Without a box id, each query sends a fresh random six-character phone_id and no
        // deviceId.
        if (TextUtils.isEmpty(boxId)) {
            headers.put("phone_id", Tools.randomString(6));
        } else {
            obj.put("deviceId", boxId);
            headers.put("phone_id", boxId);
        }

        IHttpClient response = IHttpClient.get(obsInfoUrl, headers, obj);
        // A non-OK answer yields null, which upload treats as a failed attempt; a body that is not
        // JSON throws JSONException.
        return response.isOk() ? new JSONObject(response.rspContent) : null;
    }

    private static JSONObject submitFile(JSONObject obsInfo, File file)
            throws IOException, JSONException {
        Request.Builder builder = new Request.Builder();
        builder.url(obsInfo.getString("signedUrl"));

        JSONObject headers = obsInfo.getJSONObject("headers");
        Iterator<String> it = headers.keys();
        while (it.hasNext()) {
            String key = it.next();
            // Every key of the returned headers object is copied onto the PUT; header() replaces
            // any earlier value with the same name.
            builder.header(key, headers.getString(key));
        }

        // The body is streamed from the file and labelled text/plain whatever the file holds.
        Request request = builder.put(
                RequestBody.create(MediaType.parse("text/plain"), file)
        ).build();

        Response response = OKHTTP_CLIENT.newCall(request).execute();
        // The response is closed in the finally block even when parsing throws. The result is the
        // parsed body with the status added as rspCode, or just rspCode when the body is empty.
        try {
            if (null != response.body()) {
                String resp = response.body().string();
                if (!TextUtils.isEmpty(resp))
                    return new JSONObject(resp).put("rspCode", response.code());
            }
            return new JSONObject().put("rspCode", response.code());
        } finally {
            response.close();
        }
    }

    /**
     * Upload to OBS
     */
    public static boolean upload(String obsInfoUrl, String accessToken,
                                 String objectPath, File file) {
        JSONObject obsInfo = null;
        // Counts down from 3, so the body runs with i at 2, 1 and 0. An exception skips the sleep,
        // and the next attempt starts at once.
        for (int i = 3; i-- > 0; ) {
            try {
                obsInfo = queryObsInfo(obsInfoUrl, accessToken, objectPath);
                if (null != obsInfo) {
                    obsInfo = obsInfo.getJSONObject("data");
                    break;
                }
                Thread.sleep(1000);
            } catch (Exception e) {
                Log.error(TAG, e.toString());
                e.printStackTrace();
            }
        }

        // If no attempt produced a signedUrl and headers, nothing is uploaded and false is
        // returned.
        if (validObsInfo(obsInfo)) {
            for (int i = 3; i-- > 0; ) {
                try {
                    JSONObject resp = submitFile(obsInfo, file);
                    // Only a status of exactly 200 counts as success; 201 or 204 would be retried.
                    if (null != resp && 200 == resp.getInt("rspCode"))
                        return true;
                    Thread.sleep(1000);
                } catch (Exception e) {
                    Log.error(TAG, e.toString());
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    private static boolean validObsInfo(JSONObject obsInfo) {
        return null != obsInfo && obsInfo.has("signedUrl") && obsInfo.has("headers");
    }
}
