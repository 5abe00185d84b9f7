/*
 * Builds, signs and sends the HTTP calls of a cloud streaming client session, and turns their JSON
 * replies into values or AcsPlayerException. Most calls start from getHttpRequest or
 * getPoolHttpRequest, which resolve a host from the static environment, the project id and string
 * resources. Parameters come from the shared mBundle, headers from buildHeader, and the body from
 * buildParams, which adds a timestamp and an MD5 sign. The start path runs start, then joinQueue
 * or autoStream, then getAsyncAutoStreamResult and parseStreamingResult; that last step polls
 * getBackupSate, calls openStreaming and fills mBundle through assembleStreamBundle. mEnv,
 * mProjectId and mMemberId are static and shared by all instances, while mBundle holds one
 * instance's session state.
 */
package com.zallevan.client.request;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;

import androidx.core.content.ContextCompat;

import com.zallevan.client.api.CloudAppClient;
import com.zallevan.client.request.cpc.HttpConfig;
import com.zallevan.client.config.LanguageConfig;
import com.zallevan.client.exception.AcsPlayerException;
import com.zallevan.client.launch.PortsHelper;
import com.zallevan.client.player.CloudAppClientInternal;
import com.zallevan.client.player.ConfigHelp;
import com.zallevan.client.queue.AcsQueue;
import com.zallevan.client.trace.ElkConstants;
import com.zallevan.client.trace.ElkCpcStreamTracer;
import com.zallevan.client.trace.ElkOtherTracer;
import com.zallevan.client.utils.DomainChecker;
import com.zallevan.client.utils.Signer;
import com.zallevan.client.utils.SpUtils;
import com.zallevan.client.utils.Utils;
import com.cylara.acsdk.AppMain;
import com.cylara.acsdk.adapter.AcsConfigEx;
import com.cylara.acsdk.adapter.IPlayer;
import com.cylara.acsdk.core.AcsConfig;
import com.cylara.https.HttpHelper;
import com.cylara.utils.AppContext;
import com.cylara.utils.Crypto;
import com.cylara.utils.DeviceHelper;
import com.cylara.utils.Log;
import com.cylara.utils.Tools;
import com.sq.sdk.cloudgame.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class IRequest {
    private final static String TAG = "IRequest";
    /**
     * When non-empty, getHost puts this between the domain and the application id, so it changes
     * every URL built after it is set. It is static, so every instance shares it.
     */
    public static String mProjectId;
    /**
     * Static member id. assembleStreamBundle writes it into the stream bundle and queryConfigInfo
     * formats it into its URL. setEnv and getMemId fill it with a per-environment default, while
     * assembleStreamBundle and setMemberId replace it with a server value.
     */
    private static String mMemberId;
    /**
     * Selected environment. Its getValue() suffix picks the access_url_, access_app_ and
     * access_app_pool_ string resources. Several methods reset it to SQC when they find it null.
     */
    public static HttpConfig.CloudEnv mEnv = HttpConfig.CloudEnv.SQC;
    /**
     * Per-instance session state. Most requests read tokens, user ids, queue token, location, room
     * session and stream address from here, and several write values back. Callers therefore share
     * one mutable bundle per instance.
     */
    public final Bundle mBundle = new Bundle();
    /**
     * Time in milliseconds of the last autoStream(Context) call. It is only used to log the total
     * cost when parseStreamingResult finishes.
     */
    public long mAutoStreamStart = 0;

    public IRequest() {
    }

    /**
     * Fetches a URL with GET and 5-second timeouts and returns the body with its line breaks
     * removed. Connection and status errors raised by connect or getInputStream propagate as
     * IOException.
     */
    public static String downloadStringFile(String url) throws IOException {
        URL realUrl = new URL(url);
        HttpURLConnection connection = (HttpURLConnection) realUrl.openConnection();
        // 设置超时间为5秒
        connection.setReadTimeout(5 * 1000);
        connection.setConnectTimeout(5 * 1000);
        //设置请求方式
        connection.setRequestMethod("GET");
        connection.connect();
        InputStream inputStream = connection.getInputStream();
        String result = "";
        try {
            // An error while reading the body is printed and leaves result empty, so the caller
            // gets "" instead of an exception.
            result = getResponseBody(inputStream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            connection.disconnect();
        }
        return result;
    }

    /**
     * Reads the access_app_gray string. Unlike the other application-id lookups it does not depend
     * on mEnv, which is only logged.
     */
    public static String getGrayApplicationId(Context context) {
        String applicationId = context.getString(R.string.access_app_gray);
        Log.info(TAG, String.format("getGrayApplicationId env is %s , application id  is %s", mEnv.toString(), applicationId));

        return applicationId;
    }

    /**
     * Looks up the application id in the access_app_<env> string and falls back to
     * access_app_pro_cluster when no resource has that name (id 0). It then builds the full host
     * from that id. For example, an env value of "x" looks up access_app_x.
     */
    public static String getHost(Context context) {
        // A null env is replaced by SQC before getValue() is read.
        if (mEnv == null) {
            mEnv = HttpConfig.CloudEnv.SQC;
        }
        int appResId = Utils.getStringIdByName(context, "access_app_" + mEnv.getValue());

        return getHost(context, context.getString(appResId == 0 ? R.string.access_app_pro_cluster : appResId));
    }

    /**
     * Builds the base URL as domain + applicationId, or domain + projectId + "/" + applicationId
     * when a project id is set. The domain comes from access_url_<env> (or access_url_pro_cluster)
     * and is replaced by DomainChecker's domain when that is non-empty. In server gray-test mode
     * the gray application id is inserted after the host name. Example: domain D, project P and
     * app A give D + "P/A".
     */
    public static String getHost(Context context, String applicationId) {
        if (mEnv == null) {
            mEnv = HttpConfig.CloudEnv.SQC;
        }
        int resId = Utils.getStringIdByName(context, "access_url_" + mEnv.getValue());
        String domain = context.getString(resId == 0 ? R.string.access_url_pro_cluster : resId);
        String availableDomain = DomainChecker.getAvailableDomain(mEnv, domain);
        // An empty result from DomainChecker keeps the resource domain, so a failed availability
        // check never leaves the host without a domain.
        if (TextUtils.isEmpty(availableDomain)) {
            Log.info(TAG, " getAvailableDomain is empty , use default resource domain");
        } else {
            domain = availableDomain;
        }
        // The domain string is joined to the id with no separator added, so the domain resource
        // must carry its own trailing "/".
        String host = domain + applicationId;
        if (!TextUtils.isEmpty(mProjectId)) {
            host = domain + mProjectId + "/" + applicationId;
        }
        // The gray rewrite only applies when CloudAppClient.sServerGrayTest is set and the path
        // contains fastcloud-api/ or fastcloud-pool-api/.
        if (CloudAppClient.sServerGrayTest && (host.contains("fastcloud-api/") || host.contains("fastcloud-pool-api/"))) {
            Log.info(TAG, " sServerGrayTest  ture for gray evn modify host ");
            try {
                // 灰度环境在域名后追加灰度应用 id
                String hostName = new URI(host).getHost();
                host = host.replace(hostName, hostName + "/" + getGrayApplicationId(context));
            } catch (URISyntaxException e) {
                throw new RuntimeException(e);
            }
        }
        Log.info(TAG, String.format("getHost env is %s , host is %s", mEnv.toString(), host));
        return host;
    }

    /**
     * Reads the stream line by line in the platform default charset and joins the lines with no
     * separator, so any newlines in the body are dropped. Each of the three close calls has its
     * own catch, so a failure closing one still lets the others run.
     */
    private static String getResponseBody(InputStream inputStream) throws IOException {
        InputStreamReader isReader = new InputStreamReader(inputStream);
        BufferedReader bufReader = new BufferedReader(isReader);
        String line;
        String result = "";
        while ((line = bufReader.readLine()) != null) {
            result += line;
        }
        try {
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            isReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            bufReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Posts the JSON object as UTF-8 with 20-second timeouts and wraps the outcome as {"code":
     * HTTP status, "data": raw body text}. The finally block always disconnects the connection,
     * whether the exchange succeeds or throws.
     */
    public static JSONObject postJson(String url, JSONObject jsonObject) throws IOException, JSONException {
        URL postUrl = new URL(url);
        HttpURLConnection connection = (HttpURLConnection) postUrl.openConnection();
        connection.setConnectTimeout(20000);
        connection.setReadTimeout(20000);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("Accept", "application/json");
        connection.setRequestProperty("Charset", "UTF-8");

        connection.setDoOutput(true);
        connection.setDoInput(true);

        try {
            // 建立连接
            connection.connect();

            OutputStream outputStream = connection.getOutputStream();
            // The body bytes are written explicitly as UTF-8, matching the Charset header set
            // above.
            outputStream.write(jsonObject.toString().getBytes("UTF-8"));
            outputStream.flush();
            outputStream.close();

            //读取响应
            //读取服务端返回的数据
            int responseCode = connection.getResponseCode();
            Log.info(TAG, "postJson responseCode is " + responseCode);

            InputStream inStream = null;
            try {
                // HttpURLConnection throws from getInputStream for error statuses. That exception
                // is printed and the stream is left null so the fallback below runs.
                inStream = connection.getInputStream();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (inStream == null) {
                // The error stream carries the body of a failed status, so error replies still
                // reach the caller in "data".
                inStream = connection.getErrorStream();
            }
            String result = getResponseBody(inStream);

            // The body is returned as a plain string and is not parsed as JSON here.
            JSONObject jsonRet = new JSONObject();
            jsonRet.putOpt("code", responseCode);
            jsonRet.putOpt("data", result);
            return jsonRet;
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Sends the JSON text as a UTF-8 request body and returns the reply text. Any exception while
     * sending or reading is printed and turns into a null return; only a failure closing the
     * output stream in finally can escape as IOException. The trace upload methods at the end of
     * this class use it with URLs signed by Signer.makeSignUrl.
     */
    public static String postJsonUnSign(JSONObject jsonObject, String url) throws IOException {
        URL postUrl = null;
        HttpURLConnection connection = null;
        OutputStream outputStream = null;
        try {
            jsonObject.toString();
            //建立连接
            postUrl = new URL(url);
            connection = (HttpURLConnection) postUrl.openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Charset", "UTF-8");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            connection.connect();
            outputStream = connection.getOutputStream();
            outputStream.write(jsonObject.toString().getBytes("UTF-8"));
            //读取响应
            InputStream inStream = connection.getInputStream();

            String content = getResponseBody(inStream);
            outputStream.flush();
            outputStream.close();
            connection.disconnect();
            return content;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                outputStream.close();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }

    public static HttpConfig.CloudEnv getEnv() {
        return mEnv;
    }

    /**
     * Only a real change of environment resets mMemberId to that environment's default ("11",
     * "415" or "159"), so a server-assigned id survives repeated calls with the same env. When env
     * differs from the current value it must be non-null, because its getValue() is logged.
     */
    public static void setEnv(HttpConfig.CloudEnv env) {
        if (mEnv != env) {
            android.util.Log.i(TAG, " setEnv = " + env.getValue() + ", update memberId");
            if (env == HttpConfig.CloudEnv.NEWTEST) {
                mMemberId = "11";
            } else if (env == HttpConfig.CloudEnv.YYX) {
                mMemberId = "415";
            } else {
                mMemberId = "159";
            }
        }
        mEnv = env;
    }

    /**
     * Takes effect on the next getHost call; requests that were already built keep their old URL.
     */
    public static void setProjectId(String projectId) {
        mProjectId = projectId;
    }

    /**
     * Subclasses release their own resources here; nothing in this class calls it.
     */
    public abstract void recycle();

    /**
     * Uses the api_get_profile path; see the three-argument form.
     */
    public boolean downloadProfile(Context context, String roomSession) {
        return downloadProfile(context, roomSession, context.getString(R.string.api_get_profile));
    }

    /**
     * Uses the api_last_profile_codec path; see the three-argument form.
     */
    public String getProfileLastCodec(Context context, String roomSession) {
        return getProfileLastCodec(context, roomSession, context.getString(R.string.api_last_profile_codec));
    }

    /**
     * Posts the model and room session and returns data.coding from the reply. It returns null if
     * checkHttpResult throws or if the reply has no data object, because the resulting
     * NullPointerException falls into the same catch. parseStreamingResult uses the value to
     * override the local HEVC decision.
     */
    public String getProfileLastCodec(Context context, String roomSession, String api) {
        HttpHelper.HttpRequest request = getHttpRequest(context, api);
        request.params.put("category", Build.MODEL);
        request.params.put("roomSession", roomSession);
        setPublicParams(request);
        request.headers = buildHeader(mBundle);
        // With USE_CLIENT_TOKEN set, this class's buildParams signs the body with a timestamp and
        // an MD5 over the values, userId, userPhoneId and secret key. Otherwise
        // HttpHelper.buildParams encodes it. The same switch appears before almost every POST
        // below.
        if (CloudAppClientInternal.TelriBexInnerConst.USE_CLIENT_TOKEN) {
            request.body = buildParams(request.params, null).getBytes();
        } else {
            request.body = HttpHelper.buildParams(request.params, null).getBytes();
        }

        // params is cleared only after the body has been built from it, so the body bytes already
        // hold every parameter.
        request.params = null;
        HttpHelper.HttpResult result = HttpHelper.post(request);
        try {
            checkHttpResult(result);
            JSONObject code = new JSONObject(result.rspContent).optJSONObject("data");
            return code.optString("coding");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Sends device details (model, OS string, client type and location). When the reply's
     * data.content is non-empty it writes that content as profile.json under AcsConfig's root path
     * and again in the app's external cache directory. It returns true once both writes have run,
     * and the first write's result is only logged. It returns false for an empty reply, empty
     * content, or any parse or write exception.
     */
    public boolean downloadProfile(Context context, String roomSession, String api) {
        HttpHelper.HttpRequest request = getHttpRequest(context, api);
        request.params.put("roomSession", roomSession);
        request.params.put("category", Build.MODEL);
        // The OS string is "harmony_<version>" when Utils.isHarmonyOS() is true, otherwise
        // "Android_<release>", for example "Android_13".
        request.params.put("osVersion", Utils.isHarmonyOS() ? "harmony_" + Utils.getHarmonyOsVersion() : "Android_" + android.os.Build.VERSION.RELEASE);
        request.params.put("clientDeviceType", "android");
        setLocationParams(context, request);

        // headers
        request.headers = buildHeader(mBundle);

        if (CloudAppClientInternal.TelriBexInnerConst.USE_CLIENT_TOKEN) {
            request.body = buildParams(request.params, null).getBytes();
        } else {
            request.body = HttpHelper.buildParams(request.params, null).getBytes();
        }

        request.params = null;

        HttpHelper.HttpResult result = HttpHelper.post(request);
        Log.info(TAG, "======downloadProfile======" + result.rspContent);
        // No checkHttpResult here. An empty body is the only failure caught before parsing, and a
        // body that is not JSON ends in the catch below.
        if (TextUtils.isEmpty(result.rspContent)) {
            Log.info(TAG, "====== downloadProfile is  null ======");
            return false;
        }

        try {
            JSONObject contentObj = new JSONObject(result.rspContent);
            JSONObject dataObj = contentObj.optJSONObject("data");
            String content = dataObj.optString("content");
            if (TextUtils.isEmpty(content)) {
                Log.info(TAG, "====== downloadProfile  content is  null ======");
                return false;
            }

            boolean write = Utils.writeToFile(content, AcsConfig.getRootpath() + File.separator + "profile.json");
            // getExternalCacheDir() returns null when external storage is unavailable. The
            // resulting exception is caught below, so the method returns false even though the
            // first copy was already written.
            Utils.writeToFile(content, context.getExternalCacheDir().getAbsolutePath() + File.separator + "profile.json");
            Log.info(TAG, "====== downloadProfile write complete======" + content + " write result ==" + write);
            return true;
        } catch (Exception e) {
            Log.info(TAG, "====== downloadProfile Exception ======" + e);
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Downloads path relative to getHost(context, "") with no application id appended. The result
     * is the resolved domain, plus the project id and "/" when one is set.
     */
    public String downloadDefaultI18Config(Context context, String path) throws IOException {
        Log.info(TAG, "=======downloadDefaultI18Config=======" + path);
        return downloadStringFile(getHost(context, "") + path);
    }

    /**
     * Starts at retryCount 0 on the api_get_osb_tmp_url path.
     */
    public String getObsTmpUrl(Context context, String pkg) throws InterruptedException {
        return getObsTmpUrl(context, context.getString(R.string.api_get_osb_tmp_url), pkg, 0);
    }

    /**
     * Posts the package and user phone id and returns the raw reply text. If checkHttpResult
     * fails, it sleeps 300 ms and recurses with retryCount + 1 while retryCount is below 3, so it
     * sends up to four requests. After the last failure the reply is still returned as it is, or
     * "" when empty, instead of being thrown.
     */
    public String getObsTmpUrl(Context context, String api, String pkg, int retryCount) throws InterruptedException {
        Log.info(TAG, "====getObsTmpUrl===" + retryCount);
        HttpHelper.HttpRequest request = getHttpRequest(context, api);
        request.params.put("pkg", pkg);
        request.params.put("userPhoneId", mBundle.getString("userPhoneId"));

        setLocationParams(context, request);

        // headers
        request.headers = buildHeader(mBundle);

        if (CloudAppClientInternal.TelriBexInnerConst.USE_CLIENT_TOKEN) {
            request.body = buildParams(request.params, null).getBytes();
        } else {
            request.body = HttpHelper.buildParams(request.params, null).getBytes();
        }

        request.params = null;

        HttpHelper.HttpResult result = HttpHelper.post(request);
        try {
            checkHttpResult(result);
        } catch (Exception e) {
            e.printStackTrace();
            if (retryCount < 3) {
                Thread.sleep(300);
                // The recursive result is returned directly, so only the reply of the innermost
                // attempt reaches the caller.
                return getObsTmpUrl(context, api, pkg, retryCount + 1);
            }

        }

        Log.info(TAG, "======getObsTmpUrl======" + result.rspContent);
        if (TextUtils.isEmpty(result.rspContent)) {
            Log.info(TAG, "====== getObsTmpUrl is  null ======");
            return "";
        }

        return result.rspContent;
    }

    /**
     * Creates a request for host + api with a timeout of 20000 and an empty, mutable params map.
     * Callers fill that map before building the body.
     */
    public HttpHelper.HttpRequest buildHttpRequest(Context context, String host, String api) {
        HttpHelper.HttpRequest request = new HttpHelper.HttpRequest(host + api, 20000);
        request.params = new HashMap<>();
        return request;
    }

    /**
     * A timeout of 0 is replaced by 5000; any other value is passed through unchanged.
     */
    public HttpHelper.HttpRequest buildHttpRequest(Context context, String host, String api, int timeout) {
        HttpHelper.HttpRequest request = new HttpHelper.HttpRequest(host + api, timeout == 0 ? 5000 : timeout);
        request.params = new HashMap<>();
        return request;
    }

    /**
     * Sends requests to the pool application host when IS_POOL_API or USE_CLIENT_TOKEN is set, and
     * to the environment's default application host otherwise. Both use the 20000 timeout.
     */
    public HttpHelper.HttpRequest getHttpRequest(final Context context, String api) {
        Log.info(TAG, "IS_POOL_API " + CloudAppClientInternal.TelriBexInnerConst.IS_POOL_API + ", USE_CLIENT_TOKEN " + CloudAppClientInternal.TelriBexInnerConst.USE_CLIENT_TOKEN);
        if (CloudAppClientInternal.TelriBexInnerConst.IS_POOL_API || CloudAppClientInternal.TelriBexInnerConst.USE_CLIENT_TOKEN) {
            return getPoolHttpRequest(context, api);
        }

        return buildHttpRequest(context, getHost(context), api);
    }

    /**
     * Adds a "longitude,latitude" parameter rounded to two decimals, so 12.347 and 45.671 become
     * "12.35,45.67". A value already cached in mBundle is reused without a lookup. Otherwise the
     * first provider with a last-known fix is used and its value is cached for later requests.
     * With no permission, no fix, or any exception, the parameter is left out.
     */
    public void setLocationParams(Context context, HttpHelper.HttpRequest request) {
        String location = mBundle.getString("location");
        if (TextUtils.isEmpty(location)) {
            try {
                // Returns early only when both permissions are missing; either one is enough to
                // continue.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        &&
                        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    Log.info(TAG, "not has location permission");
                    return;
                }
                LocationManager locationManager = AppMain.getLocationManager();
                List<String> providers = locationManager.getAllProviders();
                // Providers are tried in getAllProviders order, and the loop stops at the first
                // non-null fix.
                for (String provider : providers) {
                    Location loc = locationManager.getLastKnownLocation(provider);
                    if (loc == null) continue;

                    // Locale.ROOT keeps "." as the decimal separator, so the comma between the two
                    // values stays unambiguous.
                    location = String.format(java.util.Locale.ROOT, "%.2f,%.2f", loc.getLongitude(), loc.getLatitude());
                    mBundle.putString("location", location);
                    request.params.put("location", location);
                    break;
                }

            } catch (Exception e) {
                Log.info(TAG, e.toString());
            }
        } else {
            request.params.put("location", location);
        }
    }

    /**
     * Returns the reply's "data" as a boolean: a JSON boolean or the text "true"/"false". It
     * returns false when data is missing or of another kind, when the body is not JSON, or when
     * result is null, since the NullPointerException is caught. Unlike checkHttpResult it ignores
     * both the HTTP status and the JSON code.
     */
    public boolean checkBoolResult(HttpHelper.HttpResult result) {
        try {
            JSONObject jsonObject = new JSONObject(result.rspContent);
            Log.info(TAG, "========checkBoolResult=========" + jsonObject);
            return jsonObject.optBoolean("data", false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Checks a reply in a fixed order and throws AcsPlayerException at the first failure. A null
     * result or rspCode -1 gives 5021100, HTTP 401 gives 5021002, and any other non-200 status
     * gives 5021101 with the status as origin code. An empty body gives 5021102. A JSON code other
     * than "1" gives the invalid-token code for "-401" and 5021102 otherwise. A missing data field
     * also gives 5021102.
     */
    public void checkHttpResult(HttpHelper.HttpResult result) {
        try {
            if (result == null || -1 == result.rspCode) {
                throw new AcsPlayerException(5021100, Utils.escapeString(String.valueOf(5021100), AppContext.get().getString(R.string.streamsdk_ui_connect_fail)));
            }
            Log.info(TAG, " checkHttpResult statusCode  " + result.rspCode);
            // 401 is tested before the general non-200 branch, so it gets its own code and its own
            // message.
            if (401 == result.rspCode) {
                throw new AcsPlayerException(5021002, Utils.escapeString(String.valueOf(CloudAppClientInternal.TelriBexInnerConst.CLOUD_APP_INN_SERVER_INVALID_TOKEN), AppContext.get().getString(R.string.streamsdk_dialog_invalid_token_401)));
            }
            if (200 != result.rspCode) {
                String error = AppContext.get().getString(R.string.streamsdk_ui_connect_error)
                        + "\n" + AppContext.get().getString(R.string.streamsdk_ui_append_status_code) + result.rspCode;
                // Status 503 keeps code 5021101 but replaces the message with the limiting text.
                if (503 == result.rspCode) {
                    error = AppContext.get().getString(R.string.streamsdk_ui_connect_limiting);
                }
                throw new AcsPlayerException(5021101, Utils.escapeString(String.valueOf(5021101), error), "", String.valueOf(result.rspCode));
            }

            if (TextUtils.isEmpty(result.rspContent)) {
                throw new AcsPlayerException(5021102, AppContext.get().getString(R.string.streamsdk_dialog_empty_content));
            }

            JSONObject jsonObject = new JSONObject(result.rspContent);
            String code = jsonObject.optString("code");
            // The code is compared as text, and optString turns a numeric 1 into "1", so both JSON
            // forms pass.
            boolean isOK = "1".equals(code);
            Log.info(TAG, "checkHttpResult code = " + code);
            if (!isOK) {
                if ("-401".equals(code)) {
                    throw new AcsPlayerException(CloudAppClientInternal.TelriBexInnerConst.CLOUD_APP_INN_SERVER_INVALID_TOKEN, jsonObject.optString("message"), jsonObject.toString(), jsonObject.optString("code"));
                } else {
                    throw new AcsPlayerException(5021102, Utils.escapeString(jsonObject.optString("code"), jsonObject.optString("message") + "\n" + AppContext.get().getString(R.string.streamsdk_ui_append_status_code) + jsonObject.optString("code"), true), jsonObject.toString(), jsonObject.optString("code"));
                }

            }

            Object dataObj = jsonObject.opt("data");
            // Rejects a missing data key and a data value that is the string "null".
            if (dataObj == null || "null".equals(dataObj)) {
                throw new AcsPlayerException(5021102, AppContext.get().getString(R.string.streamsdk_dialog_response_empty_data), jsonObject.toString());
            }
        } catch (Throwable e) {
            // 原样抛出，不做包装
            throw rethrow(e);
        }
    }

    /**
     * Asks by GET whether the queue token is still valid for mBundle's package. The result goes
     * through checkBoolResult, so any failure reads as false.
     */
    public boolean checkQueueToken(Context context, String queueToken) {
        HttpHelper.HttpRequest request = getHttpRequest(context, context.getString(R.string.api_queue_token_check));
        request.params.put("queueToken", queueToken);
        request.params.put("pkg", mBundle.getString("pkgName", ""));
        setLocationParams(context, request);
        request.headers = buildHeader(mBundle);
        HttpHelper.HttpResult result = HttpHelper.get(request);
        return checkBoolResult(result);
    }

    /**
     * Requires a non-empty pkgName in the bundle argument and throws 5021001 otherwise. It sends
     * the package with location, weightScore and bizType by GET, then passes the reply to
     * handleQueueResult with isJoin true. Headers and public params come from mBundle, not from
     * the bundle argument.
     */
    public void joinQueue(Context context, Bundle bundle) throws AcsPlayerException, JSONException {
        final String pkg = bundle.getString("pkgName", "");
        if (TextUtils.isEmpty(pkg)) {
            throw new AcsPlayerException(5021001, context.getString(R.string.streamsdk_dialog_lose_params));
        }
        HttpHelper.HttpRequest request = getHttpRequest(context, context.getString(R.string.api_join_queue));
        request.params.put("pkg", pkg);

        setLocationParams(context, request);
        setPublicParams(request);
        request.headers = buildHeader(mBundle);
        HttpHelper.HttpResult result = HttpHelper.get(request);
        handleQueueResult(context, result, true);
    }

    /**
     * Same request shape as joinQueue against api_queue_get, and passes isJoin false to
     * handleQueueResult.
     */
    public void getQueue(Context context, Bundle bundle) throws AcsPlayerException, JSONException {
        final String pkg = bundle.getString("pkgName", "");
        if (TextUtils.isEmpty(pkg)) {
            throw new AcsPlayerException(5021001, context.getString(R.string.streamsdk_dialog_lose_params));
        }
        HttpHelper.HttpRequest request = getHttpRequest(context, context.getString(R.string.api_queue_get));
        request.params.put("pkg", pkg);

        setLocationParams(context, request);
        setPublicParams(request);
        request.headers = buildHeader(mBundle);
        HttpHelper.HttpResult result = HttpHelper.get(request);
        handleQueueResult(context, result, false);
    }

    /**
     * Fetches the queue list with no params and calls joinQueue only when the reply's "result"
     * array is missing or empty. A non-empty list leaves queue state unchanged.
     */
    public void getQueueList(Context context, Bundle bundle) throws AcsPlayerException, JSONException {
        final String pkg = bundle.getString("pkgName", "");
        if (TextUtils.isEmpty(pkg)) {
            throw new AcsPlayerException(5021001, context.getString(R.string.streamsdk_dialog_lose_params));
        }
        HttpHelper.HttpRequest request = getHttpRequest(context, context.getString(R.string.api_queue_list_get));
        request.headers = buildHeader(mBundle);
        HttpHelper.HttpResult result = HttpHelper.get(request);
        checkHttpResult(result);

        // The list is read from "result", although checkHttpResult has already required a "data"
        // field, so a passing reply must carry both.
        JSONObject jsonObject = new JSONObject(result.rspContent);
        JSONArray queueArray = jsonObject.optJSONArray("result");
        if (queueArray == null || queueArray.length() == 0) {
            joinQueue(context, bundle);
        }
    }

    /**
     * Checks the reply, then stores optimalType and queueToken in mBundle and the token and index
     * in AcsQueue. It starts AcsQueue polling when the index is above 0 and sends the on-turn
     * message otherwise. A missing queueIndex gives -1 and throws 5021102 before any state
     * changes.
     */
    public void handleQueueResult(Context context, HttpHelper.HttpResult result, boolean isJoin) throws AcsPlayerException, JSONException {
        checkHttpResult(result);
        JSONObject dataObj = new JSONObject(result.rspContent).optJSONObject("data");
        String optimalType = dataObj.optString("optimalType");

        int queueIndex = -1;
        try {
            queueIndex = dataObj.optInt("queueIndex", -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (-1 == queueIndex) {
            throw new AcsPlayerException(5021102, context.getString(R.string.streamsdk_ui_queue_exception));
        }
        mBundle.putString("optimalType", optimalType);
        final String queueToken = dataObj.optString("queueToken");
        AcsQueue.getInstance().setQueueToken(queueToken);
        AcsQueue.getInstance().setQueueIndex(queueIndex);
        mBundle.putString("queueToken", queueToken);
        if (queueIndex > 0) {
            AcsQueue.getInstance().polling();
        } else {
            AcsQueue.getInstance().sendOnTurnMessage(mBundle, isJoin);
        }

    }

    /**
     * Removes a fixed set of connection, session, queue and token keys from the given bundle; keys
     * that are absent are ignored.
     */
    public void removeExcessKeys(Bundle bundle) {
        bundle.remove("address");
        bundle.remove("aport");
        bundle.remove("deviceId");
        bundle.remove("customize");
        bundle.remove("useQueue");
        bundle.remove("pkgs");
        bundle.remove("useHEVC");
        bundle.remove("atype");
        bundle.remove("roomSession");
        bundle.remove("memberId");
        bundle.remove("buildDevice");
        bundle.remove("method");
        bundle.remove("fastLaunch");
        bundle.remove("queueToken");

        bundle.remove("show_menu");
        bundle.remove("workmode");
        bundle.remove("userPriority");
        bundle.remove("clientGroupCode");
        bundle.remove("assign_device");
        bundle.remove("originalAccessToken");
        bundle.remove("screenshot_callback_url");
        bundle.remove("obsInfoUrl");
    }

    /**
     * Copies a stream reply into bundle: room session, roomPlayerSession as "token", port maps,
     * address, aport, atype, buildDevice, deviceId, userPhoneId and memberId. It then runs
     * PortsHelper's port check. A JSON code other than 1 throws a RuntimeException with the server
     * message. getString and getJSONObject throw JSONException when a required field is missing.
     */
    public void assembleStreamBundle(Bundle bundle, JSONObject resultRoot) throws AcsPlayerException, JSONException {
        if (resultRoot.getInt("code") != 1) {
            throw new RuntimeException(resultRoot.getString("message"));
        }

        JSONObject resultObj = resultRoot.getJSONObject("data");
        bundle.putString("roomSession", resultObj.getString("roomSession"));
        bundle.putString("token", resultObj.getString("roomPlayerSession"));
        if (resultObj.has("portmaps") && !TextUtils.isEmpty(resultObj.getString("portmaps"))) {
            bundle.putString("portmaps", resultObj.getString("portmaps"));
        }
        // When accessInfos is present, not null and non-empty, it overwrites portmaps, so it wins
        // over the portmaps field.
        if (resultObj.has("accessInfos") && !resultObj.isNull("accessInfos")
                && !TextUtils.isEmpty(resultObj.getString("accessInfos"))) {
            bundle.putString("portmaps", resultObj.getString("accessInfos"));
        }
        JSONObject external = null;
        String address = "";
        int aport = 0;
        int atype = 0;
        external = resultObj.optJSONObject("external");
        // maxTrialTime goes into mBundle rather than the bundle argument, and only when the reply
        // carries it (-1 marks it as absent).
        int maxTrialTime = resultObj.optInt("maxTrialTime", -1);
        if (-1 != maxTrialTime) {
            if (mBundle != null) {
                mBundle.putInt("maxTrialTime", maxTrialTime);
            }
        }
        if (external != null) {
            address = external.optString("address");
            aport = external.optInt("aport", 0);
            atype = external.optInt("atype", 0);
        }

        // Falls back to the internal block when external has no address or a zero port.
        // getJSONObject throws if internal is missing, so a reply needs either a usable external
        // block or an internal one. After the fallback, the variable external holds the internal
        // block.
        if (address.isEmpty() || aport == 0) {
            external = resultObj.getJSONObject("internal");
            if (external != null) {
                address = external.optString("address");
                aport = external.optInt("aport", 0);
                atype = external.optInt("atype", 0);
            }
        }

        bundle.putString("address", address);
        bundle.putInt("aport", aport);
        bundle.putInt("atype", atype);

        bundle.putString("buildDevice", resultObj.optString("buildDevice", ""));
        bundle.putString("deviceId", resultObj.optString("deviceId", ""));

        // userPhoneId falls back to userId and is written back, so later headers and signs built
        // from this bundle see it.
        String userPhoneId = bundle.getString("userPhoneId", "");
        if (TextUtils.isEmpty(userPhoneId)) {
            userPhoneId = bundle.getString("userId");
            bundle.putString("userPhoneId", userPhoneId);
        }

        // A non-empty server memberId replaces the static id for all instances; an empty one keeps
        // the current value or getMemId's default.
        final String memId = resultObj.optString("memberId", "");
        Log.info(TAG, "autostream memberId = " + memId);
        if (!TextUtils.isEmpty(memId)) {
            setMemberId(memId);
        }

        final String mId = getMemId();
        bundle.putString("memberId", mId);

        try {
            // Failures in PortsHelper are printed and ignored, so the bundle keeps everything set
            // above.
            PortsHelper.mappingStartCheckSimIspPorts(bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (external != null) {
            Log.info(TAG, "openStreaming addUserPhoneInfo " + external.toString() + ", " + resultObj.optString("deviceId"));
            // Because of the fallback above, the endpoint cached for the user phone is whichever
            // block supplied the address and port.
            SpUtils.addUserPhoneInfo(userPhoneId, external.optString("address"), external.optInt("aport"), resultObj.optString("deviceId"));
        }
    }

    /**
     * Returns the static member id and fills an empty one with the same per-environment default as
     * setEnv ("11", "415" or "159"). The filled value is kept until setEnv changes the environment
     * or setMemberId overwrites it.
     */
    public String getMemId() {
        try {
            if (TextUtils.isEmpty(mMemberId)) {
                if (mEnv == HttpConfig.CloudEnv.NEWTEST) {
                    mMemberId = "11";
                } else if (mEnv == HttpConfig.CloudEnv.YYX) {
                    mMemberId = "415";
                } else {
                    mMemberId = "159";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.info(TAG, "getMemId " + mMemberId);
        return mMemberId;
    }

    /**
     * Writes the static field, so every instance sees the change.
     */
    public void setMemberId(String memberId) {
        mMemberId = memberId;
    }

    /**
     * Sends the quit request and sets the AcsQueue index to 0 whatever the reply. An empty pkgName
     * returns without sending anything.
     */
    public void quitQueue(Context context, Bundle bundle) {
        final String pkg = bundle.getString("pkgName", "");
        if (TextUtils.isEmpty(pkg)) {
            Log.info(TAG, "package name is null");
            return;
        }
        HttpHelper.HttpRequest request = getHttpRequest(context, context.getString(R.string.api_queue_quit));
        request.params.put("pkg", pkg);

        setLocationParams(context, request);
        setPublicParams(request);
        request.headers = buildHeader(mBundle);
        HttpHelper.HttpResult result = HttpHelper.get(request);
        AcsQueue.getInstance().setQueueIndex(0);
    }

    /**
     * Sends the refuse request without reading its reply. An empty pkgName returns without sending
     * anything.
     */
    public void refuseQueue(Context context, Bundle bundle) {
        final String pkg = bundle.getString("pkgName", "");
        if (TextUtils.isEmpty(pkg)) {
            Log.info(TAG, "package name is null");
            return;
        }
        HttpHelper.HttpRequest request = getHttpRequest(context, context.getString(R.string.api_queue_refuse));
        request.params.put("pkg", pkg);

        setLocationParams(context, request);
        setPublicParams(request);
        request.headers = buildHeader(mBundle);
        HttpHelper.HttpResult result = HttpHelper.get(request);
    }

    /**
     * Adds weightScore from mBundle's userPriority (0 when absent) and then bizType.
     */
    public void setPublicParams(HttpHelper.HttpRequest request) {
        request.params.put("weightScore", String.valueOf(mBundle.getInt("userPriority", 0)));
        setBizType(request);
    }

    public void setBizType(HttpHelper.HttpRequest request) {
        // bizType is 21 when mBundle has none.
        final int bizType = mBundle.getInt("bizType", 21);
        request.params.put("bizType", String.valueOf(bizType));
    }

    public boolean batchStorage(Context context, String roomSession, Bundle bundle)
            throws JSONException {
        // Uses the api_batchStorage path; see the four-argument form.
        return batchStorage(context, roomSession, context.getString(R.string.api_batchStorage), bundle);
    }

    /**
     * Headers come from the bundle argument, but the signed body (USE_CLIENT_TOKEN) still takes
     * userId, userPhoneId and the fallback secret key from mBundle. It returns true only when data
     * is the boolean true or the string "true". checkHttpResult throws on any failed reply.
     */
    public boolean batchStorage(Context context, String roomSession, String api, Bundle bundle) throws JSONException {
        HttpHelper.HttpRequest request = getHttpRequest(context, api);
        request.params.put("roomSession", roomSession);
        setLocationParams(context, request);
        request.headers = buildHeader(bundle);

        if (CloudAppClientInternal.TelriBexInnerConst.USE_CLIENT_TOKEN) {
            request.body = buildParams(request.params, null).getBytes();
        } else {
            request.body = HttpHelper.buildParams(request.params, null).getBytes();
        }

        request.params = null;

        HttpHelper.HttpResult result = HttpHelper.post(request);
        checkHttpResult(result);

        JSONObject jsonObject = new JSONObject(result.rspContent);
        return "true".equals(jsonObject.optString("data", "false"));
    }

    public String reboot(Context context) {
        // Uses the api_reboot path; see the two-argument form.
        return reboot(context, context.getString(R.string.api_reboot));
    }

    /**
     * When Utils.checkUseAuthToken(mBundle) holds, it saves the current accessToken as
     * originalAccessToken and fetches a fresh token first. getAuthToken then starts from that
     * saved token rather than an already exchanged one. Token errors are printed and the reboot is
     * sent anyway. The raw reply is returned, or "" when empty, without checkHttpResult.
     */
    public String reboot(Context context, String api) {
        if (Utils.checkUseAuthToken(mBundle)) {
            try {
                mBundle.putString("originalAccessToken", mBundle.getString("accessToken"));
                getAuthToken(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        HttpHelper.HttpRequest request = getHttpRequest(context, api);
        request.params.put("userPhoneId", mBundle.getString("userPhoneId"));
        setLocationParams(context, request);
        request.headers = buildHeader(mBundle);

        if (CloudAppClientInternal.TelriBexInnerConst.USE_CLIENT_TOKEN) {
            request.body = buildParams(request.params, null).getBytes();
        } else {
            request.body = HttpHelper.buildParams(request.params, null).getBytes();
        }

        request.params = null;

        HttpHelper.HttpResult result = HttpHelper.post(request);
        Log.info(TAG, "======reboot======" + result.rspContent);
        if (TextUtils.isEmpty(result.rspContent)) {
            Log.info(TAG, "====== reboot is  null ======");
            return "";
        }

        return result.rspContent;
    }

    /**
     * Root
     *
     * @param context
     * @param status
     * @return
     */
    public String root(Context context, int status) {
        // Uses the api_client_token_root path; see the three-argument form.
        return root(context, status, context.getString(R.string.api_client_token_root));
    }

    /**
     * Token refresh and reply handling are the same as in reboot; status is sent as decimal text.
     */
    public String root(Context context, int status, String api) {
        if (Utils.checkUseAuthToken(mBundle)) {
            try {
                mBundle.putString("originalAccessToken", mBundle.getString("accessToken"));
                getAuthToken(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        HttpHelper.HttpRequest request = getHttpRequest(context, api);
        request.params.put("status", Integer.toString(status));
        request.params.put("userPhoneId", mBundle.getString("userPhoneId"));
        setLocationParams(context, request);
        request.headers = buildHeader(mBundle);

        if (CloudAppClientInternal.TelriBexInnerConst.USE_CLIENT_TOKEN) {
            request.body = buildParams(request.params, null).getBytes();
        } else {
            request.body = HttpHelper.buildParams(request.params, null).getBytes();
        }
        request.params = null;
        HttpHelper.HttpResult result = HttpHelper.post(request);
        Log.info(TAG, "======root======" + result.rspContent);
        if (TextUtils.isEmpty(result.rspContent)) {
            Log.info(TAG, "====== root is  null ======");
            return "";
        }

        return result.rspContent;
    }

    /**
     * 设置挂机时间
     *
     * @param context
     * @param bundle
     * @return
     */
    public String setAFKTime(Context context, Bundle bundle) {
        // Uses the api_device_set_afk_time path; see the three-argument form.
        return setAFKTime(context, bundle, context.getString(R.string.api_device_set_afk_time));
    }

    public String setAFKTime(Context context, Bundle bundle, String api) {
        // hangUpTime is read through String.valueOf, so it may be stored as a number or as a
        // string. A missing key gives "null", and Long.parseLong then throws
        // NumberFormatException.
        final long hangupTime = Long.parseLong(String.valueOf(bundle.get("hangUpTime")));
        // A value above Integer.MAX_VALUE is stored back as the text "2147483647" before the
        // bundle is copied into params.
        if (hangupTime > Integer.MAX_VALUE) {
            Log.info(TAG, "hangUpTime too large  set max value");
            bundle.putString("hangUpTime", String.valueOf(Integer.MAX_VALUE));
        }
        HttpHelper.HttpRequest request = getHttpRequest(context, api);
        // Every other bundle entry is sent too, except the keys parseBundleRequestParams skips.
        parseBundleRequestParams(bundle, request);
        request.headers = buildHeader(bundle, "ACCESS_TOKEN");

        if (CloudAppClientInternal.TelriBexInnerConst.USE_CLIENT_TOKEN) {
            request.body = buildParams(request.params, null).getBytes();
        } else {
            request.body = HttpHelper.buildParams(request.params, null).getBytes();
        }
        request.params = null;
        HttpHelper.HttpResult result = HttpHelper.post(request);
        checkHttpResult(result);
        return result.rspContent;
    }

    /**
     * Always uses the pool host, whatever IS_POOL_API is. It sends the bundle's entries by GET and
     * returns the raw reply after checkHttpResult.
     */
    public String deviceList(Context context, Bundle bundle) {
        HttpHelper.HttpRequest request = getPoolHttpRequest(context, context.getString(R.string.api_device_list));
        parseBundleRequestParams(bundle, request);
        request.headers = buildHeader(bundle, "ACCESS_TOKEN");

        HttpHelper.HttpResult result = HttpHelper.get(request);
        checkHttpResult(result);
        return result.rspContent;
    }

    /**
     * Same shape as deviceList against api_device_freeze.
     */
    public String deviceFreeze(Context context, Bundle bundle) {
        HttpHelper.HttpRequest request = getPoolHttpRequest(context, context.getString(R.string.api_device_freeze));
        parseBundleRequestParams(bundle, request);
        request.headers = buildHeader(bundle, "ACCESS_TOKEN");

        HttpHelper.HttpResult result = HttpHelper.get(request);
        checkHttpResult(result);
        return result.rspContent;
    }

    /**
     * Copies each bundle entry into params as String.valueOf(value). It skips secretKey,
     * ACCESS_TOKEN, accessToken and any key starting with "rtsa". For example, an int 5 becomes
     * "5", a boolean becomes "true" or "false", and a null value becomes "null". A param already
     * present under the same key is overwritten.
     */
    public void parseBundleRequestParams(Bundle bundle, HttpHelper.HttpRequest request) {
        for (String key : bundle.keySet()) {
            if ("secretKey".equals(key) || "ACCESS_TOKEN".equals(key) || "accessToken".equals(key) || key.startsWith("rtsa")) {
                continue;
            }
            request.params.put(key, String.valueOf(bundle.get(key)));
        }
    }

    /**
     * 回收
     */
    public String deviceRecycle(Context context, Bundle bundle) {
        // Same shape as deviceList against api_device_recycle.
        HttpHelper.HttpRequest request = getPoolHttpRequest(context, context.getString(R.string.api_device_recycle));
        parseBundleRequestParams(bundle, request);
        request.headers = buildHeader(bundle, "ACCESS_TOKEN");

        HttpHelper.HttpResult result = HttpHelper.get(request);
        checkHttpResult(result);
        return result.rspContent;
    }

    /**
     * 分配
     */
    public String deviceDistribute(Context context, Bundle bundle) {
        // Same shape as deviceList against api_device_distribute.
        HttpHelper.HttpRequest request = getPoolHttpRequest(context, context.getString(R.string.api_device_distribute));
        parseBundleRequestParams(bundle, request);
        request.headers = buildHeader(bundle, "ACCESS_TOKEN");

        HttpHelper.HttpResult result = HttpHelper.get(request);
        checkHttpResult(result);
        return result.rspContent;
    }

    /**
     * 续期
     */
    public String deviceRenewal(Context context, Bundle bundle) {
        // Same shape as deviceList against api_device_renewal.
        HttpHelper.HttpRequest request = getPoolHttpRequest(context, context.getString(R.string.api_device_renewal));
        parseBundleRequestParams(bundle, request);
        request.headers = buildHeader(bundle, "ACCESS_TOKEN");

        HttpHelper.HttpResult result = HttpHelper.get(request);
        checkHttpResult(result);
        return result.rspContent;
    }

    /**
     * 通知截屏
     *
     * @return
     */
    public String notifyScreenshot(Context context, Bundle bundle) {
        // Uses the api_screenshot path; see the three-argument form.
        return notifyScreenshot(context, bundle, context.getString(R.string.api_screenshot));
    }

    /**
     * 通知截屏
     *
     * @return
     */
    public String notifyScreenshot(Context context, Bundle bundle, String api) {
        String screenCallBackUrl = bundle.getString("screenshot_callback_url");
        String userPhoneId = bundle.getString("userPhoneId");
        String secretKey = bundle.getString("secretKey", "");
        String pkg = bundle.getString("pkgName");
        String accessToken = bundle.getString("accessToken");
        // All five values must be non-empty, otherwise null is returned and nothing is sent.
        if (TextUtils.isEmpty(screenCallBackUrl)
                || TextUtils.isEmpty(userPhoneId)
                || TextUtils.isEmpty(pkg)
                || TextUtils.isEmpty(accessToken)
                || TextUtils.isEmpty(secretKey)) {
            Log.info(TAG, "screenCallBackUrl or userPhoneId invalid params return .");
            return null;
        }
        HttpHelper.HttpRequest request = getHttpRequest(context, api);
        request.params.put("pkg", bundle.getString("pkgName"));
        request.params.put("uid", bundle.getString("userPhoneId"));
        request.params.put("userPhoneId", bundle.getString("userPhoneId"));
        request.params.put("url", bundle.getString("screenshot_callback_url"));
        // The bundle copy runs after the explicit params, so it rewrites userPhoneId with the same
        // value and also adds pkgName and screenshot_callback_url under their own names.
        parseBundleRequestParams(bundle, request);
        request.headers = buildHeader(bundle, "ACCESS_TOKEN");

        if (CloudAppClientInternal.TelriBexInnerConst.USE_CLIENT_TOKEN) {
            // The body is signed with the bundle's secretKey; userId and userPhoneId in the sign
            // still come from mBundle.
            request.body = buildParams(request.params, secretKey).getBytes();
        } else {
            request.body = HttpHelper.buildParams(request.params, secretKey).getBytes();
        }
        request.params = null;

        HttpHelper.HttpResult result = HttpHelper.post(request);
        checkHttpResult(result);
        return result.rspContent;
    }

    public boolean checkSupportDecOptimization(Context context) {
        // Uses the api_device_check_support_dec_optimization path; see the two-argument form.
        return checkSupportDecOptimization(context,context.getString(R.string.api_device_check_support_dec_optimization));
    }

    /**
     * 检查设备是否支持解码优化
     *
     * @param context
     * @param api
     * @return
     */
    public boolean checkSupportDecOptimization(Context context, String api) {
        // Sends hardware, manufacturer, model, OS string and SDK level and returns data.supported.
        // It returns false when checkHttpResult fails, data is missing, or parsing throws.
        // parseStreamingResult passes the result to AcsConfigEx.vdecOptimize as 1 or 0.
        HttpHelper.HttpRequest request = getHttpRequest(context, api);
        request.params.put("hardware", Build.HARDWARE);
        request.params.put("manufacturer", Build.MANUFACTURER);
        request.params.put("model", Build.MODEL);
        request.params.put("os", Utils.isHarmonyOS() ? "harmony_" + Utils.getHarmonyOsVersion() : "Android_" + android.os.Build.VERSION.RELEASE);
        request.params.put("sdkInt", String.valueOf(android.os.Build.VERSION.SDK_INT));

        Log.info(TAG, "=======checkSupportDecOptimization=======" + request.params.toString());
        setLocationParams(context, request);
        setPublicParams(request);
        request.headers = buildHeader(mBundle);

        if (CloudAppClientInternal.TelriBexInnerConst.USE_CLIENT_TOKEN) {
            request.body = buildParams(request.params, null).getBytes();
        } else {
            request.body = HttpHelper.buildParams(request.params, null).getBytes();
        }
        request.params = null;
        HttpHelper.HttpResult result = HttpHelper.post(request);
        try {
            checkHttpResult(result);
            JSONObject jsonObject = new JSONObject(result.rspContent);
            JSONObject data = jsonObject.optJSONObject("data");
            Log.info(TAG, "codecId == " + data.optString("mediaType"));
            return data.optBoolean("supported", false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public String installApk(Context context, String taskId) {
        // Uses the api_install_apk path; see the three-argument form.
        return installApk(context, context.getString(R.string.api_install_apk), taskId);
    }

    /**
     * Posts the task id and returns the raw reply, or "" when empty; the status is not checked.
     */
    public String installApk(Context context, String api, String taskId) {
        HttpHelper.HttpRequest request = getHttpRequest(context, api);
        request.params.put("taskId", taskId);

        setLocationParams(context, request);
        request.headers = buildHeader(mBundle);

        if (CloudAppClientInternal.TelriBexInnerConst.USE_CLIENT_TOKEN) {
            request.body = buildParams(request.params, null).getBytes();
        } else {
            request.body = HttpHelper.buildParams(request.params, null).getBytes();
        }

        request.params = null;

        HttpHelper.HttpResult result = HttpHelper.post(request);
        Log.info(TAG, "======installApk======" + result.rspContent);
        if (TextUtils.isEmpty(result.rspContent)) {
            Log.info(TAG, "====== installApk is  null ======");
            return "";
        }

        return result.rspContent;
    }

    public void join(Context context) throws AcsPlayerException, JSONException {
        // Uses the api_join path; see the two-argument form.
        join(context, context.getString(R.string.api_join));
    }

    /**
     * Posts mBundle's roomSession, checks the reply and passes it to assembleStreamBundle, which
     * writes the stream address and tokens back into mBundle.
     */
    public void join(Context context, String api) throws AcsPlayerException, JSONException {
        HttpHelper.HttpRequest request = getHttpRequest(context, api);
        String roomSession = mBundle.getString("roomSession");
        request.params.put("roomSession", roomSession);
        request.headers = buildHeader(mBundle);

        if (CloudAppClientInternal.TelriBexInnerConst.USE_CLIENT_TOKEN) {
            request.body = buildParams(request.params, null).getBytes();
        } else {
            request.body = HttpHelper.buildParams(request.params, null).getBytes();
        }

        request.params = null;
        HttpHelper.HttpResult result = HttpHelper.post(request);
        checkHttpResult(result);

        JSONObject resultRoot = new JSONObject(result.rspContent);
        resultRoot.optInt("reconnectionFlag", 0);
        assembleStreamBundle(mBundle, resultRoot);
        Log.info(TAG, " ------- join end --------");
    }

    /**
     * Starts a session. It sets the global secret key from mBundle and refreshes the auth token
     * when required, then takes one of three paths. useQueue false (default true) clears
     * queueToken and calls autoStream directly. No queue token means the queue is joined. An
     * existing token is rechecked through AcsQueue.
     */
    public void start(Context context) throws AcsPlayerException, IOException, InterruptedException, JSONException {
        Utils.setSecretKey(mBundle.getString("secretKey"));
        String queueToken = mBundle.getString("queueToken");
        Log.info(TAG, "queueToken == " + queueToken);
        boolean useQueue = mBundle.getBoolean("useQueue", true);
        if (Utils.checkUseAuthToken(mBundle)) {
            getAuthToken(context);
        }
        if (!useQueue) {
            // An empty queueToken makes autoStream leave that parameter out of its request.
            mBundle.putString("queueToken", "");
            autoStream(context);
        } else if (TextUtils.isEmpty(queueToken)) {
            joinQueue(context, mBundle);
        } else {
            AcsQueue.getInstance().checkQueueToken(mBundle);
        }
    }

    public void restartAfterBusy(Context context, Bundle bundle) throws AcsPlayerException, IOException, InterruptedException, JSONException {
        // Runs the whole allocation again from autoStream(Context); it reads mBundle and does not
        // use the bundle argument.
        autoStream(context);
    }

    // 获取授权Token
    public String getAuthToken(Context context, Bundle bundle) throws JSONException {
        // Exchanges the bundle's accessToken for an RTC access token and secret key, both also
        // returned as a JSON string. An originalAccessToken saved by reboot, root or
        // getUserPhoneIP is restored first, so repeated calls start from the original token. That
        // saved value is read from mBundle even when another bundle is passed in.
        String originalAccessToken = mBundle.getString("originalAccessToken");
        if (!TextUtils.isEmpty(originalAccessToken)) {
            bundle.putString("accessToken", originalAccessToken);
        }
        // The path depends on USE_CLIENT_TOKEN: api_client_token_get_token or api_auth_token.
        HttpHelper.HttpRequest request = getHttpRequest(context, context.getString(CloudAppClientInternal.TelriBexInnerConst.USE_CLIENT_TOKEN ? R.string.api_client_token_get_token : R.string.api_auth_token));

        // nextInt(7) + 3 gives a seed from 3 to 9, always a single digit.
        int seed = new Random().nextInt(7) + 3;
        Log.info(TAG, "seed == " + seed);
        String uuid = UUID.randomUUID().toString();
        Log.info(TAG, "uuid == " + uuid);
        String originalkey = bundle.getString("accessToken", "");
        String encryUid = uuid;
        // Each round feeds the previous output back into Crypto.aesEncrypt with the access token.
        // With seed 3, the UUID text goes through three rounds, and the final value becomes the
        // temporary global secret key.
        for (int i = 0; i < seed; i++) {
            encryUid = Crypto.aesEncrypt(originalkey, encryUid);
            android.util.Log.d("uuid", "uuid encrypt round i = " + i);
        }

        Utils.setSecretKey(encryUid);
        Log.info(TAG, "uuid size ==" + Formatter.formatFileSize(AppContext.get(), encryUid.getBytes().length));
        request.headers = buildHeader(bundle);
        // The header value is the seed digit followed directly by the 36-character UUID text; for
        // seed 4 it is "4" + uuid.
        request.headers.put("uuid", seed + uuid);
        HttpHelper.HttpResult result = HttpHelper.get(request);
        Log.info(TAG, "== getAuthToken  end == ");
        // If the reply fails, checkHttpResult throws and the global secret key keeps the temporary
        // encrypted value set above.
        checkHttpResult(result);
        JSONObject data = new JSONObject(result.rspContent).optJSONObject("data");

        bundle.putString("accessToken", data.optString("rtcAccessToken"));
        String sercetKey = data.optString("rtcSecretKey");
        bundle.putString("secretKey", sercetKey);

        // The server's rtcSecretKey replaces the temporary key, so later signed requests use it.
        Utils.setSecretKey(sercetKey);

        Log.info(TAG, "getAuthToken rspCode == " + result.rspCode);


        JSONObject resultRoot = new JSONObject();
        resultRoot.put("accessToken", data.optString("rtcAccessToken"));
        resultRoot.put("secretKey", sercetKey);

        return resultRoot.toString();
    }

    /**
     * Builds a request on the pool application host for the current environment with the 20000
     * timeout.
     */
    public HttpHelper.HttpRequest getPoolHttpRequest(Context context, String api) {
        return buildHttpRequest(context, getHost(context, getPoolApplicationId(context)), api);
    }

    /**
     * Looks up access_app_pool_<env> and falls back to access_app_pool_pro_cluster when no
     * resource has that name.
     */
    public String getPoolApplicationId(Context context) {
        if (mEnv == null) {
            mEnv = HttpConfig.CloudEnv.SQC;
        }
        int resIdApp = Utils.getStringIdByName(context, "access_app_pool_" + mEnv.getValue());
        String applicationId = context.getString(resIdApp == 0 ? R.string.access_app_pool_pro_cluster : resIdApp);
        Log.info(TAG, String.format("getPoolApplicationId env is %s , application id  is %s", mEnv.toString(), applicationId));

        return applicationId;
    }

    public void getAuthToken(Context context) throws JSONException {
        // Runs the exchange on mBundle and discards the JSON summary.
        getAuthToken(context, mBundle);
    }

    public void getAsyncAutoStreamResult(Context context, Bundle bundle, final String taskId, int retryCount) throws AcsPlayerException, IOException, InterruptedException, JSONException {
        // Uses the api_device_get_asyn_autostream path; see the five-argument form.
        getAsyncAutoStreamResult(context, bundle, taskId, context.getString(R.string.api_device_get_asyn_autostream), retryCount);

    }

    /**
     * Polls the pool host for an asynchronous allocation task. An unfinished task sleeps again and
     * polls again with the same retryCount, so the wait stays at the same schedule index. A code
     * matched by needRetry restarts the whole allocation through autoStream. A passing reply goes
     * to parseStreamingResult.
     */
    public void getAsyncAutoStreamResult(Context context, Bundle bundle, final String taskId, String api, int retryCount) throws AcsPlayerException, IOException, InterruptedException, JSONException {

        HttpHelper.HttpRequest request = getPoolHttpRequest(context, api);
        request.params.put("taskId", taskId);

        setLocationParams(context, request);
        request.headers = buildHeader(bundle);

        if (CloudAppClientInternal.TelriBexInnerConst.USE_CLIENT_TOKEN) {
            request.body = buildParams(request.params, null).getBytes();
        } else {
            request.body = HttpHelper.buildParams(request.params, null).getBytes();
        }

        request.params = null;
        // The wait before each request is 1000 by default, or the REQUEST_RATE_GET_JOB_RESULT
        // preference entry chosen below.
        int sleep = 1000;
        try {
            String stringSet = Utils.getPreferences().getString("REQUEST_RATE_GET_JOB_RESULT", "");
            if (!TextUtils.isEmpty(stringSet)) {
                Log.info(TAG, "stringSet is " + stringSet);
                List<String> list = parseConfigValue(stringSet);
                if (list != null && !list.isEmpty()) {
                    final int size = list.size();
                    // The index is min(retryCount, size - 1). For a preference "500,1000,2000" and
                    // retryCount 5 it is min(5, 2) = 2, so the wait is 2000.
                    final int index = retryCount > (size - 1) ? (size - 1) : retryCount;
                    // A non-numeric entry throws NumberFormatException out of this method, since
                    // only InterruptedException is caught around it.
                    sleep = Integer.parseInt(list.get(index));
                }
            }
            Log.info(TAG, "==========sleep========" + sleep);
            Thread.sleep(sleep);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }


        HttpHelper.HttpResult result = HttpHelper.post(request);
        try {
            String url = request.url;
            if (TextUtils.isEmpty(url) || -1 == url.indexOf("t=")) {
                new String(request.body, "UTF-8");
            }
            checkHttpResult(result);
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof AcsPlayerException) {
                // Failures at retryCount 3 or above are rethrown at once; below that the code
                // decides whether to retry.
                if (retryCount < 3) {

                } else {
                    throw e;
                }

                final AcsPlayerException acsPlayerException = (AcsPlayerException) e;
                final int code = acsPlayerException.getCode();
                final String originCode = acsPlayerException.getOriginCode();
                final String message = e.getMessage();
                Log.info(TAG, String.format("getAsyncAutoStreamResult code is %s , originCode is %s , message is %s", code, originCode, message));

                // Codes matched by needRetry start the allocation over with autoStream instead of
                // polling the same task.
                if (needRetry(originCode, code)) {
                    Thread.sleep(sleep);
                    Log.info(TAG, "============getAsyncAutoStreamResult CLOUD_APP_INN_HTTP_LIMITING  retry  ===========" + retryCount);
                    autoStream(context);
                    return;
                }

                // For 5021102 the origin code is the JSON code as text, so the task-not-finished
                // constant is matched as a substring.
                if (5021102 == code && originCode.contains(String.valueOf(CloudAppClientInternal.TelriBexInnerConst.CLOUD_APP_INN_ASYNC_TASK_NOT_FINISH))) {
                    Thread.sleep(sleep);
                    Log.info(TAG, "============getAsyncAutoStreamResult  CLOUD_APP_INN_ASYNC_TASK_NOT_FINISH retry  ===========" + retryCount);
                    getAsyncAutoStreamResult(context, bundle, taskId, retryCount);
                    return;
                }


            }
            // Every other failure, including each exception that is not an AcsPlayerException,
            // propagates to the caller.
            throw e;
        }

        JSONObject resultRoot = new JSONObject(result.rspContent);
        JSONObject datObj = resultRoot.optJSONObject("data");
        parseStreamingResult(context, retryCount, resultRoot, datObj);
    }

    /**
     * Completes allocation from a reply's data object. A non-zero jobStatus first waits until
     * getBackupSate returns true or the thread is interrupted. openStreaming must then succeed,
     * otherwise the step is traced with status 400 and the method returns. After that it sets
     * decoder optimisation, decides useHEVC, downloads the profile and copies the stream data into
     * mBundle. Finally it stores obsInfoUrl and requests the language config for the member id.
     */
    public void parseStreamingResult(Context context, int retryCount, JSONObject resultRoot, JSONObject datObj) throws AcsPlayerException, IOException, InterruptedException, JSONException {
        final int jobStatus = datObj.optInt("jobStatus");
        final String roomSession = datObj.optString("roomSession");

        int reconnectFlag = datObj.optInt("reconnectionFlag", 0);
        Log.info(TAG, "===== autoStream reconnectionFlag====" + reconnectFlag);
        Log.info(TAG, "===== autoStream resultRoot = " + resultRoot);
        if (jobStatus != 0) {
            // Each getBackupSate call waits first (500, or the REQUEST_RATE_ISOK schedule), so
            // each round costs that wait plus 100. An interrupt during that wait sets the flag
            // again, which this check sees to leave the loop.
            while (!getBackupSate(context, roomSession, mBundle)) {
                if (Thread.currentThread().isInterrupted()) {
                    Log.info(TAG, " =====isInterrupted===== ");
                    break;
                }
                Thread.sleep(100);
            }
        }

        // openStreaming returns false only after passing an origin code containing 10008 to
        // restartAfterBusy, which runs a new autoStream. This call then stops, so none of this
        // result is applied to mBundle.
        if (!openStreaming(context, roomSession, mBundle.getString("config"))) {
            ElkCpcStreamTracer.getInstance().markStreamingAPIRequest(ElkCpcStreamTracer.StreamingSteps.API_REQ_OPEN_STREAMING_INFO, mBundle, 400, "openStreaming failed"
                    , datObj.toString(), retryCount);
            return;
        }
        ElkCpcStreamTracer.getInstance().markStreamingAPIRequest(ElkCpcStreamTracer.StreamingSteps.API_REQ_OPEN_STREAMING_INFO, mBundle, 200, "openStreaming success"
                , datObj.toString(), retryCount);

        reconnectFlag = datObj.optInt("reconnectionFlag", 0);
        Log.info(TAG, "===== openStreaming reconnectionFlag====" + reconnectFlag);

        boolean supportDec = checkSupportDecOptimization(context);
        Log.info(TAG, "supportDecOptimization == " + supportDec);
        AcsConfigEx.vdecOptimize(supportDec ? 1 : 0);

        String codecId = getProfileLastCodec(context, roomSession);
        Log.info(TAG, "====codecId====" + codecId);

        ElkOtherTracer.getInstance().markTracer(mBundle, "getProfileLastCodec", (long) 200, codecId);
        boolean useHevc = Utils.supportHevcDecode();
        // The server's last codec overrides local capability. "32" turns HEVC on, and any other
        // non-empty value except "null" turns it off. An empty or "null" codec keeps
        // Utils.supportHevcDecode().
        if (!TextUtils.isEmpty(codecId) && !"null".equals(codecId)) {
            useHevc = String.valueOf(32).equals(codecId);
        }
        Log.info(TAG, "useHevc == " + useHevc);
        mBundle.putBoolean("useHEVC", useHevc);
        // The download result does not stop the flow; a failed profile download still lets the
        // stream continue.
        boolean downLoadProfileResult = downloadProfile(context, roomSession);

        // assembleStreamBundle runs after the codec and profile steps and may replace mMemberId.
        // The memberId written next comes straight from datObj and replaces the one it stored,
        // even when it is empty.
        assembleStreamBundle(mBundle, resultRoot);
        String id = datObj.optString("memberId");
        mBundle.putString("memberId", id);

        // put file info request url to bundle
        String host = getHost(context);
        // obsInfoUrl uses the pool host under the same flags that make getHttpRequest use it, and
        // the default host otherwise.
        String obsInfoHost = CloudAppClientInternal.TelriBexInnerConst.IS_POOL_API || CloudAppClientInternal.TelriBexInnerConst.USE_CLIENT_TOKEN ? getHost(context, getPoolApplicationId(context)) : host;
        mBundle.putString("obsInfoUrl", obsInfoHost + context.getResources().getString(R.string.api_obs_upload));

        long end = System.currentTimeMillis();
        LanguageConfig.reqDownloadI18LanguageCfg(id);
        Log.info(TAG, String.format("autoStream end  %s , retry  count %s , cost %s ", end, retryCount, end - mAutoStreamStart));
        ElkOtherTracer.getInstance().markTracer(mBundle, "parseStreamingResult", 200L, "autoStream success");
    }


    /**
     * Returns at once if the thread is already interrupted; otherwise it records the start time
     * and requests allocation with retryCount 0. Retries inside the three-argument form keep this
     * start time, while a restart through this method resets it.
     */
    public void autoStream(Context context) throws AcsPlayerException, IOException, InterruptedException, JSONException {
        if (Thread.currentThread().isInterrupted()) {
            Log.info(TAG, " =====isInterrupted==== ");
            return;
        }
        mAutoStreamStart = System.currentTimeMillis();
        Log.info(TAG, "autoStream start  = " + mAutoStreamStart);
        autoStream(context, context.getString(R.string.api_start), 0);
    }

    /**
     * Requests a device on the pool host with the package, the async flag, and each of boxId (from
     * assign_device), sessionId, gameId and queueToken that is non-empty. An async reply with a
     * taskId goes to getAsyncAutoStreamResult; any other reply is parsed at once.
     */
    public void autoStream(Context context, String api, int retryCount) throws AcsPlayerException, IOException, InterruptedException, JSONException {

        HttpHelper.HttpRequest request = getPoolHttpRequest(context, api);

        request.params.put("pkg", mBundle.getString("pkgName"));

        final String boxId = mBundle.getString("assign_device");
        final String gameId = mBundle.getString("gameId");


        if (!TextUtils.isEmpty(boxId)) {
            request.params.put("boxId", boxId);
        }

        String sessionId = mBundle.getString("session_id", "");
        if (!TextUtils.isEmpty(sessionId)) {
            request.params.put("sessionId", sessionId);
        }

        if (!TextUtils.isEmpty(gameId)) {
            request.params.put("gameId", gameId);
        }

        String queueToken = mBundle.getString("queueToken", "");
        if (!TextUtils.isEmpty(queueToken)) {
            request.params.put("queueToken", queueToken);
        }

        request.params.put("async", String.valueOf(CloudAppClientInternal.TelriBexInnerConst.AUTO_STREAM_ASYNC));

        setLocationParams(context, request);

        setBizType(request);

        request.headers = buildHeader(mBundle);
        Log.info(TAG, mBundle.keySet().toString());
        if (CloudAppClientInternal.TelriBexInnerConst.USE_CLIENT_TOKEN) {
            request.body = buildParams(request.params, null).getBytes();
        } else {
            request.body = HttpHelper.buildParams(request.params, null).getBytes();
        }
        request.params = null;

        HttpHelper.HttpResult result = HttpHelper.post(request);
        try {
            String url = request.url;
            if (TextUtils.isEmpty(url) || -1 == url.indexOf("t=")) {
                new String(request.body, "UTF-8");
            }
            checkHttpResult(result);
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof AcsPlayerException) {

                final AcsPlayerException acsPlayerException = (AcsPlayerException) e;
                final String originCode = acsPlayerException.getOriginCode();
                final String message = e.getMessage();

                // With retryCount 0, 1 and 2 a code matched by needRetry retries, and at 3 the
                // exception is rethrown, so at most four requests are sent.
                if (retryCount < 3) {

                } else {
                    throw e;
                }
                final int code = acsPlayerException.getCode();
                Log.info(TAG, String.format("autoStream code is %s , originCode is %s , message is %s", code, originCode, message));

                if (needRetry(originCode, code)) {
                    // The backup-not-finished constant waits 1000 before the retry; the other
                    // codes matched by needRetry wait 500.
                    long sleep = originCode.contains(String.valueOf(CloudAppClientInternal.TelriBexInnerConst.CLOUD_APP_INN_BACKUP_NOT_FINISH)) ? 1000L : 500L;
                    Thread.sleep(sleep);
                    Log.info(TAG, "============autoStream retry  ===========" + (retryCount + 1));
                    autoStream(context, api, retryCount + 1);
                    return;
                }

            }
            throw e;
        }

        JSONObject resultRoot = new JSONObject(result.rspContent);

        JSONObject datObj = resultRoot.optJSONObject("data");
        String taskId = datObj.optString("taskId");
        Log.info(TAG, " taskId == " + taskId);
        // taskId is only used when AUTO_STREAM_ASYNC is set; otherwise the reply goes straight to
        // parseStreamingResult.
        if (CloudAppClientInternal.TelriBexInnerConst.AUTO_STREAM_ASYNC && !TextUtils.isEmpty(taskId)) {
            getAsyncAutoStreamResult(context, mBundle, taskId, 0);
            return;
        }

        // retryCount is passed on only for tracing and logging.
        parseStreamingResult(context, retryCount, resultRoot, datObj);
    }

    public boolean openStreaming(Context context, String roomSession, String enableTrack) throws AcsPlayerException, IOException, InterruptedException, JSONException {
        // Uses the api_open_streaming path with retryCount 0; enableTrack is sent as the config
        // parameter when non-empty.
        return openStreaming(context, roomSession, enableTrack, context.getString(R.string.api_open_streaming), 0);
    }

    /**
     * Opens the stream for the room session with the transport mode (default "p2p"), the rtsa
     * interface, the supported frame aspects and an optional config. It returns true on success.
     * While retryCount is below 3, an origin code containing 10008 calls restartAfterBusy and
     * returns false. Other codes matched by needRetry retry after 500 with retryCount + 1. All
     * remaining failures are thrown.
     */
    public boolean openStreaming(Context context, String roomSession, String enableTrack, String api, int retryCount) throws AcsPlayerException, IOException, InterruptedException, JSONException {
        HttpHelper.HttpRequest request = getHttpRequest(context, api);
        String transportMode = "p2p";
        if (mBundle != null) {
            transportMode = mBundle.getString("transportMode", "p2p");
        }
        Log.info(TAG, "transportMode = " + transportMode);
        setLocationParams(context, request);

        request.headers = buildHeader(mBundle);
        request.params.put("roomSession", roomSession);
        request.params.put("transportMode", transportMode);
        request.params.put("rtsaInterface", ConfigHelp.getRtsaInterface());
        String aspect = Utils.getSupportAspectString();
        request.params.put("frameAspect", aspect);

        if (!TextUtils.isEmpty(enableTrack)) {
            request.params.put("config", enableTrack);
        }

        if (CloudAppClientInternal.TelriBexInnerConst.USE_CLIENT_TOKEN) {
            request.body = buildParams(request.params, null).getBytes();
        } else {
            request.body = HttpHelper.buildParams(request.params, null).getBytes();
        }

        request.params = null;
        HttpHelper.HttpResult result = HttpHelper.post(request);
        try {
            String url = request.url;
            if (TextUtils.isEmpty(url) || -1 == url.indexOf("t=")) {
                new String(request.body, "UTF-8");
            }
            checkHttpResult(result);
        } catch (Exception e) {
            e.printStackTrace();
            // Exceptions other than AcsPlayerException are rethrown without any retry.
            if (!(e instanceof AcsPlayerException)) {
                throw e;
            }

            final AcsPlayerException acsPlayerException = (AcsPlayerException) e;
            final String originCode = acsPlayerException.getOriginCode();
            final String message = e.getMessage();

            if (retryCount < 3) {

            } else {
                throw e;
            }

            final int code = acsPlayerException.getCode();
            Log.info(TAG, String.format("openStreaming code is %s , originCode is %s , message is %s", code, originCode, message));

            // Checked before needRetry, which also matches 10008, so this code starts allocation
            // over instead of reopening the same room.
            if (originCode.contains(String.valueOf(10008))) {
                restartAfterBusy(context, mBundle);
                return false;
            }

            if (needRetry(originCode, code)) {
                Thread.sleep(500);
                Log.info(TAG, "============openStreaming retry  ===========" + (retryCount + 1));
                return openStreaming(context, roomSession, enableTrack, api, retryCount + 1);
            }

            throw e;
        }

        return true;
    }

    /**
     * True when originCode contains the CLOUD_APP_INN_BACKUP_NOT_FINISH constant or 10008, or when
     * code is 5021101 and originCode contains CLOUD_APP_INN_HTTP_LIMITING. These are substring
     * tests, so a longer code that contains these digits also matches.
     */
    public boolean needRetry(String originCode, int code) {
        return originCode.contains(String.valueOf(CloudAppClientInternal.TelriBexInnerConst.CLOUD_APP_INN_BACKUP_NOT_FINISH))
                || originCode.contains(String.valueOf(10008))
                || (5021101 == code && originCode.contains(String.valueOf(CloudAppClientInternal.TelriBexInnerConst.CLOUD_APP_INN_HTTP_LIMITING)));
    }

    /**
     * Logs the URL, the header names (not their values) and the params; nothing in this class
     * calls it.
     */
    public void printRequest(HttpHelper.HttpRequest request) {
        Log.info(TAG, String.format(" url is %s , header is %s ,  params is %s ", request.url, request.headers == null ? "null" : request.headers.keySet().toString(), request.params == null ? "null" : request.params.toString()));
    }

    public boolean getBackupSate(Context context, String roomSession, Bundle bundle) throws UnsupportedEncodingException, InterruptedException, JSONException {
        // Starts at retryCount 0 on the api_state_query path.
        return getBackupSate(context, roomSession, bundle, context.getString(R.string.api_state_query), 0);
    }

    /**
     * Asks whether the room session's state is ready and returns true only when data is the
     * boolean true or the string "true". Before sending it waits 500, or the REQUEST_RATE_ISOK
     * preference entry at index min(retryCount, size - 1). Codes matched by needRetry retry after
     * a further 500 while retryCount is below 3; other failures are thrown.
     */
    public boolean getBackupSate(Context context, String roomSession, Bundle bundle, String api, int retryCount)
            throws UnsupportedEncodingException, InterruptedException, JSONException {
        HttpHelper.HttpRequest request = getHttpRequest(context, api);
        request.params.put("roomSession", roomSession);
        setLocationParams(context, request);
        request.headers = buildHeader(bundle);

        if (CloudAppClientInternal.TelriBexInnerConst.USE_CLIENT_TOKEN) {
            request.body = buildParams(request.params, null).getBytes();
        } else {
            request.body = HttpHelper.buildParams(request.params, null).getBytes();
        }
        request.params = null;

        try {
            int sleep = 500;
            String stringSet = Utils.getPreferences().getString("REQUEST_RATE_ISOK", "");
            if (!TextUtils.isEmpty(stringSet)) {
                Log.info(TAG, "stringSet is " + stringSet);
                List<String> list = parseConfigValue(stringSet);
                if (list != null && !list.isEmpty()) {
                    final int size = list.size();
                    final int index = retryCount > (size - 1) ? (size - 1) : retryCount;
                    sleep = Integer.parseInt(list.get(index));
                }
            }
            Log.info(TAG, "==========sleep========" + sleep);
            Thread.sleep(sleep);
        } catch (InterruptedException e) {
            e.printStackTrace();
            // The interrupt flag is set again so the loop in parseStreamingResult can see it and
            // stop.
            Thread.currentThread().interrupt();
        }

        HttpHelper.HttpResult result = HttpHelper.post(request);
        try {
            // new String(request.body) uses the default charset and serves only this log line.
            Log.info(TAG, "getBackupSate url " + request.url + ", " + new String(request.body) + ", response " + result.rspCode);
            String url = request.url;
            if (TextUtils.isEmpty(url) || -1 == url.indexOf("t=")) {
                new String(request.body, "UTF-8");
            }
            checkHttpResult(result);
        } catch (Exception e) {
            e.printStackTrace();

            if (!(e instanceof AcsPlayerException)) {
                throw e;
            }

            if (retryCount < 3) {

            } else {
                throw e;
            }

            final AcsPlayerException acsPlayerException = (AcsPlayerException) e;
            final int code = acsPlayerException.getCode();
            final String originCode = acsPlayerException.getOriginCode();
            final String message = e.getMessage();
            Log.info(TAG, String.format("getSate code is %s , originCode is %s , message is %s", code, originCode, message));

            if (needRetry(originCode, code)) {
                Thread.sleep(500);
                Log.info(TAG, "============getSate retry  ===========" + (retryCount + 1));
                return getBackupSate(context, roomSession, bundle, api, retryCount + 1);
            }

            throw e;
        }

        JSONObject jsonObject = new JSONObject(result.rspContent);
        return "true".equals(jsonObject.optString("data", "false"));
    }

    public String getDownloadUrl(Context context, Bundle bundle) throws AcsPlayerException {
        // Uses the api_download_backup_files path; see the three-argument form.
        return getDownloadUrl(context, context.getString(R.string.api_download_backup_files), bundle);
    }

    /**
     * Requires non-empty pkgName and appBackupFileRestorePath in the bundle argument and throws
     * 5021001 with a different message for each. Only pkg is sent, with headers from mBundle. The
     * raw reply is returned after checkHttpResult.
     */
    public String getDownloadUrl(Context context, String api, Bundle bundle) throws AcsPlayerException {
        String pkg = bundle.getString("pkgName", "");
        String restorePath = bundle.getString("appBackupFileRestorePath", "");
        if (TextUtils.isEmpty(pkg)) {
            throw new AcsPlayerException(5021001, context.getString(R.string.streamsdk_dialog_lose_params));
        }

        if (TextUtils.isEmpty(restorePath)) {
            throw new AcsPlayerException(5021001, context.getString(R.string.streamsdk_dialog_empty_restore_path));
        }

        HttpHelper.HttpRequest request = getHttpRequest(context, api);

        request.params.put("pkg", pkg);
        setLocationParams(context, request);
        request.headers = buildHeader(mBundle, "ACCESS_TOKEN");

        if (CloudAppClientInternal.TelriBexInnerConst.USE_CLIENT_TOKEN) {
            request.body = buildParams(request.params, null).getBytes();
        } else {
            request.body = HttpHelper.buildParams(request.params, null).getBytes();
        }

        request.params = null;

        HttpHelper.HttpResult result = HttpHelper.post(request);
        checkHttpResult(result);

        return result.rspContent;
    }

    public boolean getRTSASwitch(Context context) throws AcsPlayerException, JSONException {
        // Uses the access_app_sc application on the current environment's host, bypassing the pool
        // or default choice made by getHttpRequest.
        HttpHelper.HttpRequest request = buildHttpRequest(context, getHost(context, getSCApplicationId(context)), context.getString(R.string.api_get_switch));

        Log.info(TAG, "=======checkSupportDecOptimization=======" + request.params.toString());
        setLocationParams(context, request);
        setPublicParams(request);
        request.headers = buildHeader(mBundle);

        if (CloudAppClientInternal.TelriBexInnerConst.USE_CLIENT_TOKEN) {
            request.body = buildParams(request.params, null).getBytes();
        } else {
            request.body = HttpHelper.buildParams(request.params, null).getBytes();
        }
        request.params = null;

        HttpHelper.HttpResult result = HttpHelper.post(request);

        try {
            // Only status 200 is required: data is returned as a boolean without checking the JSON
            // code. Any other status throws AcsPlayerException with the HTTP status as its code
            // and the body as its message.
            if (200 == result.rspCode) {
                JSONObject jsonObject = new JSONObject(result.rspContent);
                Log.info(TAG, "========checkBoolResult=========" + jsonObject);
                return jsonObject.optBoolean("data", false);
            } else {
                throw new AcsPlayerException(result.rspCode, result.rspContent);
            }

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Reads access_app_sc whatever mEnv is; mEnv is only logged.
     */
    public String getSCApplicationId(Context context) {
        int resId = R.string.access_app_sc;
        String applicationId = context.getString(resId);
        Log.info(TAG, String.format("getSCApplicationId env is %s , application id  is %s", mEnv.toString(), applicationId));

        return applicationId;
    }

    /**
     * Fetches client config for the member id and stores three known entries as preferences.
     * REQUEST_RATE_ISOK and REQUEST_RATE_GET_JOB_RESULT set the wait schedules of getBackupSate
     * and getAsyncAutoStreamResult; LANGUAGE_PACKAGE_UPDATETIME is stored as well. If the member's
     * query fails or has no data, it tries once more with member id 0. Errors are printed and
     * never thrown.
     */
    public void queryConfigInfo(Context context, Bundle bundle) {
        if (mEnv == null) {
            mEnv = HttpConfig.CloudEnv.SQC;
        }
        String env = mEnv.getValue();
        final int MEMBER_ID_DEFAULT = 0;
        // Defaults here differ from getMemId: there is no NEWTEST branch, so an empty member id
        // becomes "159" in that environment.
        if (TextUtils.isEmpty(mMemberId)) {
            if (mEnv == HttpConfig.CloudEnv.YYX) {
                mMemberId = "415";
            } else {
                mMemberId = "159";
            }
        }
        Log.info(TAG, "queryConfigInfo Env " + env + ", mMemberId = " + mMemberId);
        int resId = Utils.getStringIdByName(context, "access_url_" + env);
        // A missing access_url_<env> resource falls back to access_url_extra_service_sqc, not
        // access_url_pro_cluster as in getHost, and DomainChecker is not consulted.
        String hostResource = resId == 0 ? "" : context.getResources().getString(resId);
        String host = (TextUtils.isEmpty(hostResource) ? context.getResources().getString(R.string.access_url_extra_service_sqc) : hostResource) + getSCApplicationId(context);

        String api = context.getString(R.string.api_query_config_info);


        HttpHelper.HttpRequest request = buildHttpRequest(context, host, api);
        // The URL is used as a format string whose placeholder takes the member id; the request is
        // then rebuilt with a 5000 timeout.
        String url = String.format(request.url, mMemberId);
        request = new HttpHelper.HttpRequest(url, 5000);
        HttpHelper.HttpResult result = HttpHelper.get(request);
        Object data = null;
        try {
            checkHttpResult(result);
            data = new JSONObject(result.rspContent).opt("data");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (data == null) {
            try {
                Log.info(TAG, " MemberId data is null , query default info , mMemberId is " + mMemberId);
                url = String.format(host + api, MEMBER_ID_DEFAULT);
                request = new HttpHelper.HttpRequest(url, 5000);
                result = HttpHelper.get(request);
                checkHttpResult(result);
                data = new JSONObject(result.rspContent).opt("data");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        Log.info(TAG, " data is " + data);

        JSONObject config;
        // Only a JSON array is used, so any other data type, or none, leaves the stored
        // preferences unchanged.
        if (data != null && data instanceof JSONArray) {
            JSONArray configArray = (JSONArray) data;
            final int length = configArray.length();
            String code;
            String configValue;
            for (int i = 0; i < length; i++) {
                config = configArray.optJSONObject(i);
                code = config.optString("code");
                configValue = config.optString("value");
                if ("REQUEST_RATE_ISOK".equals(code)) {
                    // Empty values are skipped, so a blank entry never clears a stored schedule.
                    if (!TextUtils.isEmpty(configValue)) {
                        // commit() writes the preference synchronously on the calling thread.
                        Utils.getPreferences().edit().putString("REQUEST_RATE_ISOK", configValue).commit();
                    }
                } else if ("REQUEST_RATE_GET_JOB_RESULT".equals(code)) {
                    if (!TextUtils.isEmpty(configValue)) {
                        Utils.getPreferences().edit().putString("REQUEST_RATE_GET_JOB_RESULT", configValue).commit();
                    }
                } else if ("LANGUAGE_PACKAGE_UPDATETIME".equals(code)) {
                    if (!TextUtils.isEmpty(configValue)) {
                        Utils.getPreferences().edit().putString("LANGUAGE_PACKAGE_UPDATETIME", configValue).commit();
                    }
                } else {
                    Log.info(TAG, " do nothing ");
                }
            }
        }
    }

    /**
     * Splits on commas without trimming. "500, 1000" yields "500" and " 1000", and
     * Integer.parseInt in the callers then throws on the leading space. String.split drops
     * trailing empty entries, so "500,," gives one entry and "," gives none, which returns null.
     */
    public List<String> parseConfigValue(String stringSet) {
        String[] values = stringSet.split(",");
        if (values == null || values.length <= 0) {
            return null;
        }

        List<String> result = new LinkedList<>();
        for (String value : values) {
            result.add(value);
        }

        return result;
    }

    /**
     * JSON form of buildParams. Each param except "sign" goes into the object with its raw value,
     * while its URL-encoded value joins the sign list. A millisecond timestamp is added as "t".
     * "sign" is the MD5 from buildSignValue with the given bundle, or "" when hashing failed.
     * Nothing in this class calls it.
     */
    public JSONObject buildJsonParams(Map<String, String> params, String secretKey, Bundle bundle) throws JSONException {
        List<String> paramValues = new ArrayList<>();
        JSONObject jsonObject = new JSONObject();
        if (params != null && !params.isEmpty()) {
            for (Map.Entry<String, String> kv : params.entrySet()) {
                String key = kv.getKey();
                String value = kv.getValue();
                value = value == null ? "" : value;
                if (!key.equals("sign")) {
                    try {
                        paramValues.add(URLEncoder.encode(value, "UTF-8"));
                        jsonObject.putOpt(key, value);
                    } catch (Exception e) {
                        Log.error(key, e.toString());
                        e.printStackTrace();
                    }
                }
            }
        }

        String time = String.valueOf(System.currentTimeMillis());
        jsonObject.putOpt("t", time);
        paramValues.add(time);
        String sign = buildSignValue(paramValues, secretKey, bundle);
        jsonObject.putOpt("sign", sign != null ? sign : "");
        return jsonObject;
    }

    /**
     * Builds a form body key=encoded&...&t=T&sign=S. Values are URL-encoded as UTF-8 (null becomes
     * ""), and an incoming "sign" key is dropped. The sign covers the encoded values plus the
     * timestamp T. Key order follows the map's iteration order, which is unspecified for a
     * HashMap, but the sign does not depend on it because buildSignValue sorts the values.
     */
    public String buildParams(Map<String, String> params, String secretKey) {
        List<String> paramValues = new ArrayList();
        StringBuilder buffer = new StringBuilder();
        if (params != null && !params.isEmpty()) {
            Iterator paraIter = params.entrySet().iterator();

            while (paraIter.hasNext()) {
                Map.Entry kv = (Map.Entry) paraIter.next();
                String key = (String) kv.getKey();
                String value = (String) kv.getValue();
                value = value == null ? "" : value;
                if (!key.equals("sign")) {
                    try {
                        String enCodeValue = URLEncoder.encode(value, "UTF-8");
                        paramValues.add(enCodeValue);
                        buffer.append(key).append("=").append(enCodeValue).append("&");
                    } catch (Exception e) {
                        Log.error(key, e.toString());
                        e.printStackTrace();
                    }
                }
            }
        }

        String time = String.valueOf(System.currentTimeMillis());
        buffer.append("t=").append(time).append("&");
        paramValues.add(time);
        // userId and userPhoneId always come from mBundle; mBundle's secretKey is used only when
        // the secretKey argument is empty.
        String sign = buildSignValue(paramValues, secretKey, this.mBundle);
        buffer.append("sign=").append(sign != null ? sign : "");
        return buffer.toString();
    }

    /**
     * Sorts the values with String.compareTo, so "10" sorts before "9", and the caller's list is
     * sorted in place. It joins them with "&" and appends userId, userPhoneId and the key, then
     * returns the MD5 digest as text from Tools.byteArrayToString, or null if hashing throws.
     * Example: ["b", "a", "123"] gives "123&a&b&<userId>&<userPhoneId>&<key>". Keys are not
     * signed, only values.
     */
    public String buildSignValue(List<String> paramsValue, String secretKey, Bundle bundle) {
        String privateSecretKey = secretKey;
        if (TextUtils.isEmpty(secretKey)) {
            privateSecretKey = bundle.getString("secretKey");
        }

        if (paramsValue.size() > 1) {
            Collections.sort(paramsValue, new Comparator<String>() {
                public int compare(String s1, String s2) {
                    return s1.compareTo(s2);
                }
            });
        }

        StringBuilder signFactor = new StringBuilder();
        // Both callers in this class add the timestamp before calling, so the list always has at
        // least one entry here.
        signFactor.append(paramsValue.get(0));

        for (int i = 1; i < paramsValue.size(); ++i) {
            signFactor.append("&").append(paramsValue.get(i));
        }
        // A missing userId or userPhoneId is appended as the text "null", so it still changes the
        // sign.
        signFactor.append("&").append(bundle.getString("userId"));
        signFactor.append("&").append(bundle.getString("userPhoneId"));

        signFactor.append("&").append(privateSecretKey);
        String sign = null;
        try {
            MessageDigest ex = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset. The values are URL-encoded ASCII, but
            // userId, userPhoneId and the key are hashed exactly as they are.
            ex.update(signFactor.toString().getBytes());
            byte[] arrayOfByte = ex.digest();
            sign = Tools.byteArrayToString(arrayOfByte);
        } catch (Exception e) {
            Log.error(TAG, e.toString());
            e.printStackTrace();
        }

        return sign;
    }

    public boolean renewalToken(Context context) {
        return renewalToken(context, mBundle);
    }

    /**
     * Always signs the body with this class's buildParams, whatever USE_CLIENT_TOKEN is, and
     * returns the data boolean through checkBoolResult, so any failure reads as false.
     */
    public boolean renewalToken(Context context, Bundle bundle) {
        HttpHelper.HttpRequest request = getHttpRequest(context, context.getString(R.string.api_client_token_renewal_token));
        setPublicParams(request);
        request.headers = buildHeader(bundle);
        request.body = buildParams(request.params, null).getBytes();
        request.params = null;
        HttpHelper.HttpResult result = HttpHelper.post(request);
        return checkBoolResult(result);
    }


    /**
     * Reports the codec of the player's profile at index 2 with the model and the room session,
     * and returns the data boolean through checkBoolResult.
     */
    public boolean recordNewCodec(Context context,String api) {
        HttpHelper.HttpRequest request = getHttpRequest(context, api);
        request.params.put("category", Build.MODEL);
        final int codec = IPlayer.player().getProfile(2).codec;
        Log.info(TAG, "codec is " + codec);
        request.params.put("coding", String.valueOf(codec));
        request.params.put("roomSession", mBundle.getString("roomSession"));
        setPublicParams(request);
        request.headers = buildHeader(mBundle);
        if (CloudAppClientInternal.TelriBexInnerConst.USE_CLIENT_TOKEN) {
            request.body = buildParams(request.params, null).getBytes();
        } else {
            request.body = HttpHelper.buildParams(request.params, null).getBytes();
        }
        request.params = null;

        HttpHelper.HttpResult result = HttpHelper.post(request);
        return checkBoolResult(result);

    }

    /**
     * Uses the api_record_codec path; see the two-argument form.
     */
    public boolean recordNewCodec(Context context) {
        return recordNewCodec(context, context.getString(R.string.api_record_codec));
    }

    /**
     * Sends the player slot token as applyToken together with the audit token, rights and right
     * owner. checkHttpResult throws on failure; a passing reply returns its data boolean.
     */
    public boolean acquireCtrl(Context context, String api, String auditToken, String rights, String rightOwner) {
        HttpHelper.HttpRequest request = getHttpRequest(context, api);
        request.params.put("applyToken", IPlayer.player().slotInfo().token);
        request.params.put("auditToken", auditToken);
        request.params.put("rightOwner", rightOwner);
        request.params.put("rights", rights);
        setLocationParams(context, request);
        request.headers = buildHeader(mBundle);

        if (CloudAppClientInternal.TelriBexInnerConst.USE_CLIENT_TOKEN) {
            request.body = buildParams(request.params, null).getBytes();
        } else {
            request.body = HttpHelper.buildParams(request.params, null).getBytes();
        }

        request.params = null;
        HttpHelper.HttpResult result = HttpHelper.post(request);
        checkHttpResult(result);

        try {
            JSONObject jsonObject = new JSONObject(result.rspContent);
            return jsonObject.optBoolean("data", false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Uses the api_acquire_ctr path; see the five-argument form.
     */
    public boolean acquireCtrl(Context context, String auditToken, String rights, String rightOwner) {
        return acquireCtrl(context, context.getString(R.string.api_acquire_ctr), auditToken, rights, rightOwner);
    }

    /**
     * The slot token goes in the auditToken field and the auditToken argument in the rights field.
     * applyToken, auditStatus (as decimal text) and rightOwner are sent as given. Reply handling
     * matches acquireCtrl.
     */
    public boolean auditCtrl(Context context, String api, String applyToken, String auditToken, int auditStatus, String rightOwner) {
        HttpHelper.HttpRequest request = getHttpRequest(context, api);
        request.params.put("applyToken", applyToken);
        request.params.put("auditToken", IPlayer.player().slotInfo().token);
        request.params.put("rights", auditToken);
        request.params.put("auditStatus", String.valueOf(auditStatus));
        request.params.put("rightOwner", rightOwner);
        setLocationParams(context, request);
        request.headers = buildHeader(mBundle);

        if (CloudAppClientInternal.TelriBexInnerConst.USE_CLIENT_TOKEN) {
            request.body = buildParams(request.params, null).getBytes();
        } else {
            request.body = HttpHelper.buildParams(request.params, null).getBytes();
        }

        request.params = null;
        HttpHelper.HttpResult result = HttpHelper.post(request);
        checkHttpResult(result);

        try {
            JSONObject jsonObject = new JSONObject(result.rspContent);
            return jsonObject.optBoolean("data", false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public boolean auditCtrl(Context context, String applyToken, String auditToken, int auditStatus, String rightOwner) {
        // Uses the api_ctrl_audit path; see the six-argument form.
        return auditCtrl(context, context.getString(R.string.api_ctrl_audit), applyToken, auditToken, auditStatus, rightOwner);
    }

    /**
     * The auditToken argument is sent as visitorUid. Reply handling matches acquireCtrl.
     */
    public boolean grantCtrl(Context context, String api, String auditToken, String rights) {
        HttpHelper.HttpRequest request = getHttpRequest(context, api);
        request.params.put("visitorUid", auditToken);
        request.params.put("rights", rights);
        setLocationParams(context, request);
        request.headers = buildHeader(mBundle);

        if (CloudAppClientInternal.TelriBexInnerConst.USE_CLIENT_TOKEN) {
            request.body = buildParams(request.params, null).getBytes();
        } else {
            request.body = HttpHelper.buildParams(request.params, null).getBytes();
        }

        Log.info(TAG, "======grantCtrl=====" + request.headers.keySet());
        request.params = null;
        HttpHelper.HttpResult result = HttpHelper.post(request);
        checkHttpResult(result);

        try {
            JSONObject jsonObject = new JSONObject(result.rspContent);
            return jsonObject.optBoolean("data", false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public boolean grantCtrl(Context context, String auditToken, String rights) {
        // Uses the api_grant_ctrl path; see the four-argument form.
        return grantCtrl(context, context.getString(R.string.api_grant_ctrl), auditToken, rights);
    }

    /**
     * Sends userId as visitorUid; String.valueOf turns a null id into "null". Reply handling
     * matches acquireCtrl.
     */
    public boolean kickUser(Context context, String api, String userId) {
        HttpHelper.HttpRequest request = getHttpRequest(context, api);
        request.params.put("visitorUid", String.valueOf(userId));
        setLocationParams(context, request);
        request.headers = buildHeader(mBundle);

        if (CloudAppClientInternal.TelriBexInnerConst.USE_CLIENT_TOKEN) {
            request.body = buildParams(request.params, null).getBytes();
        } else {
            request.body = HttpHelper.buildParams(request.params, null).getBytes();
        }
        request.params = null;
        HttpHelper.HttpResult result = HttpHelper.post(request);
        checkHttpResult(result);

        try {
            JSONObject jsonObject = new JSONObject(result.rspContent);
            return jsonObject.optBoolean("data", false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public boolean kickUser(Context context, String userId) {
        // Uses the api_kick_user path; see the three-argument form.
        return kickUser(context, context.getString(R.string.api_kick_user), userId);
    }

    /**
     * Sends the player slot token as masterUid. Reply handling matches acquireCtrl.
     */
    public boolean kickAllUsers(Context context, String api) {
        HttpHelper.HttpRequest request = getHttpRequest(context, api);
        request.params.put("masterUid", IPlayer.player().slotInfo().token);
        setLocationParams(context, request);
        request.headers = buildHeader(mBundle);

        if (CloudAppClientInternal.TelriBexInnerConst.USE_CLIENT_TOKEN) {
            request.body = buildParams(request.params, null).getBytes();
        } else {
            request.body = HttpHelper.buildParams(request.params, null).getBytes();
        }

        request.params = null;
        HttpHelper.HttpResult result = HttpHelper.post(request);
        checkHttpResult(result);

        try {
            JSONObject jsonObject = new JSONObject(result.rspContent);
            return jsonObject.optBoolean("data", false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public boolean kickAllUsers(Context context) {
        // Uses the api_kick_all_users path; see the two-argument form.
        return kickAllUsers(context, context.getString(R.string.api_kick_all_users));
    }

    /**
     * Same shape as grantCtrl against api_countermand_ctrl; a null auditToken is sent as "null".
     */
    public boolean countermandCtrl(Context context, String api, String auditToken, String rights) {
        HttpHelper.HttpRequest request = getHttpRequest(context, api);
        request.params.put("visitorUid", String.valueOf(auditToken));
        request.params.put("rights", rights);
        setLocationParams(context, request);
        request.headers = buildHeader(mBundle);

        if (CloudAppClientInternal.TelriBexInnerConst.USE_CLIENT_TOKEN) {
            request.body = buildParams(request.params, null).getBytes();
        } else {
            request.body = HttpHelper.buildParams(request.params, null).getBytes();
        }

        request.params = null;
        HttpHelper.HttpResult result = HttpHelper.post(request);
        checkHttpResult(result);

        try {
            JSONObject jsonObject = new JSONObject(result.rspContent);
            return jsonObject.optBoolean("data", false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public boolean countermandCtrl(Context context, String auditToken, String rights) {
        // Uses the api_countermand_ctrl path; see the four-argument form.
        return countermandCtrl(context, context.getString(R.string.api_countermand_ctrl), auditToken, rights);
    }

    public Bundle getBundle() {
        // Returns the live session bundle, so changes made by the caller affect later requests.
        return mBundle;
    }

    /**
     * Replaces mBundle's contents with the given entries and installs its secretKey as the global
     * secret key. Passing mBundle itself changes nothing. A missing userId is only logged, and
     * buildSignValue then signs with the text "null".
     */
    public void putBundle(Bundle bundle) {
        if (!bundle.containsKey("userId")) {
            Log.error(TAG, "  not has userId ");
        }
        if (bundle != mBundle) {
            mBundle.clear();
            mBundle.putAll(bundle);
            String rtcSecretKey = mBundle.getString("secretKey");
            Log.info(TAG, String.format(" bundle keys are %s , has secretKey %s ", bundle.keySet(), !TextUtils.isEmpty(rtcSecretKey)));
            Utils.setSecretKey(rtcSecretKey);
        }
    }

    public String getUserPhoneIP(Context context, Bundle bundle) {
        // When an auth token is required, the bundle is copied into mBundle, exchanged through
        // getAuthToken, and the updated values are copied back. Both bundles then hold the RTC
        // token and secret, and originalAccessToken. Token errors are printed and the request
        // below still runs.
        if (Utils.checkUseAuthToken(bundle)) {
            try {
                bundle.putString("originalAccessToken", bundle.getString("accessToken"));
                mBundle.clear();
                mBundle.putAll(bundle);
                Log.info(TAG, "getUserPhoneIP modify origin bundle data " + mBundle.keySet());
                getAuthToken(context);
                bundle.clear();
                bundle.putAll(mBundle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        HttpHelper.HttpRequest request = getHttpRequest(context, context.getString(R.string.api_get_user_phone_ip));
        final String userPhoneId = bundle.getString("userPhoneId");
        request.params.put("userPhoneId", userPhoneId);

        // The signed params go into the query string of a GET with a 5000 timeout. The sign uses
        // the bundle's secretKey, but userId and userPhoneId come from mBundle, which equals the
        // bundle only after the copy above.
        String treq = request.url + "?" + buildParams(request.params, bundle.getString("secretKey"));
        request = new HttpHelper.HttpRequest(treq, 5000);
        request.headers = buildHeader(bundle, "ACCESS_TOKEN");
        HttpHelper.HttpResult result = HttpHelper.get(request);
        try {
            // The reply's external address, port and device id are cached with SpUtils. The raw
            // reply is returned even when checkHttpResult throws.
            checkHttpResult(result);
            JSONObject resultRoot = new JSONObject(result.rspContent);
            JSONObject resultObj = resultRoot.optJSONObject("data");
            if (resultObj != null) {
                JSONObject external = null;
                String publicIP = "";
                int aport = 0;
                external = resultObj.optJSONObject("external");
                if (external != null) {
                    publicIP = external.optString("address");
                    aport = external.optInt("aport");

                    Log.info(TAG, "getUserPhoneIP userPhoneId " + userPhoneId + ", " + external.optInt("aport") + ", " + resultObj.optString("deviceId"));
                    SpUtils.addUserPhoneInfo(userPhoneId, external.optString("address"), external.optInt("aport"), resultObj.optString("deviceId"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return result.rspContent;
    }

    /**
     * Sends the token under the header name ACCESS_TOKEN.
     */
    public Map<String, String> buildHeader(Bundle bundle) {
        return buildHeader(bundle, "ACCESS_TOKEN");
    }

    /**
     * Puts the access token under tokenKey ("" when absent) and phone_id from userPhoneId, or
     * DeviceHelper.getUid() when that is empty. USER_ID is added only when userId is non-empty. os
     * is "harmony" or "android", and traceCode is copied as is, which may be null.
     */
    public Map<String, String> buildHeader(Bundle bundle, String tokenKey) {
        Map<String, String> headers = new HashMap<>();
        String accessToken = bundle.getString("accessToken", "");
        headers.put(tokenKey, accessToken);

        String userPhoneId = bundle.getString("userPhoneId", "");
        String userId = bundle.getString("userId", "");
        headers.put("phone_id", TextUtils.isEmpty(userPhoneId) ? DeviceHelper.getUid() : userPhoneId);
        if (!TextUtils.isEmpty(userId)) {
            headers.put("USER_ID", userId);
        }
        headers.put("os", Utils.isHarmonyOS() ? "harmony".toLowerCase() : "Android".toLowerCase());

        headers.put("traceCode", bundle.getString("traceCode"));


        return headers;
    }

    public void uploadTraceSudunInfo(Context context, JSONObject jsonObject) throws IOException {
        // Formats today's date as yyyy-MM-dd in the default time zone into the
        // api_trace_sudun_info path. That path is appended to ElkConstants.getElkUrl(), the URL is
        // signed with Signer and the JSON is sent through postJsonUnSign. The reply is discarded.
        String url = String.format(context.getString(R.string.api_trace_sudun_info), new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        postJsonUnSign(jsonObject, Signer.makeSignUrl(ElkConstants.getElkUrl() + url));
    }

    public void uploadTraceBehaviorInfo(Context context, JSONObject jsonObject) throws IOException {
        // Same as uploadTraceSudunInfo, but the api_trace_behavior_info path takes the channel
        // before the date.
        String url = String.format(context.getString(R.string.api_trace_behavior_info), CloudAppClient.getChannel(), new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        postJsonUnSign(jsonObject, Signer.makeSignUrl(ElkConstants.getElkUrl() + url));
    }

    public void uploadTrace(Context context, JSONObject jsonObject) throws IOException {
        // Same as uploadTraceBehaviorInfo with the api_trace_upload path.
        String url = String.format(context.getString(R.string.api_trace_upload), CloudAppClient.getChannel(), new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        postJsonUnSign(jsonObject, Signer.makeSignUrl(ElkConstants.getElkUrl() + url));
    }

    public void uploadProfileTrace(Context context, JSONObject jsonObject) throws IOException {
        // Same as uploadTraceBehaviorInfo with the api_profile_trace_upload path.
        String url = String.format(context.getString(R.string.api_profile_trace_upload), CloudAppClient.getChannel(), new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        postJsonUnSign(jsonObject, Signer.makeSignUrl(ElkConstants.getElkUrl() + url));
    }

    public void uploadStatusTrace(Context context, String apiUrl, JSONObject jsonObject) throws IOException {
        // The caller supplies the path format, which receives the channel and then the date.
        String url = String.format(apiUrl, CloudAppClient.getChannel(), new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        postJsonUnSign(jsonObject, Signer.makeSignUrl(ElkConstants.getElkUrl() + url));
    }

    // 不经包装地抛出任意异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so any Throwable, checked or not, is thrown
        // unchanged without wrapping. The RuntimeException return type only lets callers write
        // throw rethrow(e), so the compiler treats that path as ending there.
        throw (T) thrown;
    }
}
