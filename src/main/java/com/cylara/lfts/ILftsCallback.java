package com.cylara.lfts;

import java.nio.ByteBuffer;

public interface ILftsCallback {

    /**
     * 回调函数中不要执行耗时操作
     *
     * @param id
     *            任务ID
     * @param path
     *            完整文件路径
     * @param progress
     *            进度（0 ~ 1.0）
     * @param speed
     *            即时传输速度（kbps）
     */
    void onProcess(String id, String path, float progress, float speed);

    /**
     * 回调函数中不要执行耗时操作
     *
     * @param id
     *            任务ID
     * @param path
     *            完整文件路径
     * @param info
     *            用户信息（JSON格式）
     */
    void onSuccess(String id, String path, String info);

    /**
     * 回调函数中不要执行耗时操作
     *
     * @param id
     *            任务ID
     * @param path
     *            完整文件路径
     * @param offset
     *            发送/接收到的偏移位置
     * @param info
     *            用于断点续传的状态
     * @param error
     *            异常对象
     */
    void onFailure(String id, String path, long offset, String info, Exception error);

    /**
     * 回调函数中不要执行耗时操作
     *
     * @param buffer
     *            发送缓冲区
     *
     * @return 发送成功返回true，失败返回false
     */
    boolean sendBuffer(ByteBuffer buffer);
}
