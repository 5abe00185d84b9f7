/*
 * Signs requests as SignConsumerCpcImpl does, and also sends the user token as a SERVER_TOKEN
 * header, which is not signed.
 */
package com.sq.api.sign;

import com.sq.api.ApiConfig;

import java.util.Map;

/**
 * 前端开放签名
 *
 */
public class SignOpenApiCpcImpl extends SignConsumerCpcImpl {

    @Override
    public void addHeader(Map<String, String> headers, ApiConfig apiConfig) {
        super.addHeader(headers, apiConfig);
        //App 签名 特有的
        headers.put("SERVER_TOKEN", apiConfig.getUserToken());
    }
}
