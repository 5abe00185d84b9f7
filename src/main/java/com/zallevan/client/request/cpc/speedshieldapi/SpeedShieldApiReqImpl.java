/*
 * Builds and sends the speed-shield check request through the shared API layer. The constructor
 * stores the credentials and chooses a host. init registers an ApiConfig, carrying the host, base
 * URL, keys, token and a signing strategy, under the id that getApiConfigId returns. requestCheck
 * then posts API_REQ_GET_CHECK through the base-class helpers, either with a callback or by
 * waiting for the response.
 */
package com.zallevan.client.request.cpc.speedshieldapi;

import android.os.Bundle;
import android.text.TextUtils;

import com.zallevan.client.exception.ForceCloseException;
import com.zallevan.client.request.cpc.BaseApiRequest;
import com.zallevan.client.request.cpc.HttpConfig;
import com.zallevan.client.trace.ElkOtherTracer;
import com.cylara.utils.AppContext;
import com.cylara.utils.Log;
import com.sq.api.ApiConfig;
import com.sq.api.ApiConfigManager;
import com.sq.api.core.HttpResponse;
import com.sq.api.core.callbak.OnHttpRequestListener;
import com.sq.api.sign.SignOpenApiSpeedShieldImpl;
import com.sq.sdk.cloudgame.R;

public class SpeedShieldApiReqImpl extends BaseApiRequest implements ISpeedShieldApiReq {

    public String mTenantId;
    public String mAppId;
    public String mAppKey;
    public String mServerToken;
    public String mDomainName;
    private String mBodySignKey;

    public SpeedShieldApiReqImpl(String appId, String appKey, String serverToken, String tenantId, String domainName, String signKey) {
        super.TAG = getClass().getSimpleName();
        this.mAppId = appId;
        this.mAppKey = appKey;
        this.mServerToken = serverToken;
        this.mTenantId = tenantId;
        // An empty or null domainName falls back to HttpConfig.getCurHost(), so mDomainName is
        // only empty when that host is empty too.
        this.mDomainName = TextUtils.isEmpty(domainName) ? HttpConfig.getCurHost() : domainName;
        this.mBodySignKey = signKey;
    }

    @Override
    public void init(boolean isPre) {
        // All five values must be non-empty before a config is registered. mBodySignKey is not
        // checked and is handed to the signing strategy as given.
        if (!TextUtils.isEmpty(mAppId) && !TextUtils.isEmpty(mAppKey) && !TextUtils.isEmpty(mServerToken) &&
                !TextUtils.isEmpty(mTenantId) && !TextUtils.isEmpty(mDomainName)) {
            // The base URL is the host with "/mo/" appended, so "host" becomes "host/mo/".
            String baseUrl = mDomainName + "/mo/";
            ApiConfigManager.getInstance()
                    .setConfig(new ApiConfig.Builder(getApiConfigId())
                            .setHost(mDomainName)
                            .setBaseUrl(baseUrl)
                            .setAppKey(mAppKey)
                            .setAppLicenseId(mAppId)
                            .setUserToken(mServerToken)
                            .setMobilePhoneUid(HttpConfig.getMobilePhoneUid())
                            .setSignStrategy(new SignOpenApiSpeedShieldImpl(mBodySignKey, true))
                            .build());
        } else {
            // On missing values nothing is registered and no exception is thrown. The only trace
            // is this log line plus a tracer event with code 5021312.
            Log.info(TAG, "appId or appKey or serverToken or tenantId or domainName invalid params return .");
            ElkOtherTracer.getInstance().markTracer(new Bundle(), "SpeedShieldApiReqImpl-init", 5021312L,
                    AppContext.get().getString(R.string.streamsdk_dialog_msg_params_loss));
        }
    }

    @Override
    public String getApiConfigId() {
        // This fixed id links the config registered in init to the requests this class makes.
        return "speedshieldapi";
    }

    @Override
    public String requestCheck(Bundle bundle, OnHttpRequestListener requestListener) throws ForceCloseException {

        // This runs before the copy, so anything it adds to bundle is carried into bundleRequest.
        setCommonHeaderParams(bundle);

        Bundle bundleRequest = new Bundle();
        bundleRequest.putAll(bundle);

        // Return contract: with a listener the result arrives through the callback and "" is
        // returned. Without one, the response body string is returned, or null when no response
        // came back.
        if (null != requestListener) {
            syncApiPost(API_REQ_GET_CHECK, bundleRequest, requestListener);
            return "";
        } else {
            HttpResponse response = apiPostJson(API_REQ_GET_CHECK, bundleRequest);
            if (null != response) {
                return response.getBodyByteString();
            }
        }
        return null;
    }
}
