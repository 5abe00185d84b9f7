package com.sq.api.sign;

/**
 * api签名，请求的源数据
 */
public class ApiSourceData {

}
