/*
 * Signs like BaseSigner and also sends the user token as a SERVER_TOKEN header, which is not
 * signed.
 */
package com.misafen.api.sign;

import com.misafen.api.ApiConfig;

import java.util.Map;

public class ServerTokenSigner extends BaseSigner {
    @Override
    protected void addHeader(Map<String, String> headerMap, ApiConfig apiConfig) {
        super.addHeader(headerMap, apiConfig);
        headerMap.put("SERVER_TOKEN", apiConfig.getUserToken());
    }
}
