/*
 * Checks whether API domains can be reached and, when the current worker domain fails, picks a
 * working one to use instead. It tries a local cached worker domain first, then a backup top-level
 * domain that is used to ask the server for a new worker domain. isDomainAccessible combines a
 * connectivity check with a DNS lookup, and isUrlAccessible adds an HTTP HEAD probe.
 * checkWorkerDomainAvailable chains these checks on a background task, writes the chosen domain
 * into HttpConfig and DomainNameCache, and reports to the IRequestListener with either "success"
 * or a JSON error. One shared instance is reached through getInstance, and its failure counter is
 * kept across calls.
 */
package com.zallevan.client.request.cpc;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.zallevan.client.api.IRequestListener;
import com.zallevan.client.api.dispatch.HttpApiDispatch;
import com.zallevan.client.cache.DomainNameCache;
import com.zallevan.client.exception.ForceCloseException;
import com.zallevan.client.player.CloudAppClientInternal;
import com.zallevan.client.player.ConfigHelp;
import com.cylara.acsdk.widget.PlayerFragment;
import com.cylara.utils.LightService;
import com.cylara.utils.Log;
import com.sq.sdk.cloudgame.R;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class HttpDomainHelper {
    private static final String TAG = "DomainHelper";

    /**
     * Private, so the only instance is the one created by Inner and returned by getInstance.
     */
    private HttpDomainHelper() {}

    public Bundle getLastTopDomainUnavailableBundle() {
        return mLastTopDomainUnavailableBundle;
    }

    /**
     * Stores a new Bundle built from the given one, so later puts or removes on the caller's
     * bundle do not change the stored copy; passing null clears it.
     */
    public void setLastTopDomainUnavailableBundle(PlayerFragment lastTopDomainUnavailableFragment, Bundle lastTopDomainUnavailableBundle) {
        mLastTopDomainUnavailableFragment = lastTopDomainUnavailableFragment;
        mLastTopDomainUnavailableBundle = lastTopDomainUnavailableBundle == null ? null : new Bundle(lastTopDomainUnavailableBundle);
    }

    public PlayerFragment getLastTopDomainUnavailableFragment() {
        return mLastTopDomainUnavailableFragment;
    }

    private Bundle mLastTopDomainUnavailableBundle;
    private PlayerFragment mLastTopDomainUnavailableFragment;

    /**
     * Counts how often no backup top domain could be found. It is compared with the configured
     * limit to choose the error code, and it grows across calls because the helper is shared.
     */
    private int mCallBackUnavailableCount;

    /**
     * Builds a JSON text such as {"code":5021305,"message":"x"} for listener errors; if
     * JSONException is thrown, the empty string is returned instead.
     */
    private static String createErrorMsg(int errCode, String errMsg) {
        String err = "";
        try {
            JSONObject jErr = new JSONObject();
            jErr.put("code", errCode);
            jErr.put("message", errMsg);
            err = jErr.toString();
        } catch (JSONException e) {
            Log.info(TAG, "createErrorMsg " + e.getMessage());
        }
        return err;
    }

    /**
     * Holder class: INSTANCE is created when Inner is first initialised, which happens on the
     * first getInstance call, and JVM class initialisation makes that creation happen once.
     */
    public static class Inner {
        private static final HttpDomainHelper INSTANCE = new HttpDomainHelper();

        private Inner() {}
    }

    public static HttpDomainHelper getInstance() {
        return Inner.INSTANCE;
    }

    /**
     * Walks the cached backup top domains in list order and returns the first that passes the
     * network and DNS check. It returns an empty string when the list is null or empty, or when
     * none resolves. Each entry costs a DNS lookup, so it runs inside the background task.
     */
    private String findBakTopDomainName(Context appContext) {
        Log.info(TAG, "findBakTopDomainName begin ");
        String bakTopDomainName = "";
        List<String> topDomainNames = DomainNameCache.getInstance().getCacheBakTopDomainNameArrays();
        if (topDomainNames != null && !topDomainNames.isEmpty()) {
            for (String bkDomainName : topDomainNames) {
                RespType respType = isDomainAccessible(appContext, bkDomainName);
                if (respType == RespType.RESOLVE_SUCCESS) {
                    bakTopDomainName = bkDomainName;
                    Log.info(TAG, "success to findBakTopDomainName: " + bakTopDomainName);
                    return bakTopDomainName;
                }
            }
        }
        return bakTopDomainName;
    }

    /**
     * Retries by recursion: after a failed attempt with retryCount below retryMaxCount, it sleeps
     * retryInterval milliseconds and calls itself with the count plus one. For example, with a max
     * of 3, attempts run at counts 0, 1, 2 and 3, giving up to four requests and three sleeps
     * before the empty string is returned. A result returned without an exception is passed back
     * as is, even if it is empty.
     */
    private String httpReqNewWorkerDomainName(String userId, int retryCount, int retryMaxCount, long retryInterval) throws InterruptedException {
        String newWorkerDomain = "";
        try {
            Bundle param = new Bundle();
            param.putString("userId", userId);
            newWorkerDomain = HttpApiDispatch.reqGetUserWorkerDomainByBakTopDomainName(param);
        } catch (Exception e) {
            Log.info(TAG, "httpReqNewWorkerDomainName fail"
                    + ", userId: " + userId
                    + ", retryCount: " + retryCount
                    + ", maxCount: " + retryMaxCount
                    + ", onceWait: " + retryInterval);
            // A count of -1 disables retrying, so the first failure returns the empty string at
            // once.
            if (-1 == retryCount || retryCount >= retryMaxCount) {
                return newWorkerDomain;
            }
            // InterruptedException from this sleep is not caught here and propagates to the
            // caller.
            Thread.sleep(retryInterval);
            return httpReqNewWorkerDomainName(userId, ++retryCount, retryMaxCount, retryInterval);
        }
        return newWorkerDomain;
    }

    /**
     * 检测已经存在的可用 worker 域名
     * fromCall 为 0 时，当前域名可用后触发 reqSdkInitConfig
     */
    public synchronized void checkWorkerDomainAvailable(int fromCall, Context appContext, String receivedWorkerDomain, String userId, IRequestListener iRequestListener) {
        // When IS_CPC_API is false, no check runs and the listener succeeds at once on the
        // caller's thread. Otherwise, synchronized covers only this check and the scheduling of
        // the task, not the checks that run inside it.
        Log.info(TAG, "checkWorkerDomainAvailable begin  IS_CPC_API "+CloudAppClientInternal.TelriBexInnerConst.IS_CPC_API);
        if (!CloudAppClientInternal.TelriBexInnerConst.IS_CPC_API) {
            if (null != iRequestListener) {
                iRequestListener.onSuccess("success");
            }
            return;
        }
        // The DNS lookups and HTTP probes block, and Android does not allow network access on the
        // main thread, so all of this work runs on LightService.
        LightService.instance().execute(new Runnable() {
            @Override
            public void run() {
                String workerDomain = receivedWorkerDomain;
                // With no received domain, the check applies to the host HttpConfig already uses.
                if (TextUtils.isEmpty(workerDomain)) {
                    workerDomain = HttpConfig.getCurHost();
                }
                RespType respType = isDomainAccessible(appContext, workerDomain);
                Log.info(TAG, "checkWorkerDomainAvailable respType " + respType + " fromCall " + fromCall + " domain "+workerDomain);

                // Without an active connection, no fallback is tried, because every later step
                // needs the network; the listener gets code 5021305.
                if (respType.equals(RespType.NOT_NETWORK)) {
                    Log.info(TAG, " checkWorkerDomainAvailable NOT NETWORK fail" + " , fromCall " + fromCall);
                    if (null != iRequestListener) {
                        iRequestListener.onError(createErrorMsg(5021305,
                                appContext.getString(R.string.streamsdk_network_unavailable)));
                    }
                    return;
                }

                if (RespType.RESOLVE_SUCCESS == respType) {
                    // 存在多个worker域名并且userId 返回的结果和当前使用的不一致需要
                    // check userid worker domain
                    boolean isSameWorkerDomain = HttpConfig.getCurHost().equals(workerDomain);
                    Log.info(TAG, " checkWorkerDomainAvailable RESOLVE_SUCCESS success"
                            + " , fromCall " + fromCall
                            + ", isSameWorkerDomain " + isSameWorkerDomain);
                    // A different domain that resolved by DNS must also answer the HEAD probe
                    // before HttpConfig and the cache switch to it.
                    if (!isSameWorkerDomain) {
                        boolean isNewWorkerUrlAccessible = getInstance().isUrlAccessible(workerDomain, null);
                        Log.info(TAG, "checkWorkerDomainAvailable isNewWorkerUrlAccessible " + isNewWorkerUrlAccessible);
                        if (isNewWorkerUrlAccessible) {
                            HttpConfig.updateHttpDomainNameWithCloudEnv(workerDomain, HttpConfig.getCloudEnv());
                            DomainNameCache.getInstance().setLocalAvailableWorkerDomain(workerDomain);
                            if (null != iRequestListener) {
                                iRequestListener.onSuccess("success");
                            }
                            return;
                        }
                        // A failed probe is treated as a resolve failure, so control falls through
                        // to the local-domain fallback below.
                        respType = RespType.RESOLVE_FAIL;
                    }
                    Log.info(TAG, "checkWorkerDomainAvailable double check respType " + respType
                            + ", isSameWorkerDomain " + isSameWorkerDomain);
                    // 当前的 userId domain 以及可用无需做其他处理
                    if (RespType.RESOLVE_SUCCESS == respType) {
                        // Only fromCall 0 triggers the SDK config request, and only on this
                        // same-domain path; the switch at the probe above returns without it.
                        if (0 == fromCall) {
                            HttpApiDispatch.reqSdkInitConfig();
                        }
                        if (null != iRequestListener) {
                            iRequestListener.onSuccess("success");
                        }
                        return;
                    }
                }
                // 不可用则尝试获取本地的最后一次成功获取的 worker 域名信息
                if (RespType.RESOLVE_FAIL == respType) {
                    // Fallback order: the last worker domain saved in DomainNameCache, otherwise
                    // the current HttpConfig host.
                    workerDomain = DomainNameCache.getInstance().getLocalAvailableWorkerDomain();
                    if (TextUtils.isEmpty(workerDomain)) {
                        workerDomain = HttpConfig.getCurHost();
                    }
                    Log.info(TAG, "checkWorkerDomainAvailable localAvailableWorkerDomain " + workerDomain);
                    // Only DNS resolution is checked here, not the HEAD probe; on success
                    // HttpConfig is updated, but the cache is not rewritten.
                    if (!TextUtils.isEmpty(workerDomain) && RespType.RESOLVE_SUCCESS == getInstance().isDomainAccessible(appContext, workerDomain)) {
                        HttpConfig.updateHttpDomainNameWithCloudEnv(workerDomain, HttpConfig.getCloudEnv());
                        Log.info(TAG, "checkWorkerDomainAvailable success to update worker domain by local available " + workerDomain
                                + " fromCall " + fromCall);
                        if (null != iRequestListener) {
                            iRequestListener.onSuccess("success");
                        }
                        return;
                    } else {
                        Log.info(TAG, "checkWorkerDomainAvailable fail, try to get new worker domain by top backup domain" + " , fromCall " + fromCall);
                        // The new worker domain is requested per userId, so without one the backup
                        // path cannot run and the listener gets code 5021001.
                        if (TextUtils.isEmpty(userId)) {
                            Log.info(TAG, "checkWorkerDomainAvailable not to do, the userId is NULL" + " , fromCall " + fromCall);
                            if (null != iRequestListener) {
                                iRequestListener.onError(createErrorMsg(5021001, appContext.getString(R.string.streamsdk_dialog_msg_not_userid)));
                            }
                        } else {
                            String bakTopDomainName = getInstance().findBakTopDomainName(appContext);
                            if (TextUtils.isEmpty(bakTopDomainName)) {
                                Log.info(TAG, "checkWorkerDomainAvailable fail, findBakTopDomainName is NULL" + " , fromCall " + fromCall);
                                // The count is read before it is incremented. For example, with a
                                // limit of 2, the first two failures report 5021306 and every
                                // later failure reports 5021307.
                                boolean isCbToUpperLayer = mCallBackUnavailableCount < ConfigHelp.sConfigItem.cbTopDomainNameUnavailableLimitCount;
                                if (isCbToUpperLayer) {
                                    if (null != iRequestListener) {
                                        iRequestListener.onError(createErrorMsg(5021306, appContext.getString(R.string.streamsdk_dialog_core_fatal)));
                                    }
                                } else {
                                    if (null != iRequestListener) {
                                        iRequestListener.onError(createErrorMsg(5021307, appContext.getString(R.string.streamsdk_dialog_api_msg_connect_failed)));
                                    }
                                }
                                ++mCallBackUnavailableCount;
                            } else {
                                // The backup domain is written into HttpConfig before the
                                // worker-domain request. The request runs only when this update
                                // returns true; when it returns false, the listener is not called.
                                boolean isUpdateBakDomainToHttpCfg = HttpConfig.updateHttpDomainNameWithCloudEnv(bakTopDomainName, HttpConfig.getCloudEnv());
                                Log.info(TAG, "checkWorkerDomainAvailable bakTopDomainName: " + bakTopDomainName
                                        + ", isUpdateBakDomainToHttpCfg: " + isUpdateBakDomainToHttpCfg
                                        + ", fromCall " + fromCall);
                                // 尝试使用备份域名获取worker域名
                                if (isUpdateBakDomainToHttpCfg) {
                                    try {
                                        // Starts at retry count 0, using the configured maximum
                                        // retry count and interval between attempts.
                                        String newWorkerDomain = getInstance().httpReqNewWorkerDomainName(userId, 0,
                                                ConfigHelp.sConfigItem.httpApiGetNewWorkerDomainFailRetryMaxCount,
                                                ConfigHelp.sConfigItem.httpApiGetNewWorkerDomainFailRetryInterval);
                                        if (TextUtils.isEmpty(newWorkerDomain)) {
                                            Log.info(TAG, "reqGetUserWorkerDomainByBakTopDomainName fail, newWorkerDomain is NULL" + " , fromCall " + fromCall);
                                            // Both failure throws are caught below, where their
                                            // code and message are passed to the listener.
                                            throw new ForceCloseException(5021307, appContext.getString(R.string.streamsdk_dialog_api_msg_connect_failed));
                                        } else {
                                            // The returned domain must pass the network and DNS
                                            // check before it is used.
                                            boolean isAccessible = getInstance().isDomainAccessible(appContext, newWorkerDomain) == RespType.RESOLVE_SUCCESS;
                                            if (!isAccessible) {
                                                Log.info(TAG, "reqGetUserWorkerDomainByBakTopDomainName fail, newWorkerDomain is not available" + " , fromCall " + fromCall + ", " + newWorkerDomain);
                                                throw new ForceCloseException(5021307, appContext.getString(R.string.streamsdk_dialog_api_msg_connect_failed));
                                            } else {
                                                // The new domain becomes the HttpConfig host and the
                                                // cached local domain, so a later failure can fall
                                                // back to it. The SDK config request then runs
                                                // whatever fromCall is.
                                                boolean isUpdateNewWorkerToHttpCfg = HttpConfig.updateHttpDomainNameWithCloudEnv(newWorkerDomain, HttpConfig.getCloudEnv());
                                                DomainNameCache.getInstance().setLocalAvailableWorkerDomain(newWorkerDomain);
                                                Log.info(TAG, "checkWorkerDomainAvailable success, newWorkerDomain: " + newWorkerDomain
                                                        + ", isUpdateNewWorkerToHttpCfg " + isUpdateNewWorkerToHttpCfg
                                                        + ", fromCall " + fromCall);
                                                HttpApiDispatch.reqSdkInitConfig();
                                                // 返回上层
                                                if (null != iRequestListener) {
                                                    iRequestListener.onSuccess("success");
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        // Any exception, including InterruptedException from the
                                        // retry sleep, restarts the request factory even when
                                        // there is no listener. ForceCloseException supplies its
                                        // own code and message; anything else reports 5021307.
                                        CpcApiRequestFactory.getInstance().restart();
                                        if (null != iRequestListener) {
                                            int errCode = 5021307;
                                            String errMsg = appContext.getString(R.string.streamsdk_dialog_api_msg_connect_failed);
                                            if (e instanceof ForceCloseException) {
                                                errCode = ((ForceCloseException) e).getErrCode();
                                                errMsg = ((ForceCloseException) e).getErrMsg();
                                            }
                                            iRequestListener.onError(createErrorMsg(errCode, errMsg));
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    public boolean isDomainResolvable(String domain) {
        try {
            if (domain == null || domain.isEmpty()) {
                Log.info(TAG, "Domain is null or empty");
                return false;
            }
            InetAddress inetAddress;
            if (domain.startsWith("http://") || domain.startsWith("https://")) {
                URL url = new URL(domain);
                domain = url.getHost();
            } else {
                domain = domain.trim();
            }
            inetAddress = InetAddress.getByName(domain);
            Log.info(TAG, "isDomainResolvable : " + inetAddress.getHostAddress());
            return !inetAddress.getHostAddress().isEmpty();
        } catch (Exception e) {
            Log.error(TAG, "isDomainResolvable failed " + domain + ", " + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    /**
     * getActiveNetworkInfo returns null when there is no default network, which counts as
     * unavailable here.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Result of isDomainAccessible; callers branch on the value rather than on exceptions.
     */
    public enum RespType {
        RESOLVE_SUCCESS,
        NOT_NETWORK,
        RESOLVE_FAIL
    }

    /**
     * Connectivity is checked first, so being offline gives NOT_NETWORK rather than being confused
     * with a DNS failure.
     */
    public RespType isDomainAccessible(Context context, String baseUrl) {
        if (!isNetworkAvailable(context)) {
            return RespType.NOT_NETWORK;
        } else if (!isDomainResolvable(baseUrl)) {
            return RespType.RESOLVE_FAIL;
        } else {
            return RespType.RESOLVE_SUCCESS;
        }
    }

    public boolean isUrlAccessible(String baseUrl, String partUrl) {
        boolean response = true;
        HttpURLConnection connection = null;
        String path = TextUtils.isEmpty(partUrl) ? "/sc/cp/clientapi/cp/v1/user/device/checkIsMaintenance" : partUrl;
        try {
            if (baseUrl == null || baseUrl.isEmpty()) {
                Log.info(TAG, "isUrlAccessible Domain is null or empty");
                return false;
            }
            String apiUrl = baseUrl + path;
            if (!baseUrl.startsWith("http")) {
                apiUrl = "https://" + baseUrl + path;
            }
            Log.info(TAG, "isUrlAccessible apiUrl is " + apiUrl);
            URL mUrl = new URL(apiUrl);
            connection = (HttpURLConnection) mUrl.openConnection();
            connection.setConnectTimeout(ConfigHelp.sConfigItem.httpTimeout);
            connection.setReadTimeout(ConfigHelp.sConfigItem.httpReadTimeout);
            connection.setRequestMethod("HEAD");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Charset", "UTF-8");
            connection.setDoOutput(false);
            connection.setDoInput(true);
            connection.connect();
            int responseCode = connection.getResponseCode();
            Log.info(TAG, "isUrlAccessible responseCode is " + responseCode);
            // Only these three codes count as unreachable; any other code, such as 403 or 500,
            // leaves the result true.
            if (responseCode == 404 || responseCode == 502 || responseCode == 504) {
                response = false;
            }
        } catch (UnknownHostException e) {
            response = false;
            Log.error(TAG, "isUrlAccessible: UnknownHostException " + e.getMessage());
        } catch (SocketTimeoutException e) {
            response = false;
            Log.info(TAG, "isUrlAccessible: SocketTimeoutException " + e.getMessage());
        } catch (Exception e) {
            // Exceptions other than unknown host and timeout, such as a malformed URL or a refused
            // connection, still give true.
            response = true;
            Log.info(TAG, "isUrlAccessible failed " + e.getMessage());
        } finally {
            // Runs on every path once a connection was opened, so the connection is released.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return response;
    }
}
