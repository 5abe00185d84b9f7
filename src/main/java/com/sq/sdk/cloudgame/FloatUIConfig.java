/*
 * Holds public, mutable settings for the cloud game floating window and its menus, together with
 * the style enum and the listener interface for its events. It has no logic: each field keeps its
 * initializer, or the Java default of 0, false or null, until a caller sets it.
 */
package com.sq.sdk.cloudgame;

import android.graphics.drawable.Drawable;
import android.util.Size;
import android.view.View;
import android.widget.PopupWindow;

public class FloatUIConfig {
    /** 云游戏悬浮窗UI样式 */
    public FloatStyle floatStyle = FloatStyle.PHONE;
    /** 云游戏悬浮按钮图标资源 */
    public int floatIconResId;
    /** 云游戏悬浮按钮图标Drawable */
    public Drawable floatIconDrawable;
    /** 云游戏悬浮按钮位置,xy坐标 */
    public int[] floatIconLocation;
    /** 云游戏悬浮按钮大小 */
    public Size floatBtnSize;
    /** 云游戏悬浮窗口主菜单自定义布局 */
    public int floatMenuLayoutResId;
    /**
     * Background resource for the main menu layout; like every resource id field here, it is 0
     * when not set.
     */
    public int floatMenuLayoutBackgroundResId;
    /** 云游戏悬浮窗口主菜单的位置(Gravity)，0 为靠左居中 */
    public int floatMenuGravity;
    /** 用于渐变模糊背景效果*/
    public boolean enableBlurBackground = false;
    /** 用于分辨率设置变更后, 重连游戏 */
    public boolean enableRestartGameOnResolutionChanged = true;
    /** 云游戏悬浮窗口设备列表自定义布局 */
    public int deviceListMainLayoutResId;
    /**
     * Layout for one row of the device list, used alongside the list's main layout above.
     */
    public int deviceListItemLayoutResId;
    /**
     * Background resource for the device list layout.
     */
    public int deviceListLayoutBackgroundResId;
    /** 自定义音视频质量UI布局 */
    public int qualityListLayoutResId;
    /** 云游戏悬浮窗口弹幕自己定义布局 */
    public int danmukLayoutResId;
    /**客户可能会自己定义一个布局*/
    public int customizeNaviBarLayoutResId;
    /** 客户自定义的viewId或viewId数组*/
    public int[] customizeViewIds;
    /** 是否自定义二级弹窗的显示位置*/
    public boolean customizeSecPopupWinLocation;
    /** 自定义悬浮图标磁吸功能是否启用*/
    public boolean enableSharkingCtrl;
    /** 悬浮图标按不同网络状态显示的背景图片资源 */
    public int[] floatBtnNetRTTImgResId;

    /** 悬浮图标按不同网络状态显示的背景图片 */
    public Drawable[] floatBtnNetRTTImgDrawables;

    /** 菜单栏的网络指数的颜色，对应不同的网络状态*/
    public String[] menuNetRTTColors;
    /** 外部设置的音视频质量的参数(比特率 帧率)就，主要用于在主菜单取到对应值后显示到对应文本中去*/
    public ICloudSdkApi.QualityLevel qualityLevelCfg;
    /** 是否自动打开悬浮窗 */
    public boolean isAutoOpenFloatWindow;
    /**
     * Null unless set; receives the view click, menu default and popup events.
     */
    public FloatUIEventListener floatUIEventListener;

    /**
     * floatStyle starts as PHONE rather than DEFAULT.
     */
    public enum FloatStyle {
        DEFAULT,
        PHONE,
        GAME,
    }

    /**
     * clickedView receives the clicked View, notifyMenuValueInDefault receives a String, and
     * showPopupWindow receives the popup together with the view it is attached to.
     */
    public interface FloatUIEventListener {
        /**
         * 悬浮窗中的View被点击
         * */
        void clickedView(View view);

        /**
         * 通知菜单的默认值
         * */
        void notifyMenuValueInDefault(String clickedView);

        /**
         * 显示弹窗时回调给游戏外部
         * */
        void showPopupWindow(PopupWindow popupWindow, View attachToView);
    }
}
