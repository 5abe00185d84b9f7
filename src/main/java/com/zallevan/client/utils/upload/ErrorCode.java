package com.zallevan.client.utils.upload;

/**
 * 错误码
 */
public class ErrorCode {

    /**
     * ws连接失败
     */
    public static final int ERR_10000_WS_CONNECT_ERR = 10000;

    /**
     * 上传文件失败
     */
    public static final int ERR_10001_UPLOAD_APP_FAILED = 10001;

    /**
     * app超过最大上传数量
     */
    public static final int ERR_10002_UPLOAD_MAX = 10002;

    /**
     * 应用黑名单
     */
    public static final int ERR_10003_UPLOAD_BLACK = 10003;

    /**
     * 云端不支持目录安装
     */
    public static final int ERR_10004_UPLOAD_UNSUPPORT_FOLDER = 10004;

    /**
     * 上传的文件为空
     */
    public static final int ERR_10005_UPLOAD_NULL_PATH = 10005;

    /**
     * 取消安装
     */
    public static final int ERR_10006_UPLOAD_CANCEL = 10006;

    /**
     * 安装失败: 黑名单
     */
    public static final int ERR_10007_INSTALL_FAILED_BLACK = 10007;

    /**
     * 安装失败: 安装失败
     */
    public static final int ERR_10008_INSTALL_FAILED = 10008;
}
