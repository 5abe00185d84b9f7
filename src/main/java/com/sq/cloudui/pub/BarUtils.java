package com.sq.cloudui.pub;

import android.app.Activity;
import android.view.View;

/**
 * Status and navigation bar helpers; the plain ones hand on to utilcode's BarUtils.
 */
public final class BarUtils {

    private BarUtils() {
    }

    public static int getStatusBarHeight() {
        return com.blankj.utilcode.util.BarUtils.getStatusBarHeight();
    }

    public static int getNavBarHeight() {
        return com.blankj.utilcode.util.BarUtils.getNavBarHeight();
    }

    public static boolean isNavBarVisible(Activity activity) {
        return activity != null && com.blankj.utilcode.util.BarUtils.isNavBarVisible(activity);
    }

    public static void setStatusBarLightMode(Activity activity, boolean isLightMode) {
        com.blankj.utilcode.util.BarUtils.setStatusBarLightMode(activity, isLightMode);
    }

    public static void setNavBarLightMode(Activity activity, boolean isLightMode) {
        com.blankj.utilcode.util.BarUtils.setNavBarLightMode(activity, isLightMode);
    }

    /**
     * Transparent status bar with the content drawn under it.
     */
    public static void setTranslucentStatus(Activity activity) {
        com.blankj.utilcode.util.BarUtils.transparentStatusBar(activity);
    }

    public static void setNavBarTransparent(Activity activity) {
        com.blankj.utilcode.util.BarUtils.transparentNavBar(activity);
    }

    /**
     * Lets the page lay out under both system bars, which stay shown.
     */
    public static void setCommonUI(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
    }

    /**
     * Immersive page: transparent status bar over the content, with dark icons when isLightMode.
     */
    public static void setImmersiveStatusBar(Activity activity, boolean isLightMode) {
        setTranslucentStatus(activity);
        setStatusBarLightMode(activity, isLightMode);
    }
}
