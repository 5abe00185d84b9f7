/*
 * Implements PushControl as one lazily created instance whose methods each forward directly to the
 * matching static JPushInterface call with the given Context.
 */
package app.push;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

/**
 * @ClassName JPushControl
 * @Description 极光推送控制
 * 单例模式
 *
 */
public class JPushControl implements PushControl {
    private static JPushControl instance = null;

    /**
     * Private, so getInstance is the only way to obtain an object.
     */
    private JPushControl() {
    }

    public static PushControl getInstance() {
        if (instance == null) {
            instance = new JPushControl();
        }
        return instance;
    }

    @Override
    public void resumePush(Context context) {
        JPushInterface.resumePush(context);
    }

    @Override
    public boolean isPushStopped(Context context) {
        return JPushInterface.isPushStopped(context);
    }

    @Override
    public void stopPush(Context context) {
        JPushInterface.stopPush(context);
    }

    @Override
    public String getRegistrationId(Context context) {
        // The SDK method ends in capital ID; this adapter exposes it under the interface's
        // getRegistrationId name.
        return JPushInterface.getRegistrationID(context);
    }


}
