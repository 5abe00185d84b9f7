/*
 * Starts streaming to a shared cloud phone for a room member, in three steps run by
 * shareStreaming. First it fetches device info into the extras bundle, then it checks that the
 * device is ready, then it launches from a cached shared license or after an open-streaming
 * request. Every step reads and writes the same extras Bundle, so later requests send keys such as
 * deviceId and instanceId that earlier steps put there. Both HTTP checks retry by recursion,
 * sleeping between attempts, within the configured maximum count and interval. Failures surface as
 * ForceCloseException or AcsPlayerException with fixed error codes.
 */
package com.zallevan.client.player;

import android.content.Context;
import android.os.Bundle;

import com.zallevan.client.cache.PlayerLicenseCache;
import com.zallevan.client.config.LanguageConfig;
import com.zallevan.client.exception.AcsPlayerException;
import com.zallevan.client.exception.ForceCloseException;
import com.zallevan.client.launch.PlayerLauncher;
import com.zallevan.client.request.RequestFactory;
import com.zallevan.client.request.cpc.CpcApiRequestFactory;
import com.zallevan.client.request.cpc.CpcStreamingApi;
import com.zallevan.client.request.cpc.HttpConfig;
import com.zallevan.client.request.cpc.resp.RespDataBean;
import com.zallevan.client.trace.ElkCpcStreamTracer;
import com.zallevan.client.utils.Utils;
import com.cylara.utils.AppContext;
import com.cylara.utils.Log;
import com.sq.api.HttpResult;
import com.sq.api.core.util.JsonUtil;
import com.sq.sdk.cloudgame.R;

import org.json.JSONException;
import org.json.JSONObject;

public final class SharedPlayer {
    private static final String TAG = "SharedPlayer";
    // 单例初始化操作
    public static SharedPlayer getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private SharedPlayer() {
    }

    /**
     * check the shared cloud phone is ok to streaming
     */
    private boolean checkSharedTelriBexStatus(Bundle extras, int retryCount, int httpApiFailRetryMaxCount, long httpApiFailRetryInterval)
            throws AcsPlayerException,ForceCloseException,InterruptedException {
        try{
            // Clears a status left by an earlier call. Only a non-ready status or server code
            // 70003 below writes it again, so callers can tell why the check returned false.
            if (extras.containsKey("checkPhoneStatus")) {
                extras.remove("checkPhoneStatus");
            }
            Bundle bundle1 = new Bundle();
            HttpResult<RespDataBean> mHttpResult;
            String deviceID = extras.getString("deviceId", "");
            String userDeviceShareRoomMemberId = extras.getString("userDeviceShareRoomMemberId");
            bundle1.putString("deviceId", deviceID);
            bundle1.putString("userDeviceShareRoomMemberId", userDeviceShareRoomMemberId);

            // The request sends extras. The reply text is parsed into an HttpResult whose data is
            // a RespDataBean.
            String responseReceive = CpcApiRequestFactory.getInstance().getClientApiRequest().requestSharedCheckDeviceReady(extras, null);
            mHttpResult = (HttpResult<RespDataBean>) JsonUtil.toBean(responseReceive, JsonUtil.getType(HttpResult.class, RespDataBean.class));
            String errCodeSend = Integer.toString(5021205);
            String errMsgCplayer = AppContext.get().getString(R.string.streamsdk_dialog_api_msg_phone_status_error);
            // Message built from code 5021205 and the localized phone-status text. It is used both
            // when retries run out and when no usable reply arrives.
            String errMsg = Utils.escapeString(errCodeSend, errMsgCplayer);
            if (mHttpResult != null) {
                if (mHttpResult.isSuccess()) {
                    RespDataBean respDataBean = mHttpResult.getData();
                    if (respDataBean != null) {
                        String orgErrCode = respDataBean.getStatus() + "";
                        // The device status picks the outcome: 1 returns true, 0 waits and retries
                        // until the limit, and any other value is stored under checkPhoneStatus
                        // and returns false.
                        switch (respDataBean.getStatus()) {
                            case 0:
                                // A retryCount of -1 turns off retrying. Otherwise, with a maximum
                                // of 3 and a start at 0, attempts 0, 1 and 2 sleep and recurse and
                                // attempt 3 throws, so up to four requests are made.
                                if (-1 == retryCount || retryCount >= httpApiFailRetryMaxCount) {
                                    Log.error(TAG, "KaiFlow check deviceId " + extras.getString("deviceId") +
                                            " status is 0 and retry failed throw show dialog ");
                                    throw new AcsPlayerException(5021205,
                                            errMsg, "", orgErrCode).setRequestUrl("/clientapi/cp/v1/user/device/share/check/ready");
                                } else {
                                    Log.info(TAG, "check deviceId " + extras.getString("deviceId") +
                                            " status is 0 to retryCount " + retryCount);
                                    Thread.sleep(httpApiFailRetryInterval);
                                    // Each retry adds a stack frame, and the deepest call's result
                                    // or exception is passed straight back up.
                                    return checkSharedTelriBexStatus(extras, retryCount + 1, httpApiFailRetryMaxCount, httpApiFailRetryInterval);
                                }
                            // The default label comes before case 1, but switch matches by value,
                            // so status 1 still reaches case 1.
                            default:
                                Log.info(TAG, "KaiFlow check deviceId " + extras.getString("deviceId") +
                                        " status return false,  status " + respDataBean.getStatus());
                                extras.putInt("checkPhoneStatus", respDataBean.getStatus());
                                return false;
                            case 1:
                                Log.info(TAG, "KaiFlow check deviceId " + extras.getString("deviceId") +
                                        " status is true ");

                                return true;
                        }
                    }
                } else {
                    // A failed server result returns false without throwing. Only code "70003" is
                    // recorded under checkPhoneStatus.
                    String orgErrCode = mHttpResult.getCode();
                    String orgErrMsg = mHttpResult.getMessage();
                    Log.info(TAG, "KaiFlow check deviceId " + extras.getString("deviceId") +
                            " status return false , orgErrCode = " + orgErrCode + ", " + orgErrMsg);
                    if("70003".equals(orgErrCode)){
                        extras.putInt("checkPhoneStatus",70003);
                    }
                    return false;
                }
            }
            // Reached when the reply could not be parsed into a result, or when it succeeded but
            // had no data. The exception carries an empty original code.
            Log.error(TAG, "KaiFlow checkSharedTelriBexStatus throw errCode " + errCodeSend);
            throw new AcsPlayerException(5021205,
                    errMsg, "", "").setRequestUrl("/clientapi/cp/v1/user/device/share/check/ready");

        }catch (Exception e){
            Log.info(TAG, "checkSharedTelriBexStatus throw e " );
            // Rethrows the same exception after logging, so callers see its original type.
            throw e;
        }
    }

    /**
     * get streaming params from cpcloud.
     */
    private String requestSharedOpenStreaming(Bundle extras, int count, int httpApiFailRetryMaxCount,
                                          long httpApiFailRetryInterval)
            throws AcsPlayerException,ForceCloseException,InterruptedException,JSONException {
        // Stays null when the call goes down the retry path below.
        String  result = null;
        try {
            Log.info(TAG, "KaiFlow requestSharedOpenStreaming retryCount = " + count + ", maxCount = " + httpApiFailRetryMaxCount
                    + ", onceWait = " + httpApiFailRetryInterval);
            System.currentTimeMillis();
            /* 游戏横竖屏类型转换, orientation 为 0 时为横屏 landscape */
            extras.putBoolean("appLandscape", extras.getInt("orientation", 1) == 0);
            // Each default below fills in a key only when it is absent, so values the caller
            // supplied win. Here pkg falls back to "pkgs" and then to "qcom.android".
            if(!extras.containsKey("pkg")){
                extras.putString("pkg", extras.getString("pkgs", "qcom.android"));
            }
            if(!extras.containsKey("frameAspect")){
                extras.putString("frameAspect", Utils.getSupportAspectString());
            }
            if(!extras.containsKey("authFeature")){
                extras.putString("authFeature", extras.getString("cloud_type", "telribex"));
            }
            if(!extras.containsKey("protocolType")){
                // Protocol type 30 is sent for either RTSA player type, and 10 for every other
                // player.
                if(RequestFactory.getPlayerType() == PlayerType.PLAYER_RTSA_V3 || RequestFactory.getPlayerType() == PlayerType.PLAYER_RTSA) {
                    extras.putInt("protocolType", 30);
                } else {
                    extras.putInt("protocolType", 10);
                }
            }

            if (!extras.containsKey("enableConnectInKeepingTime")){
                extras.putBoolean("enableConnectInKeepingTime", true);
            }
            if(!extras.containsKey("userDeviceShareRoomMemberId")){
                extras.putString("userDeviceShareRoomMemberId",
                        extras.getString("userDeviceShareRoomMemberId"));
            }

            String responseReceive =  CpcApiRequestFactory.getInstance().getClientApiRequest().requestSharedOpenStreaming(extras, null);

            String errCodeSend = Integer.toString(5021206);
            String errMsgCplayer = AppContext.get().getString(R.string.streamsdk_dialog_api_msg_openstreaming_failed);
            String errMsg = Utils.escapeString(errCodeSend, errMsgCplayer);
            // Invalid reply text makes the JSON parse throw. That exception is not an
            // AcsPlayerException, so the catch rethrows it without a retry.
            JSONObject mReceiverJsonObject = new JSONObject(responseReceive);
            String orgErrCode = mReceiverJsonObject.optString("code");
            String orgErrMsg = mReceiverJsonObject.optString("message");
            JSONObject mDataJsonObject = mReceiverJsonObject.optJSONObject("data");
            // With no data object, it throws 5021319 with a response code such as "5021206:500"
            // for server code "500". This exception type is retried by the catch below.
            if (mDataJsonObject == null) {
                String responseCode = errCodeSend + ":" + orgErrCode;
                throw new AcsPlayerException(5021319, errMsg, orgErrMsg, responseCode).setRequestUrl("/clientapi/cp/v1/user/device/share/open/streaming");
            }
            // Stream parameters are copied from data into extras. The shared stream token is then
            // copied into token and roomPlayerSession, the same keys the cached path in
            // shareStreaming sets.
            CpcStreamingApi.assembleStreamBundle(extras,mDataJsonObject);
            String sharedStreamToken = extras.getString("sharedStreamToken");

            extras.putString("token", sharedStreamToken);
            extras.putString("roomPlayerSession", sharedStreamToken);
            Log.info(TAG, "requestSharedOpenStreaming success ===>  " + extras.toString());
            // The language config download is requested only after a token has been obtained.
            LanguageConfig.reqDownloadI18LanguageCfg(HttpConfig.getMemeberId());  //获取了token后同步请求下国际化语言的配置数据
            result = mDataJsonObject.toString();
        } catch (Exception e) {
            int errCode = 5021319;
            String orgErrMsg = e.getMessage();
            // Only AcsPlayerException leads to a retry. Its own code replaces the default 5021319
            // in the trace.
            if(e instanceof  AcsPlayerException){
                errCode = ((AcsPlayerException) e).getCode();
                // When count is -1 or has reached the maximum, the failure is traced and rethrown
                // to the caller.
                if(-1 == count  || count >= httpApiFailRetryMaxCount){
                    ElkCpcStreamTracer.getInstance().markStreamingAPIRequest(
                            ElkCpcStreamTracer.StreamingSteps.API_REQ_OPEN_STREAMING_INFO, extras, errCode, orgErrMsg, "", count);
                    throw e;
                } else {
                    int c = count + 1;
                    Thread.sleep(httpApiFailRetryInterval);
                    Log.info(TAG, String.format("looping requestSharedOpenStreaming count is %d maxCount is %d", c, httpApiFailRetryMaxCount));
                    // The retry's return value is dropped and null is returned. On success the
                    // retry still leaves its values in extras, which is all
                    // step3SharedOpenSteaming needs because it ignores the return value. A retry
                    // that fails at the limit throws out through this frame.
                    requestSharedOpenStreaming(extras, c, httpApiFailRetryMaxCount, httpApiFailRetryInterval);
                    return null;
                }

            } else{
                // Any other exception, such as a JSON error, is traced with 5021319 and rethrown
                // with no retry.
                ElkCpcStreamTracer.getInstance().markStreamingAPIRequest(
                        ElkCpcStreamTracer.StreamingSteps.API_REQ_OPEN_STREAMING_INFO, extras, errCode, orgErrMsg, "", count);
                throw e;
            }
        }
        return result;
    }

    /**
     * Holder class: the JVM creates the single SharedPlayer once, when getInstance first loads it.
     */
    public static final class SingletonHolder {
        private static final SharedPlayer INSTANCE = new SharedPlayer();

        private SingletonHolder() {
        }
    }

    /**
     * Holds the copy made by setCacheBundle, and stays null until that is called. The copy means
     * later key changes in the caller's bundle do not show up here.
     */
    private Bundle mCacheBundle;

    public Bundle getCacheBundle() {
        return mCacheBundle;
    }

    public void setCacheBundle(Bundle bundle) {
        this.mCacheBundle = new Bundle(bundle);
    }



    private boolean step1ShareGetDeviceInfo(Bundle extras)
            throws ForceCloseException {
        try {
            // A null reply, or a JSON code other than 1, means the device info could not be
            // fetched.
            String info = CpcApiRequestFactory.getInstance().getClientApiRequest().requestSharedCheckDeviceInfo(extras, null);
            if (info == null) {
                throw new ForceCloseException(5021317,
                        "观众获取当前用户设备ID的相关信息失败,请确认云机是否在分享中!");
            }else{
               JSONObject jsonObject = new JSONObject(info);
               int code = jsonObject.getInt("code");
               if(code != 1){
                    //通过code来判断获取信息失败
                   throw new ForceCloseException(5021317,
                           "获取当前用户设备ID的相关信息失败,请稍候再试!");
               }
               JSONObject jsonDataObject = jsonObject.optJSONObject("data");
               int mShareStatus = jsonDataObject.optInt("shareStatus");
               String mDeviceId = jsonDataObject.optString("deviceId");

               int mGuajiModeStatus = jsonDataObject.optInt("guajiModeStatus");
               String mInstanceId = jsonDataObject.optString("instanceId");

               int startFlowBizType	 = jsonDataObject.optInt("startFlowBizType");
               String mGuajiModePkgName = jsonDataObject.optString("startFlowPkg");
               int startFlowType = jsonDataObject.optInt("startFlowType");
               int mBindStatus = jsonDataObject.optInt("bindStatus");
               // Rejected only when bindStatus is not 50 and shareStatus is 0 together. For
               // example, bindStatus 50 with shareStatus 0 passes.
               if(mBindStatus!= 50 && mShareStatus == 0){
                   throw new ForceCloseException(5021317, "启动的分享云机状态不正确,请确认云机已绑定并分享中!");
               }

               extras.putString("deviceId", mDeviceId);
               extras.putString("instanceId",mInstanceId);
               // The value written comes from the launcher mode: 1 for cloud-app mode, 2 for
               // cloud-game mode, otherwise 0.
               extras.putInt("startFlowBizType", PlayerLauncher.getInstance().isLaunchUseCloudAppMode() ?
                       1 : PlayerLauncher.getInstance().isLaunchUseCloudGameMode()?2:0);
               extras.putInt("guajiModeStatus",mGuajiModeStatus);
               extras.putString("guajiModePkgName",mGuajiModePkgName);
            }
        } catch (Exception e) {
            // Every exception from the block ends here, including JSON errors and the ones thrown
            // above. All of them leave as 5021317 with this generic message.
            throw new ForceCloseException(5021317,
                    "获取当前用户设备ID的相关信息失败,请稍候再试!");
        }
        // The method either returns true or throws.
        return true;
    }

    /**
     * check shared device status
     */
    private boolean step2ShareGetDeviceReady(Bundle extras)
            throws ForceCloseException {
        try {
            // Starts at retry 0 with the configured limits. A false result passes through. Any
            // exception, including 5021205 after retries run out or an interrupted sleep, becomes
            // ForceCloseException 5021318.
            return checkSharedTelriBexStatus(
                    extras,
                    0,
                    ConfigHelp.sConfigItem.httpApiFailRetryMaxCount,
                    ConfigHelp.sConfigItem.httpApiFailRetryInterval
            );
        } catch (Exception e) {
            throw new ForceCloseException(5021318, "检查分享云机状态失败,请稍候再试!");
        }
    }


    /**
     * get the new streaming
     */
    private boolean step3SharedOpenSteaming(Bundle extras)
            throws AcsPlayerException, ForceCloseException,
            InterruptedException, JSONException {
        // The request's return value is ignored. This step returns true unless an exception
        // propagates, and its results arrive only through keys written into extras.
        requestSharedOpenStreaming(
                extras, 0,
                ConfigHelp.sConfigItem.httpApiFailRetryMaxCount,
                ConfigHelp.sConfigItem.httpApiFailRetryInterval);

        return true;
    }

    /**
     * Shared room streaming
     */
    public boolean shareStreaming(Context context, Bundle extras)
            throws AcsPlayerException, ForceCloseException, InterruptedException, JSONException {
        Log.info(TAG, "shareStreaming " + extras);
        boolean isCheckPhoneOk = true;
        // Must run first: it puts deviceId and instanceId into extras, and the following requests
        // send that bundle.
        step1ShareGetDeviceInfo(extras);
        isCheckPhoneOk = step2ShareGetDeviceReady(extras);
        Log.info(TAG, "shareStreaming step2ShareGetDeviceReady isCheckPhoneOk is " + isCheckPhoneOk);
        boolean flag = false;
        // When the device is not ready, flag is set to true below and nothing is launched. The
        // reason is left in extras under checkPhoneStatus.
        if (isCheckPhoneOk) {
            /** 有缓存去执行拉型，无缓存去执行申请token的操作 */
            String pkgName = extras.getString("pkgName");
            String userPhoneId = extras.getString("userPhoneId");
            int role = extras.getInt("roomMemberRole", 0);
            // The cache lookup is keyed by package name and user phone id. The role is read only
            // for logging.
            boolean isHasCachePhone = PlayerLicenseCache.getInstance().checkIsExistSharedLicense(pkgName, userPhoneId);
            Log.info(TAG, "shareStreaming step3.1 ShareGetDeviceReady isHasCachePhone is " + isHasCachePhone +
                    ", userPhoneId " + userPhoneId + ", role " + role);
            if (isHasCachePhone) {
                Bundle cacheBundle = PlayerLicenseCache.getInstance().getBundleFromCache(userPhoneId);
                if(cacheBundle != null) {
                    Log.info(TAG, "shareStreaming step3.2 ShareGetDeviceReady cacheBundle is " + cacheBundle);
                    // Works on a copy, so setting the token keys does not change the cached
                    // bundle.
                    Bundle cacheExtras = new Bundle(cacheBundle);
                    String sharedStreamToken = cacheBundle.getString("sharedStreamToken");

                    cacheExtras.putString("token", sharedStreamToken);
                    cacheExtras.putString("roomPlayerSession", sharedStreamToken);
                    // The second argument is true for a launch from cache and false for a fresh
                    // open-streaming launch below.
                    CloudAppClientInternal.setClient2CloudOptions(cacheExtras, true);
                    flag = AcsPlayerService.instance().callSuperLaunch(cacheExtras);
                }
            }
            Log.info(TAG, "shareStreaming step3.3 isCacheLaunch result is " + flag);
            // Falls back to open streaming when there is no cache entry, when the cached bundle is
            // null, or when the cached launch returned false.
            if (!flag) {
                // This step either returns true or throws, so a launch always follows a completed
                // request.
                flag = step3SharedOpenSteaming(extras);
                if (flag) {
                    CloudAppClientInternal.setClient2CloudOptions(extras, false);
                    flag = AcsPlayerService.instance().callSuperLaunch(extras);
                }
                Log.info(TAG, "shareStreaming step3.3 openstreaming result is " + flag);
            }
        } else {
            flag = true;
        }
        return flag;
    }
}
