package app.push;

import android.content.Context;

/**
 * @ClassName PushControl
 * @Description 推送控制
 * 包括停启推送、获取注册 ID 等
 */
public interface PushControl {
    /**
     * Counterpart of stopPush below; every method here needs a Context.
     */
    void resumePush(Context context);

    /**
     * 检查推送是否已停止
     */
    boolean isPushStopped(Context context);

    /**
     * 停止推送
     */
    void stopPush(Context context);

    String getRegistrationId(Context context);
}
