/*
 * Wraps an ICloudSdkListener so each message goes to CloudSdkEngine.runOnSuccessOrNotify, together
 * with the stored task and the wrapped listener; that call's return value becomes onMessage's
 * result.
 */
package com.sq.cloudui.cloud;

import com.sq.sdk.cloudgame.ICloudSdkListener;

/**
 * 包装 {@link ICloudSdkListener}，将消息连同任务交给 {@link CloudSdkEngine} 处理。
 */
public final class CloudSdkListenerAdapter implements ICloudSdkListener {
    public final Runnable task;
    public final ICloudSdkListener delegate;

    public CloudSdkListenerAdapter(Runnable task, ICloudSdkListener delegate) {
        this.task = task;
        this.delegate = delegate;
    }

    @Override
    public final boolean onMessage(int type, String data) {
        return CloudSdkEngine.runOnSuccessOrNotify(task, delegate, type, data);
    }
}
