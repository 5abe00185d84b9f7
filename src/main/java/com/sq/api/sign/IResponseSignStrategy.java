package com.sq.api.sign;

import com.sq.api.ApiConfig;
import com.sq.api.core.HttpRequest;
import com.sq.api.core.HttpResponse;

/**
 * 请求结果 后处理
 */
public interface IResponseSignStrategy {
    /**
     * 执行操作 处理 请求结果
     *
     * @param request  http请求
     * @param config   api配置信息
     * @param response 请求的返回
     */
    void handleResponseSign(HttpRequest request, ApiConfig config, HttpResponse response);
}
