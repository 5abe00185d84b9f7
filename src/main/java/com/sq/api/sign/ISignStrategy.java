package com.sq.api.sign;

import com.sq.api.ApiConfig;
import com.sq.api.core.HttpRequest;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;

/**
 * api签名 策略
 */
public interface ISignStrategy {
    /**
     * 执行具体的签名操作
     *
     * @param request http请求
     * @param config  api配置信息
     * @param data    签名所需的源数据
     */
    void handleSign(HttpRequest request, ApiConfig config, ApiSourceData data) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException;
}
