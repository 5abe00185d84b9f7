/*
 * Fetches the SDK's init configuration from the server at most once per session and keeps the
 * results in static fields shared across the SDK. requestSdkInitConfig chooses between two
 * backends: a CPC API request parsed by parseCPCSdkInitConfigResult, or an HTTP request whose body
 * goes to parseSqcSdkInitConfigResult. Both parsers write to sConfigItem and
 * sServerSpecifyPlayerType. The mIsGetInitConfig flag blocks repeat requests and is cleared on
 * transport failures and by fini, so a later call can fetch again. getRtsaInterface maps the
 * player type the caller chose to an interface string.
 */
package com.zallevan.client.player;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.zallevan.client.api.CloudAppClient;
import com.zallevan.client.api.CloudAppRequestHelper;
import com.zallevan.client.api.IRequestListener;
import com.zallevan.client.cache.DomainNameCache;
import com.zallevan.client.config.MachineRegionalConfig;
import com.zallevan.client.config.SdkInitConfig;
import com.zallevan.client.request.HttpRequester;
import com.zallevan.client.request.RequestFactory;
import com.zallevan.client.request.cpc.CpcApiRequestFactory;
import com.zallevan.client.trace.BaseElkTracer;
import com.zallevan.client.trace.ElkOtherTracer;
import com.zallevan.client.utils.Utils;
import com.cylara.acsdk.adapter.AcsPlayer;
import com.cylara.utils.LightService;
import com.cylara.utils.Log;
import com.sq.api.core.HttpResponse;
import com.sq.api.core.callbak.HttpProgressNotifier;
import com.sq.api.core.callbak.OnHttpRequestListener;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

final public class ConfigHelp {

    /**
     * Built once, when the class loads. Every value parseCPCSdkInitConfigResult applies is written
     * into this one object, and fini does not reset it.
     */
    public static SdkInitConfig.ConfigItem sConfigItem = SdkInitConfig.getConfigItem();

    /**
     * Set by both parsers from the server's "rtsaInterface" value and cleared by fini.
     * getRtsaInterface does not read it.
     */
    public static PlayerType sServerSpecifyPlayerType = null;
    /**
     * Set through setUserSpecifyPlayerType and cleared by fini. It is the only input
     * getRtsaInterface uses.
     */
    public static PlayerType sUserSpecifyPlayerType = null;

    private static final String TAG = "ConfigHelp";

    /**
     * Guard for requestSdkInitConfig. It is set to true before any request is sent, and only the
     * failure paths and fini set it back to false.
     */
    private static boolean mIsGetInitConfig = false;

    /**
     * Returns "RTSA_v3" only when the caller chose PLAYER_RTSA_V3. A null choice, PLAYER_RTSA, or
     * any other type gives "RTSA".
     */
    public static String getRtsaInterface() {
        if (sUserSpecifyPlayerType != null) {
            //如果用户指定播放器类型
            if (sUserSpecifyPlayerType == PlayerType.PLAYER_RTSA) {
                return "RTSA";
            } else if (sUserSpecifyPlayerType == PlayerType.PLAYER_RTSA_V3) {
                return "RTSA_v3";
            }
        }
        return "RTSA";
    }

    /**
     * Clears the request guard and both player types so the next requestSdkInitConfig fetches
     * again. Values already written to sConfigItem stay.
     */
    public static void fini() {
        mIsGetInitConfig = false;
        sServerSpecifyPlayerType = null;
        sUserSpecifyPlayerType = null;
    }

    /**
     * This is a prefix test. For example, a server channel "abc_v2" matches a client channel
     * "abc", but "ab" does not. An empty or missing channel never matches.
     */
    private static boolean checkMatch(String channelName) {
        if (TextUtils.isEmpty(channelName)) {
            return false;
        }
        boolean isMatch = channelName.startsWith(CloudAppClient.getChannel());
        Log.info(TAG, "checkMatch " + " " + channelName + ", " + CloudAppClient.getChannel() + ", isMatch " + isMatch);
        return isMatch;
    }

    /**
     * Returns false when the body is empty, has no "data" key, has a channel that does not match,
     * or causes any exception. It returns true otherwise.
     */
    private static boolean parseCPCSdkInitConfigResult(Bundle bundle, HttpResponse response) {
        try {
            // Returning false here makes the caller record a failure trace with code 400.
            if (TextUtils.isEmpty(response.getBodyByteString())) {
                Log.info(TAG, " parseCPCSdkInitConfigResult is NULL return");
                return false;
            }
            JSONObject obj = new JSONObject(response.getBodyByteString());
            if (!obj.has("data")) {
                Log.info(TAG, " parseCPCSdkInitConfigResult data is NULL return");
                return false;
            }
            // If "data" is present but is not a JSON object, this is null: nothing is applied and
            // the method still returns true.
            JSONObject data = obj.optJSONObject("data");
            if (data != null) {
                long fkTenantId = data.optLong("fkTenantId");
                // The member id is set before the channel check, so it stays applied even when the
                // channel later fails to match.
                if (fkTenantId > 0) {
                    CloudAppClient.setMemberId(fkTenantId + "");
                }
                // 判断一下是否匹配
                String channel = data.optString("channel");
                // On a mismatch, none of the fields below are applied.
                if (!checkMatch(channel)) {
                    Log.info(TAG, " Not match the channel and version return");
                    return false;
                }

                String playerType = data.optString("rtsaInterface");
                if (!TextUtils.isEmpty(playerType)) {
                    Log.info(TAG, "update from sq-server setPlayerType  " + playerType);
                    // The comparison ignores case. Any other non-empty value leaves the previously
                    // set server player type unchanged.
                    if ("RTSA".equalsIgnoreCase(playerType)) {
                        ConfigHelp.sServerSpecifyPlayerType = PlayerType.PLAYER_RTSA;
                    } else if ("RTSA_v3".equalsIgnoreCase(playerType)) {
                        ConfigHelp.sServerSpecifyPlayerType = PlayerType.PLAYER_RTSA_V3;
                    }
                }

                // 是否全量清缓存
                boolean isForceClearCache = data.optBoolean("isForceClearCache");
                // A missing key reads as false, so the cache is only cleared when the server asks
                // for it explicitly.
                if (isForceClearCache) {
                    sConfigItem.isForceClearCache = true;
                    CloudAppClient.cleanCloudSdkCache("");
                }

                // 单个错误码清缓存
                int errMaxTimes = data.optInt("errMaxTimesClearCache");
                // All numeric settings follow this pattern: optInt returns 0 for a missing or
                // non-numeric key, so only positive values replace the current setting. Zero or
                // negative values keep the existing one.
                if (errMaxTimes > 0) {
                    sConfigItem.errMaxTimesClearCache = errMaxTimes;
                }

                // 语言包版本
                String version = data.optString("languageVersion");
                if (!TextUtils.isEmpty(version)) {
                    sConfigItem.t18nLanguagePkgVersionCode = version;
                    // commit writes to disk synchronously before returning, so the version is
                    // stored before parsing continues.
                    Utils.getPreferences().edit()
                            .putString("LANGUAGE_PACKAGE_UPDATETIME",
                            version).commit();
                }

                // 设置http 的 连接超时接口
                int httpTimeout = data.optInt("httpTimeout");
                if (httpTimeout > 0) {
                    sConfigItem.httpTimeout = httpTimeout;
                }
                // 设置http的 读取数据超时接口
                int readHttpTimeout = data.optInt("httpReadTimeout");
                if (readHttpTimeout > 0) {
                    sConfigItem.httpReadTimeout = readHttpTimeout;
                }
                int httpStartLoopInterval = data.optInt("httpStartLoopInterval");
                if (httpStartLoopInterval > 0) {
                    sConfigItem.httpStartLoopInterval = httpStartLoopInterval;
                }
                int httpApiLoopRetryMaxCount = data.optInt("httpApiLoopRetryMaxCount");
                if (httpApiLoopRetryMaxCount > 0) {
                    sConfigItem.httpApiLoopRetryMaxCount = httpApiLoopRetryMaxCount;
                }
                int httpApiReqCloudGameLoopRetryMaxCount = data.optInt("httpApiReqCloudGameLoopRetryMaxCount");
                if (httpApiReqCloudGameLoopRetryMaxCount > 0) {
                    sConfigItem.httpApiReqCloudGameLoopRetryMaxCount = httpApiReqCloudGameLoopRetryMaxCount;
                }
                int httpApiFailRetryMaxCount = data.optInt("httpApiFailRetryMaxCount");
                if (httpApiFailRetryMaxCount > 0) {
                    sConfigItem.httpApiFailRetryMaxCount = httpApiFailRetryMaxCount;
                }
                int httpApiLoopInterval = data.optInt("httpApiLoopInterval");
                if (httpApiLoopInterval > 0) {
                    sConfigItem.httpApiLoopInterval = httpApiLoopInterval;
                }
                int httpApiFailRetryInterval = data.optInt("httpApiFailRetryInterval");
                if (httpApiFailRetryInterval > 0) {
                    sConfigItem.httpApiFailRetryInterval = httpApiFailRetryInterval;
                }
                int httpApiHotFixFailRetryMaxCount = data.optInt("httpApiHotFixFailRetryMaxCount");
                if (httpApiHotFixFailRetryMaxCount > 0) {
                    sConfigItem.httpApiHotFixFailRetryMaxCount = httpApiHotFixFailRetryMaxCount;
                }
                int httpApiHotFixFailRetryInterval = data.optInt("httpApiHotFixFailRetryInterval");
                if (httpApiHotFixFailRetryInterval > 0) {
                    sConfigItem.httpApiHotFixFailRetryInterval = httpApiHotFixFailRetryInterval;
                }
                int wssUploadFileRetryCount = data.optInt("wssUploadFileRetryCount");
                if (wssUploadFileRetryCount > 0) {
                    sConfigItem.wssUploadFileRetryCount = wssUploadFileRetryCount;
                }
                int wssUploadFileRetryInterval = data.optInt("wssUploadFileRetryInterval");
                if (wssUploadFileRetryInterval > 0) {
                    sConfigItem.wssUploadFileRetryInterval = wssUploadFileRetryInterval;
                }
                int retryConnectionMaxCount = data.optInt("retryConnectionMaxCount");
                if (retryConnectionMaxCount > 0) {
                    sConfigItem.retryConnectionMaxCount = retryConnectionMaxCount;
                }
                String machineRegional = data.optString("machineRegional");
                if (!TextUtils.isEmpty(machineRegional)) {
                    Log.info(TAG, "update from sq-server setMachineRegional  " + machineRegional);
                    // 与本地保存的区域配置比较，不同则更新
                    String oldVersion = Utils.getPreferences().getString("LANGUAGE_MACHINE_REGIONAL", "");
                    // The stored value is the raw encoded string, not the decoded text. The write
                    // happens only when the value differs from what is already stored.
                    if (TextUtils.isEmpty(oldVersion) || !oldVersion.equals(machineRegional)) {
                        Utils.getPreferences().edit()
                                .putString("LANGUAGE_MACHINE_REGIONAL",
                                machineRegional).commit();
                    }
                    // Flag 0 is Base64.DEFAULT. Input that is not valid Base64 throws, the outer
                    // catch returns false, and every field after this point stays unapplied.
                    String decodeValue = new String(Base64.decode(machineRegional, 0));
                    Log.info(TAG, "update from sq-server setMachineRegional  " + decodeValue);
                    MachineRegionalConfig.getInstance().setLocalMachineInfo(decodeValue);
                    // Runs on a LightService worker. It captures the request's bundle so the trace
                    // is tied to the same request.
                    LightService.instance().execute(new Runnable() {
                        @Override
                        public void run() {
                            long id = MachineRegionalConfig.getInstance().getTargetMachineLocation();
                            Log.info(TAG, "getTargetMachineLocation " + id);
                            ElkOtherTracer.getInstance().markTracer(bundle, "oth_machine_regional_id", id, machineRegional);
                        }
                    });
                }
                int uploadRetryCount = data.optInt("uploadRetryCount");
                if (uploadRetryCount > 0) {
                    sConfigItem.uploadRetryCount = uploadRetryCount;
                }
                long uploadRetryDelayed = data.optInt("uploadRetryDelayed");
                if (uploadRetryDelayed > 0) {
                    sConfigItem.uploadRetryDelayed = uploadRetryDelayed;
                }
                long uploadFileTimeoutPeriod = data.optInt("uploadFileTimeoutPeriod");
                if (uploadFileTimeoutPeriod > 0) {
                    sConfigItem.uploadFileTimeoutPeriod = uploadFileTimeoutPeriod;
                }
                // Read as a double so fractional ratios such as 0.5 or 2.7 are kept.
                float uploadApkSizeRatio = (float) data.optDouble("uploadApkSizeRatio");
                if (uploadApkSizeRatio > 0) {
                    sConfigItem.uploadApkSizeRatio = uploadApkSizeRatio;
                }
                float uploadFileSizeRatio = (float) data.optDouble("uploadFileSizeRatio");
                if (uploadFileSizeRatio > 0) {
                    sConfigItem.uploadFileSizeRatio = uploadFileSizeRatio;
                }
                long uploadMinimumAvailableStorage = data.optLong("uploadMinimumAvailableStorage");
                if (uploadMinimumAvailableStorage > 0) {
                    sConfigItem.uploadMinimumAvailableStorage = uploadMinimumAvailableStorage;
                }
                String elkWhiteListKeys = data.optString("elkWhiteListKeys");
                // The field is assigned before the tracer is told to add the configured keys.
                if (!TextUtils.isEmpty(elkWhiteListKeys)) {
                    sConfigItem.elkWhiteListKeys = elkWhiteListKeys;
                    BaseElkTracer.addConfigWhiteListKey();
                }
                boolean isEnableBlackList = data.optBoolean("isEnableCallInstallBlackList");
                // This value is not guarded: a missing key sets the flag to false and overrides
                // any earlier value.
                sConfigItem.isEnableCallInstallBlackList = isEnableBlackList;

                int httpApiGetNewWorkerDomainFailRetryInterval = data.optInt("httpApiGetNewWorkerDomainFailRetryInterval");
                if (httpApiGetNewWorkerDomainFailRetryInterval > 0) {
                    sConfigItem.httpApiGetNewWorkerDomainFailRetryInterval = httpApiGetNewWorkerDomainFailRetryInterval;
                }
                int httpApiGetNewWorkerDomainFailRetryMaxCount = data.optInt("httpApiGetNewWorkerDomainFailRetryMaxCount");
                if (httpApiGetNewWorkerDomainFailRetryMaxCount > 0) {
                    sConfigItem.httpApiGetNewWorkerDomainFailRetryMaxCount = httpApiGetNewWorkerDomainFailRetryMaxCount;
                }

                int cbTopDomainNameUnavailableLimitCount = data.optInt("cbTopDomainNameUnavailableLimitCount");
                if (cbTopDomainNameUnavailableLimitCount > 0) {
                    sConfigItem.cbTopDomainNameUnavailableLimitCount = cbTopDomainNameUnavailableLimitCount;
                }
                String bakTopDomainNames = data.optString("bakTopDomainNameEncrypted");
                if (!TextUtils.isEmpty(bakTopDomainNames)) {
                    sConfigItem.bakTopDomainNameEncrypted = bakTopDomainNames;

                    // Caching runs off the calling thread. A failure is only logged and does not
                    // change this method's result.
                    LightService.instance().execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                DomainNameCache.getInstance().setBakTopDomainNameToCache(bakTopDomainNames);
                            } catch (Exception e) {
                                Log.info(TAG, "sdkInit setBakTopDomainNameToCache failed " + e.getMessage());
                            }
                        }
                    });
                }
                int msgKeepDevicesAliveInterval = data.optInt("msgKeepDevicesAliveInterval");
                if (msgKeepDevicesAliveInterval > 0) {
                    sConfigItem.msgKeepDevicesAliveInterval = msgKeepDevicesAliveInterval;
                }
                int msgTryKeepErrorDevicesAliveInterval = data.optInt("msgTryKeepErrorDevicesAliveInterval");
                if (msgTryKeepErrorDevicesAliveInterval > 0) {
                    sConfigItem.msgTryKeepErrorDevicesAliveInterval = msgTryKeepErrorDevicesAliveInterval;
                }

                int mtuUdp = data.optInt("mtuUdp");
                if (mtuUdp > 0) {
                    sConfigItem.mtuUdp = mtuUdp;
                    // The MTU is stored and also passed straight to the player.
                    AcsPlayer.setmtu(mtuUdp);
                }

                JSONArray sdkExceptionConfigList = data.optJSONArray("sdkExceptionConfigList");
                // A new map is built on every parse and assigned below. When the list is missing,
                // the previous map is replaced with an empty one.
                HashMap<String, Integer> errCodeClearCache = new HashMap<>();//错误码需要清缓存
                if (sdkExceptionConfigList != null) {
                    for (int i = 0; i < sdkExceptionConfigList.length(); i++) {
                        JSONObject itemJson = sdkExceptionConfigList.optJSONObject(i);
                        // Entries that are not objects or have no errorCode are skipped. A numeric
                        // errorCode is read in its string form.
                        if (itemJson != null && itemJson.has("errorCode")) {
                            String errorCode = itemJson.optString("errorCode");
                            Integer itemRetryCount = null;
                            // A missing or JSON-null retryCount is stored as a null value rather
                            // than 0.
                            if (itemJson.has("retryCount") && !itemJson.isNull("retryCount")) {
                                itemRetryCount = itemJson.optInt("retryCount");
                            }
                            if (itemJson.optBoolean("clearCache")) {
                                // Only entries with clearCache true are kept. A repeated errorCode
                                // is overwritten by the later entry.
                                errCodeClearCache.put(errorCode, itemRetryCount);
                            }
                        }
                    }
                    Log.info(TAG, "errCodeClearCache is  " + errCodeClearCache);
                }
                sConfigItem.errCodeForceClearCache = errCodeClearCache;
            }
            // Reaching this point means every applied field was parsed without an exception.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 解析 SQC 下发的初始化配置
     */
    private static void parseSqcSdkInitConfigResult(String result) {
        try {
            // 用户的合作商id 是否和当前sp 下发的match

            JSONObject obj = new JSONObject(result);
            {
                // Read with optLong, so tenant ids beyond int range can match. A non-numeric
                // memId makes parseLong throw, which is swallowed, and then nothing is applied.
                long fkTenantId = obj.optLong("fkTenantId");
                // Settings are applied only when the server's tenant id equals the player
                // request's member id. For example, "1001" against 1001 matches, but a missing
                // fkTenantId reads as 0.
                if (Long.parseLong(RequestFactory.getPlayerRequest().getMemId()) == fkTenantId) {

                    String playerType = obj.optString("rtsaInterface");
                    if (!TextUtils.isEmpty(playerType)) {
                        Log.info(TAG, "update from sq-server setPlayerType  " + playerType);
                        if ("RTSA".equalsIgnoreCase(playerType)) {
                            ConfigHelp.sServerSpecifyPlayerType = PlayerType.PLAYER_RTSA;
                        } else if ("RTSA_v3".equalsIgnoreCase(playerType)) {
                            ConfigHelp.sServerSpecifyPlayerType = PlayerType.PLAYER_RTSA_V3;
                        }
                    }
                    int errMaxTimes = obj.optInt("errMaxTimesClearCache");
                    if (errMaxTimes > 0) {
                        // Unlike the CPC parser, this path passes the limit to CacheHelper instead
                        // of writing it to sConfigItem.
                        CacheHelper.getInstance().setErrClearCacheMaxTimes(errMaxTimes);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求设备初始化的配置接口
     */
    public static void requestSdkInitConfig(final Bundle bundle) {
        // Logs the guard state and the backend choice before the guard is checked.
        Log.info(TAG, "requestSdkInitConfig isInited " + mIsGetInitConfig + ", isCpcApi " + CloudAppClientInternal.TelriBexInnerConst.IS_CPC_API + ", channel " + CloudAppClient.getChannel());

        // Any later call skips everything until the flag is cleared by a failure path or by fini.
        if (!mIsGetInitConfig) {
            mIsGetInitConfig = true;

            if (CloudAppClientInternal.TelriBexInnerConst.IS_CPC_API) {
                Log.info(TAG, " todo reqSdkInitConfig ");
                try {
                    Bundle output = new Bundle();
                    OnHttpRequestListener listener = new OnHttpRequestListener() {
                        @Override
                        public void onProgress(HttpResponse response, float percent) {
                            HttpProgressNotifier.dispatchProgress(this, response, percent);
                        }

                        @Override
                        public void onResponse(HttpResponse response) {
                            // A null response or a non-200 status clears the guard so a retry is
                            // possible. A 200 response that fails to parse keeps the guard set and
                            // is only traced.
                            if (response != null && response.getStatusCode() == 200) {
                                Log.info(TAG, "reqSdkInitConfig success " + response.getBodyByteString());
                                if (!parseCPCSdkInitConfigResult(bundle, response)) {
                                    ElkOtherTracer.getInstance().markTracer(bundle, "requestSdkInitConfig",
                                            400L, "update SdkInitConfig failed");
                                }
                            } else {
                                mIsGetInitConfig = false;
                            }
                        }
                    };
                    // The listener above receives the result. output is a new empty Bundle; the
                    // caller's bundle is used only for traces.
                    CpcApiRequestFactory.getInstance().getOpenApiRequest().requestApiSdkInitConfig(output, listener);
                } catch (Exception e) {
                    Log.error(TAG, "reqSdkInitConfig failed " + e.getMessage());
                    // If the request throws before it is sent, the guard is cleared so the next
                    // call can try again.
                    mIsGetInitConfig = false;
                }
            } else {
                // Channels starting with "shenghe" send no request, and the guard stays set, so
                // later calls also skip.
                if (CloudAppClient.getChannel().startsWith("shenghe")) {
                    Log.info(TAG, "SH requestSdkInitConfig not support in SQC ");
                } else {

                    HttpRequester.requestSdkConfigInit(bundle, new IRequestListener() {
                        @Override
                        public void onError(String errorMsg) {
                            Log.info(TAG, "requestSdkConfigInit onError " + errorMsg);
                            // A transport error clears the guard so the request can be made again.
                            mIsGetInitConfig = false;
                        }

                        @Override
                        public void onProgress(String progress, float curProgress) {
                            CloudAppRequestHelper.sendRequest(this, progress, curProgress);
                        }

                        @Override
                        public void onSuccess(String data) {
                            Log.info(TAG, " requestSdkConfigInit onSuccess " + data);
                            // The parser reports no failure, so the guard stays set whether or not
                            // any setting is applied.
                            parseSqcSdkInitConfigResult(data);
                        }
                    });
                }
            }
        }
    }

    /**
     * 上层指定播放器，没有id限制
     */
    public static void setUserSpecifyPlayerType(PlayerType type) {
        Log.info(TAG, "setUserSpecifyPlayerType from upLayer " + type);
        // Passing null clears the choice, after which getRtsaInterface returns "RTSA".
        ConfigHelp.sUserSpecifyPlayerType = type;
    }
}
