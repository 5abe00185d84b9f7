package app.popup;

/**
 * 状态监听器
 *
 */
public interface PopupAnimListener {
    // 动画进度回调
    void onProgress(int state, float progress, float target);

    // 动画结束
    void onAnimationEnd();

}
