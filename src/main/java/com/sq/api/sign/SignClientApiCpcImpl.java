/*
 * Consumer signing for app requests that also sends SERVER_TOKEN (the user token), USER_ID and
 * CLIENT_TOKEN (the access token) from ApiConfig. These extra headers are not part of the signed
 * text.
 */
package com.sq.api.sign;

import com.sq.api.ApiConfig;

import java.util.HashSet;
import java.util.Map;

/**
 * App 签名工具类
 */
public class SignClientApiCpcImpl extends SignConsumerCpcImpl
{

    public SignClientApiCpcImpl()
    {
    }

    public SignClientApiCpcImpl(HashSet<String> noNeedCheckTokenUrlList)
    {
        this.noNeedCheckTokenUrlList = noNeedCheckTokenUrlList;
    }

    @Override
    public void addHeader(Map<String, String> headers, ApiConfig apiConfig)
    {
        super.addHeader(headers, apiConfig);
        //App 签名 特有的
        headers.put("SERVER_TOKEN", apiConfig.getUserToken());
        headers.put("USER_ID", apiConfig.getUserId());
        headers.put("CLIENT_TOKEN", apiConfig.getAccessToken());
    }
}
