package com.sq.cloudui.api;

/**
 * 请求的api接口服务接口
 *
 */
public interface IApiService {

}
