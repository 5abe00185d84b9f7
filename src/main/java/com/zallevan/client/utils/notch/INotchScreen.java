package com.zallevan.client.utils.notch;

import android.app.Activity;
import android.graphics.Rect;

import java.util.List;

/**
 * 关于刘海屏的接口
 *
 */
public interface INotchScreen {
    /**
     * 刘海屏信息
     * */
    class NotchScreenInfo {
        public boolean hasNotch;
        /**
         * A list, so one screen can report several notch areas.
         */
        public List<Rect> notchRect;
    }
    /**
     * 判断是否是刘海屏
     */
    interface HasNotchCallback {
        void onResult(boolean hasNotch);
    }

    /**
     * 获取刘海尺寸：：携带刘海区域信息的回调
     */
    interface NotchSizeCallback {
        /**
         * Receives the notch areas once they are known, which may be later than the call.
         */
        void onResult(List<Rect> notchSizeArray);
    }
    /**
     * Delivers the notch flag and the areas together in one result.
     */
    interface NotchScreenCallback{
        void onResult(NotchScreenInfo info);
    }

    /**
     * 判断是否有刘海；这个方法要尽可能快的返回结果；
     *
     * @param activity 需要检测的 Activity
     */
    boolean hasNotch(Activity activity);

    /**
     * 获取刘海尺寸
     *
     * @param activity 需要操作的 Activity
     * @param callback 获取刘海屏信息之后的回调
     */
    void getNotchRect(Activity activity, NotchSizeCallback callback);

    /**
     * 全屏显示，使 Activity 的内容绘制到刘海屏区域内。
     * @param activity 需要全屏的 Activity。
     */
    void setDisplayInNotch(Activity activity);
}
