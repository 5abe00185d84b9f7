/*
 * Holds fixed settings for the cloud game component: a lazily parsed default JSON config read by
 * typed getters, plus constant channel and mode flags.
 */
package com.sq.sdk.cloudgame;

import android.text.TextUtils;

import org.json.JSONObject;

public final class Constants {


    public static final int[] SDK_IDS = {5021106, 5021109, 5021102};

    public static JSONObject defaultConfig;

    /**
     * Parses the literal once and caches it; if parsing fails an empty object is cached, so every
     * getter then returns 0 or false.
     */
    public static JSONObject getConfig() {
        // 云游戏组件的默认配置
        if (null == defaultConfig) {
            if (!TextUtils.isEmpty("{ \"enableShareTphd\": true, \"defaultLoadingViewType\": 0, \"enableSpeedshieldCollect\": false }")) {
                try {
                    defaultConfig = new JSONObject("{ \"enableShareTphd\": true, \"defaultLoadingViewType\": 0, \"enableSpeedshieldCollect\": false }");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (defaultConfig == null) {
                defaultConfig = new JSONObject();
            }
        }
        return defaultConfig;
    }


    /**
     * enableLocalIME is not in the default JSON, so this returns false unless defaultConfig has
     * been replaced, since that field is public.
     */
    public static boolean isEnableLocalIMEByDefault() {
        return getConfig().optBoolean("enableLocalIME");
    }
    public static int getDefaultLoadingViewType() {
        return getConfig().optInt("defaultLoadingViewType");
    }

    public static boolean isEnableShareTphd() {
        return getConfig().optBoolean("enableShareTphd");
    }

    public static boolean isEnableSpeedshieldCollect() {
        return getConfig().optBoolean("enableSpeedshieldCollect");
    }

    public static String getSdkChannel(){
        return "bpyqcapp";
    }

    // 是否是确定是边柜的SDK实现
    public static boolean isBoxStream() {
        return true;
    }

    public static boolean isBoxRTSA() {
        return false;
    }


}
