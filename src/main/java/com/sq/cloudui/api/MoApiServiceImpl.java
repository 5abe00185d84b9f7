/*
 * Supplies the API configuration for this service and posts one request for an endpoint address.
 * The configuration is built on first use and registered with the shared ApiConfigManager under
 * the class's simple name. Every later call reads it back from there.
 */
package com.sq.cloudui.api;

import android.text.TextUtils;

import com.sq.cloudui.AppConst;
import com.misafen.api.ApiConfig;
import com.misafen.api.ApiConfigManager;

import java.util.HashMap;

import org.json.JSONObject;

public class MoApiServiceImpl extends BaseApiService implements IMoApiService {
    /**
     * Key under which the configuration is registered and looked up in ApiConfigManager.
     */
    private static final String TAG = MoApiServiceImpl.class.getSimpleName();

    /**
     * 获取配置对象
     *
     */
    @Override
    public ApiConfig getApiConfig() {
        if (ApiConfigManager.getInstance().getConfig(TAG) == null) {
            String domain;
            // A non-empty TOP_DOMAIN_NAME takes precedence; otherwise the host from AppConst
            // serves as both app id and base URL.
            if (TextUtils.isEmpty(AppConst.TOP_DOMAIN_NAME)) {
                domain = AppConst.getHost();
            } else {
                domain = AppConst.TOP_DOMAIN_NAME;
            }
            ApiConfig cfg = new ApiConfig.ApiConfigBuilder(TAG).build();
            cfg.setAppLicenseId(AppConst.AID);
            //TODO 确认 appId的使用场景
            cfg.setAppId(domain);
            cfg.setBaseUrl(domain);
            HashMap<String, String> extraParams = new HashMap<>();
            extraParams.put("CLIENT_TOKEN", "YOUR_CLIENT_TOKEN");
            extraParams.put("APP_LICENSE_ID", AppConst.AID);
            cfg.setExtraParams(extraParams);
            ApiConfigManager.getInstance().addConfig(cfg);
        }
        return ApiConfigManager.getInstance().getConfig(TAG);
    }

    @Override
    public void getEndpointAddress(OnApiResultListener<JSONObject> listener) {
        postApiJsonAsync("mo/v1/moStartFlowConfig/get/endpoint/addr", new JSONObject(), null, JSONObject.class, listener);
    }
}
