/*
 * Carries the inputs SignClientApiImpl.handleSign reads when signing an app request. The params
 * map is signed and becomes the JSON body. The Bundle supplies header values, the user id, the
 * phone id and rights. The secret key is used when it is non-empty. When params is null,
 * handleSign rebuilds params and bundle from the request body, and it never reads secretToken.
 */
package com.sq.api.sign;

import android.os.Bundle;

import java.util.Map;

/**
 * api签名 request 需要的源数据
 */
public class ClientApiSourceData extends ApiSourceData {
    private Map<String, Object> params; //业务参数
    private Bundle bundle;  //原始业务参数
    private String secretKey;   //签名密钥
    private String secretToken; //用户token

    public ClientApiSourceData(Map<String, Object> params, Bundle bundle, String secretKey, String secretToken) {
        this.params = params;
        this.bundle = bundle;
        this.secretKey = secretKey;
        this.secretToken = secretToken;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public String getSecretToken() {
        return secretToken;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public void setSecretToken(String secretToken) {
        this.secretToken = secretToken;
    }
}
