/*
 * Binds the shared cloud-phone start flow in CpcStreamingApi to the consumerapi endpoints. init
 * registers an ApiConfig under the id "consumerapi", built from the current HttpConfig values. The
 * getApiName getters hand the superclass the paths declared in IConsumerApiReq. Most request
 * overrides check or rename bundle keys before delegating: the caller's userPhoneId goes on as
 * cpTnUserDeviceId, and in the apply and status calls a missing or literal "null" id ends the call
 * with AcsPlayerException 5021102. requestTelriBexList and requestCheckAnnouncement post directly
 * with apiPostJson and return the body as a String.
 */
package com.zallevan.client.request.cpc.consumerapi;

import android.os.Bundle;
import android.text.TextUtils;

import com.zallevan.client.exception.AcsPlayerException;
import com.zallevan.client.exception.ForceCloseException;
import com.zallevan.client.request.cpc.BaseApiRequest;
import com.zallevan.client.request.cpc.CpcStreamingApi;
import com.zallevan.client.request.cpc.HttpConfig;
import com.zallevan.client.utils.Utils;
import com.cylara.utils.Log;
import com.sq.api.ApiConfig;
import com.sq.api.ApiConfigManager;
import com.sq.api.core.callbak.OnHttpRequestListener;
import com.sq.api.sign.SignConsumerCpcImpl;

import org.json.JSONException;

public class ConsumerApiReqImpl extends CpcStreamingApi implements IConsumerApiReq {

    public ConsumerApiReqImpl(String utdid, HttpConfig.CloudEnv env, String host) {
        super(utdid, env, host);
    }

    @Override
    public synchronized void init(boolean isChina) {
        // HttpConfig values such as the token and phone uid are read once, when init runs, so a
        // later change takes effect only after init is called again. The base URL appends /sc/cp/
        // to mHost, so a host of h gives h/sc/cp/.
        ApiConfigManager.getInstance().setConfig(new ApiConfig.Builder(getApiConfigId())
                .setHost(mHost)
                .setBaseUrl(mHost + "/sc/cp/")
                .setAppKey(HttpConfig.getAK())
                .setAppLicenseId(HttpConfig.getAID())
                .setApiVersion(HttpConfig.getApiVersion())
                .setUserToken(HttpConfig.getToken())
                .setMobilePhoneUid(HttpConfig.getMobilePhoneUid())
                .setSignStrategy(new SignConsumerCpcImpl(BaseApiRequest.API_NO_NEED_TOKENS))
                .build());
    }

    @Override
    public String getApiConfigId() {
        return "consumerapi";
    }

    @Override
    public String getApiNameApplyPhone() {
        return API_REQ_APPLY_PHONE;
    }

    /**
     * No cloud app endpoint exists for this API, so null is returned here and for the apply-result
     * getter below.
     */
    @Override
    public String getApiNameApplyCloudApp() {
        return null;
    }

    @Override
    public String getApiNameApplyCloudAppResult() {
        return null;
    }

    @Override
    public String getApiNameApplyResult() {
        return API_REQ_GET_APPLY_RESULT;
    }

    @Override
    public String getApiNameOpenStreaming() {
        return API_REQ_OPEN_STREAMING;
    }

    @Override
    public String getApiNamePhoneStatus() {
        return API_REQ_CHECK_CLOUD_PHONE_STATUS;
    }

    @Override
    public String getApiNameSaveLogRecord() {
        return API_REQ_SAVE_LOG_RECORD;
    }

    @Override
    public String getApiNameUploadLogTempUrl() {
        return API_REQ_GET_UPLOAD_LOG_URL;
    }

    @Override
    public String getApiNameCheckAnnouncement() {
        return API_REQ_CHECK_ANNOUNCEMENT;
    }

    @Override
    public boolean requestApplyPhone(Bundle bundle, int applyRetryTime, int applyIntervalTime, long signatureIntervalTime) throws AcsPlayerException, ForceCloseException, InterruptedException {
        // The literal string "null" is treated the same as a missing or empty id, for example
        // userPhoneId = "null" throws before any request is sent.
        String userPhoneId = bundle.getString("userPhoneId");
        Log.info(BaseApiRequest.TAG, "requestApplyPhone userPhoneId = " + userPhoneId);

        if ("null".equals(userPhoneId) || TextUtils.isEmpty(userPhoneId)) {
            throw new AcsPlayerException(5021102, "该云机不存在，请联系客服！");
        }
        // A fresh Bundle is built, so only cloudRegionIds and cpTnUserDeviceId reach the
        // superclass and every other caller key is dropped.
        Bundle args = new Bundle();
        long[] cloudRegionIds = bundle.getLongArray("cloudRegionIds");
        // The region array is forwarded only if at least one entry is positive, and then it is
        // forwarded whole: {0, 7} is passed on as {0, 7}, while {0, -1} or an empty array is left
        // out. The break stops the scan after the first positive entry.
        if (cloudRegionIds != null && cloudRegionIds.length > 0) {
            for (long cloudRegionId : cloudRegionIds) {
                if (cloudRegionId > 0) {
                    args.putLongArray("cloudRegionIds", bundle.getLongArray("cloudRegionIds"));
                    break;
                }
            }
        }
        args.putString("cpTnUserDeviceId", userPhoneId);
        return super.requestApplyPhone(args, applyRetryTime, applyIntervalTime, signatureIntervalTime);
    }

    @Override
    public String requestCheckAnnouncement(Bundle bundle, OnHttpRequestListener listener) throws ForceCloseException {
        return apiPostJson(getApiNameCheckAnnouncement(), bundle).getBodyByteString();
    }

    @Override
    public boolean requestCheckTelriBexStatus(Bundle bundle) throws AcsPlayerException, ForceCloseException, InterruptedException {
        // Defaults of "" turn absent keys into empty strings, so the check below covers missing,
        // empty and literal "null" values for both ids.
        String cpAgentId = bundle.getString("deviceId", "");
        String userPhoneId = bundle.getString("userPhoneId", "");

        Log.info(BaseApiRequest.TAG, "checkPhoneStatus " + cpAgentId + ", " + userPhoneId);


        if (TextUtils.isEmpty(cpAgentId) || "null".equals(cpAgentId) ||
                "null".equals(userPhoneId) || TextUtils.isEmpty(userPhoneId)) {
            throw new AcsPlayerException(5021102, "该云机不存在，请联系客服！");
        }
        // The caller's bundle is copied, so adding cpTnUserDeviceId and rewriting deviceId leaves
        // the original unchanged.
        Bundle newBundle = new Bundle(bundle);
        newBundle.putString("cpTnUserDeviceId", userPhoneId);
        newBundle.putString("deviceId", cpAgentId);
        return super.requestCheckTelriBexStatus(newBundle);
    }

    @Override
    public String requestTelriBexList(Bundle bundle) {
        // The bundle is posted as is. Any exception is caught and its stack trace printed, so
        // callers get null instead of an error and must check for it.
        try {
            return apiPostJson(API_REQ_CLOUD_PHONE_LIST, bundle).getBodyByteString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String requestGetApplyResultInLoop(Bundle bundle, int applyRetryTime, int applyIntervalTime, long signatureIntervalTime) throws AcsPlayerException, ForceCloseException, InterruptedException {
        // Adds nothing to the superclass poll loop, and the retry count and intervals pass through
        // unchanged.
        return super.requestGetApplyResultInLoop(bundle, applyRetryTime, applyIntervalTime, signatureIntervalTime);
    }

    @Override
    public String requestOpenStreaming(Bundle bundle) throws AcsPlayerException, ForceCloseException, InterruptedException, JSONException {
        // Fills the key only when Utils.isEmptyBundleValue reports it empty. Unlike
        // requestCheckTelriBexStatus, this writes into the caller's bundle, not a copy.
        if (Utils.isEmptyBundleValue(bundle, "cpTnUserDeviceId")) {
            // Bundle.getString returns null for an absent key, so if userPhoneId is also missing,
            // cpTnUserDeviceId is set to null.
            bundle.putString("cpTnUserDeviceId",
                    bundle.getString("userPhoneId"));
        }
        return super.requestOpenStreaming(bundle);
    }

    @Override
    public boolean startStreamingFlow(Bundle bundle) throws AcsPlayerException, ForceCloseException, InterruptedException {
        return super.startStreamingFlow(bundle);
    }

    @Override
    public String requestSaveLogRecord(Bundle bundle, OnHttpRequestListener listener) throws ForceCloseException {
        // Log record saving and the upload URL request below both go through superclass helpers,
        // which receive the listener.
        return super.reqSaveLogRecord(bundle, listener);
    }

    @Override
    public String requestUploadLogTempUrl(Bundle bundle, OnHttpRequestListener listener) throws ForceCloseException {
        return super.reqUploadLogUrl(bundle, listener);
    }
}
