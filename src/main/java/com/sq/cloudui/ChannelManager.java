/*
 * Loads channel configuration from the bundled asset app_channel_info.txt and keeps it in static
 * state, along with a project name and a demo flag. AppConst.setCloudEnv reads getChannelInfo and
 * applies channel overrides only when it is non-null, so init has to run first.
 */
package com.sq.cloudui;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.sq.cloudui.cloud.ChannelInfo;
import com.sq.cloudui.pub.IOUtil;
import com.sq.cloudui.pub.JSONX;
import com.sq.cloudui.saas.SaasAssistant;

public class ChannelManager {
    public interface Channel {
        String bp_abroad_stream = "bp_abroad_stream";
    }

    private static String sProjectName;
    private static ChannelInfo sChannelInfo;

    private static boolean sIsDemo;

    /**
     * Any read or parse failure is only logged, leaving sChannelInfo null; callers such as
     * getChannelName and getSubChannel then return their empty or null defaults.
     */
    public static void init(Context context) {
        try {
            String channelInfoText = IOUtil.readToString(context.getResources().getAssets()
                    .open("app_channel_info.txt"));
            sChannelInfo = ChannelInfo.fromJson(channelInfoText);
        } catch (Exception e) {
            Log.d("ChannelManager warning: ", "init" + e);
        }
    }

    /**
     * False until setProjectName is given the abroad channel name; a null project name also gives
     * false.
     */
    public static boolean isAbroadFlavor() {
        return Channel.bp_abroad_stream.equals(sProjectName);
    }

    public static boolean isUseEmailLogin() {
        return isAbroadFlavor();
    }

    /**
     * Enabled exactly when SaasAssistant reports SaaS mode as off.
     */
    public static boolean isUseBugly() {
        return !SaasAssistant.isEnable();
    }

    public static void setProjectName(String projectName) {
        sProjectName = projectName;
    }

    public static void setIsDemo(boolean isDemo) {
        sIsDemo = isDemo;
    }

    public static boolean isDemo() {
        return sIsDemo;
    }

    public static ChannelInfo getChannelInfo() {
        return sChannelInfo;
    }

    /**
     * Reads the umAppKey entry from the channel info's source data through JSONX.
     */
    public static String getUmAppKey() {
        return JSONX.optString(sChannelInfo.getSource(), "umAppKey");
    }

    /**
     * Returns an empty string, never null, when no channel info is loaded or its name is empty.
     */
    public static String getChannelName() {
        String channel = "";
        if (sChannelInfo != null) {
            String name = sChannelInfo.getName();
            if (!TextUtils.isEmpty(name)) {
                channel = name;
            }
        }
        return channel;
    }

    /**
     * Unlike getChannelName, this reports a missing channel info as null.
     */
    @Nullable
    public static String getSubChannel() {
        if (null == sChannelInfo) {
            return null;
        }
        return sChannelInfo.getSubChannel();
    }
}
