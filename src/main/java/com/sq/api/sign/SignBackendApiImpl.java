/*
 * Signs server-side calls exactly as SignConsumerCpcImpl does; the addHeader override only
 * delegates.
 */
package com.sq.api.sign;

import com.sq.api.ApiConfig;

import java.util.Map;

/**
 * 服务端调用签名
 */

public class SignBackendApiImpl extends SignConsumerCpcImpl
{

    @Override
    public void addHeader(Map<String, String> headers, ApiConfig apiConfig)
    {
        super.addHeader(headers, apiConfig);
    }

}
