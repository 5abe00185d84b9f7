/*
 * Static helpers over the active player's string-keyed configuration: setters forward typed values
 * to player().setConfig and getters cast player().getConfig back. prepareLaunchParams builds
 * launch JSON from a Bundle, pushing configured perf switches into the player and storing the
 * device id. Every method goes through player(), so IPlayer.setFeature must have installed an
 * implementation first or a NullPointerException results.
 */
package com.cylara.acsdk.adapter;

import android.graphics.Point;
import android.os.Bundle;

import com.cylara.acsdk.AppMain;
import com.cylara.acsdk.Config;
import com.cylara.acsdk.core.AcsCore;
import com.cylara.acsdk.core.MediaInfo;
import com.cylara.acsdk.media.MediaHelper;
import com.cylara.utils.Log;

import org.json.JSONObject;

public abstract class IPlayerEx extends IPlayer {
    private static final String TAG = "IPlayerEx";
    /**
     * Keeps the low byte of mi.orientation and puts peerDisplayRotation in bits 8 to 15, writes
     * the result into mi.qmax and returns it; orientation 1 with rotation 3 gives 0x0301, that is
     * 769. Higher bits of either input are dropped.
     */
    public static int wrapOrientation(MediaInfo mi) {
        int cuv_quality = peerDisplayRotation();

        return mi.qmax = (mi.orientation & 0xff)
                | ((cuv_quality << 8) & 0xff00);
    }

    public static void connTimeout(int val) {
        player().setConfig("connTimeout", val);
    }
    public static void networkType(int val) {
        player().setConfig("networkType", val);
    }
    /**
     * Audio is tested first, so a track that passes both checks updates only audioSockType; a
     * track matching neither changes nothing.
     */
    public static void sockType(int track, int val) {
        if(AcsCore.hasAudioTrack(track))
            player().setConfig("audioSockType", val);
        else if(AcsCore.hasVideoTrack(track))
            player().setConfig("videoSockType", val);
    }

    public static void mtu(int val) {
        player().setConfig("mtu", val);
    }
    public static void frameAspect(int val) {
        player().setConfig("frameAspect", val);
    }
    public static void frameAspect(int w, int h) {
        Point v = new Point(w, h);
        frameAspect(MediaInfo.translateFrameAspect(v.x, v.y));
    }
    public static void inputIdle(int val) {
        player().setConfig("inputIdle", val);
    }
    public static void vBuffering(boolean on) {
        player().setConfig("vBuffering", on);
    }
    public static void nalEopic(boolean on) {
        player().setConfig("nalEopic", on);
    }
    public static void devType(String val) {
        player().setConfig("devType", val);
    }
    public static void extraUserAgent(JSONObject val) {
        player().setConfig("extraUserAgent", val);
    }
    public static void defaultProfileGroup(int val) {
        player().setConfig("defaultProfileGroup", val);
    }


    /**
     * This and the audio setter below are private and reached only from prepareLaunchParams.
     */
    private static void enableCtrlPerf(int val) {
        player().setConfig("enableCtrlPerf", val);
    }
    private static void enableAudioPerf(int val) {
        player().setConfig("enableAudioPerf", val);
    }
    public static void enableVideoPerf(int val) {
        player().setConfig("enableVideoPerf", val);
    }

    public static void rtsaConnTimeout(int val) {
        player().setConfig("rtsaConnTimeout", val);
    }
    /*
     * Generic Interface
     */
    public static int sockType(int track) {
        // Same audio-first order as the setter; -1 means the track matched neither kind.
        if(AcsCore.hasAudioTrack(track))
            return (Integer)player().getConfig("audioSockType");
        else if(AcsCore.hasVideoTrack(track))
            return (Integer)player().getConfig("videoSockType");
        return -1;
    }

    /**
     * These getters unbox the stored value, so a key that getConfig returns as null throws
     * NullPointerException instead of giving a default.
     */
    public static int networkType() { return (Integer) player().getConfig("networkType"); }
    public static int peerDisplayRotation() { return (Integer) player().getConfig("peerDisplayRotation"); }
    public static int connTimeout() { return (Integer) player().getConfig("connTimeout"); }
    public static int enableCtrlPerf() { return (Integer) player().getConfig("enableCtrlPerf"); }
    public static int enableAudioPerf() { return (Integer) player().getConfig("enableAudioPerf"); }
    public static int enableVideoPerf() { return (Integer) player().getConfig("enableVideoPerf"); }
    public static int playTracks() { return (Integer) player().getConfig("playTracks"); }
    public static int frameAspect() { return (Integer) player().getConfig("frameAspect"); }
    public static int vencType() { return (Integer) player().getConfig("vencType"); }
    public static String address() { return (String) player().getConfig("address"); }
    public static String boxid() { return (String) player().getConfig("boxid"); }
    public static String appName() { return (String) player().getConfig("appName"); }
    public static String extraUserAgent() { return (String) player().getConfig("extraUserAgent"); }
    public static JSONObject prepareLaunchParams(Bundle bundle) {
        JSONObject params = new JSONObject();
        try {
            // If bundle2json throws, the catch below still returns the empty object created above.
            params = MediaHelper.bundle2json(bundle, params);
            params.put("roomId", bundle.getString("userDeviceShareRoomId"));
            Config.Player config = AppMain.getConfig().getPlayer();
            int ctrl_perf = config.enableCtrlPerf;
            // A negative value in the app config leaves the player's setting untouched; zero or
            // more is forwarded. The audio and video values below follow the same rule.
            if(ctrl_perf >= 0) {
                enableCtrlPerf(ctrl_perf);
            }
            int audio_perf = config.enableAudioPerf;
            if(audio_perf >= 0) {
                enableAudioPerf(audio_perf);
            }
            int video_perf = config.enableVideoPerf;
            if(video_perf >= 0) {
                enableVideoPerf(video_perf);
            }
            // A missing deviceId is stored as an empty string; commit writes synchronously before
            // continuing.
            String did = bundle.getString("deviceId", "");
            AppMain.getSharedPreferences().edit().putString("deviceId", did).commit();
        } catch(Exception e) {
            Log.error(TAG, e.toString());
            e.printStackTrace();
        }

        return params;
    }
}
