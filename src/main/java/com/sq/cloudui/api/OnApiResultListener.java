package com.sq.cloudui.api;

/**
 * 接口请求结果回调接口
 * @param <T> 请求成功(返回业务码为1)时返回规定结构的业务对象
 */
public interface OnApiResultListener<T> {

    /**
     * 请求成功回调
     */
    void onSuccess(T data);

    /**
     * 请求失败回调
     */
    void onFailed(int errorCode, String errorMessage, Throwable throwable);
}
