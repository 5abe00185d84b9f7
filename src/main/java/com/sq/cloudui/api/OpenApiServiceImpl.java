/*
 * Builds and maintains the signed configuration for the open API and requests a temporary access
 * token. getApiConfig runs initApiService when the manager holds no configuration or this instance
 * has not yet initialised one. Otherwise it only refreshes the access token from the current cloud
 * license before returning the registered configuration.
 */
package com.sq.cloudui.api;

import android.os.Bundle;

import com.sq.cloudui.AppConst;
import com.sq.cloudui.LoginManager;
import com.sq.cloudui.pub.BundleUtil;
import com.misafen.api.ApiConfig;
import com.misafen.api.ApiConfigManager;
import com.misafen.api.sign.ServerTokenSigner;

import org.json.JSONObject;

public class OpenApiServiceImpl extends BaseApiService implements IOpenApiService {
    private static final String TAG = OpenApiServiceImpl.class.getSimpleName();

    /**
     * Per instance, so a new instance rebuilds and re-registers the configuration even if the
     * manager already holds one.
     */
    private boolean mHasInit;

    /**
     * 初始化cloudui接口
     *
     */
    private void initApiService() {
        ApiConfig cfg = new ApiConfig.ApiConfigBuilder(TAG).build();
        cfg.setAppLicenseId(AppConst.AID);
        cfg.setSignKey(LoginManager.getInstance().getAppKey());
        cfg.setUserToken(AppConst.SERVER_TOKEN);
        cfg.setMobilePhoneUid(AppConst.getMobilePhoneUid());
        cfg.setAppId(AppConst.getHost());//目前app场景 appId == baseUrl
        cfg.setBaseUrl(AppConst.getHost());
        // Takes the first element of the cloud license array; the signing key, user token and host
        // are read only here, while later calls refresh just this token.
        cfg.setAccessToken(AppConst.getCloudLicense()[0]);
        cfg.setSignHandler(new ServerTokenSigner());//设置签名方式
        ApiConfigManager.getInstance().addConfig(cfg);
        mHasInit = true;
    }

    /**
     * 获取配置对象
     */
    @Override
    public ApiConfig getApiConfig() {
        if (ApiConfigManager.getInstance().getConfig(TAG) != null && mHasInit) {
            ApiConfigManager.getInstance().getConfig(TAG).setAccessToken(AppConst.getCloudLicense()[0]);
        } else {
            initApiService();
        }
        return ApiConfigManager.getInstance().getConfig(TAG);
    }

    /**
     * 鉴权获取临时access_token方法
     */
    @Override
    public void requestTempToken(Bundle bundle, OnApiResultListener<String> listener) {
        // The bundle's entries become the JSON request body.
        postApiJsonAsync("sc/cp/openapi/cp/v1/auth/client/token", new JSONObject(BundleUtil.toMap(bundle))
                , listener);
    }
}
