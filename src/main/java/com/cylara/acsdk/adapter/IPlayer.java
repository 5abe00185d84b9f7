/*
 * Keeps one process-wide player in static state: setFeature chooses the implementation that
 * player() returns, while initialize and deinitialize always act on the lazily built
 * AcsPlayerWrapper held by AcsHolder. preferPlayFeature and preferRecordFeature turn the current
 * feature into codes passed to FilterManager. The abstract members are the contract each
 * implementation fills: keyed configuration, callbacks, launch and teardown, media send paths,
 * room control and input events. setFeature must run before player() is used, because impl stays
 * null until then.
 */
package com.cylara.acsdk.adapter;

import android.os.Handler;

import com.cylara.acsdk.core.AcsInput;
import com.cylara.acsdk.core.AcsStatistic;
import com.cylara.acsdk.core.FrameSample;
import com.cylara.acsdk.core.MediaInfo;
import com.cylara.acsdk.core.Slot;
import com.cylara.acsdk.core.StreamSample;
import com.cylara.acsdk.media.FilterManager;

import org.json.JSONObject;

public abstract class IPlayer {
    public static final int ACS_PLAYER = 0;
    public static final int RTSA_PLAYER = 1;
    public static final int RTSAV3_PLAYER = 2;

    /**
     * Starts as ACS_PLAYER, but impl does not follow until setFeature runs, so the preference
     * helpers can see a feature while player() still returns null.
     */
    private static int mFeature = ACS_PLAYER; //default IPlayer implements
    private static IPlayer impl; //the player instance will be used

    /**
     * Holder class: the wrapper is built only when AcsHolder is first touched, and JVM class
     * initialization makes that happen once.
     */
    public static class AcsHolder {
        public static final IPlayer player = new AcsPlayerWrapper();
    }

    public static final IPlayer player() {
        return impl;
    }

    public static final int getFeature() {
        return mFeature;
    }

    /**
     * Uses AcsHolder directly rather than impl, so it works before setFeature and ignores the
     * selected feature.
     */
    public static final synchronized void initialize() {
        AcsHolder.player.init();
    }
    public static final synchronized void deinitialize() {
        AcsHolder.player.deinit();
    }
    /**
     * mFeature is written before the check, so a rejected value such as RTSA_PLAYER stays readable
     * through getFeature() while impl is cleared and a RuntimeException is thrown. Only ACS_PLAYER
     * installs a player.
     */
    public static final void setFeature(int feature) {
        mFeature = feature;
        switch (mFeature) {
            case ACS_PLAYER:
                impl = AcsHolder.player;
                break;
            default:
                impl = null;
                throw new RuntimeException("Invalid Feature");
        }
    }

    /**
     * The argument matters only for ACS_PLAYER: passing 101 selects code 108 and any other value
     * selects 100. RTSA_PLAYER always passes 108 and RTSAV3_PLAYER always passes 105, whatever the
     * argument.
     */
    public static void preferPlayFeature(int feature) {
        if (mFeature == RTSA_PLAYER) {
            FilterManager.audioPlayFeature(108);
        } else if (mFeature == RTSAV3_PLAYER) {
            FilterManager.audioPlayFeature(105);
        } else {
            FilterManager.audioPlayFeature(feature != 101 ? 100 : 108);
        }
    }

    /**
     * Each feature sets both an audio and a camera record code; the two RTSA variants share camera
     * code 204 and differ only in the audio code.
     */
    public static void preferRecordFeature() {
        if (mFeature == RTSA_PLAYER) {
            FilterManager.audioRecordFeature(203);
            FilterManager.cameraRecordFeature(204);
        } else if (mFeature == RTSAV3_PLAYER) {
            FilterManager.audioRecordFeature(205);
            FilterManager.cameraRecordFeature(204);
        } else {
            FilterManager.audioRecordFeature(200);
            FilterManager.cameraRecordFeature(201);
        }
    }

    public abstract void init();
    public abstract void deinit();

    public abstract String provider();
    public abstract Object getConfig(String key);
    public abstract void setConfig(String key, Object val);

    public abstract void setPlayCallback(AcsPlayer.PlayCallback callback);
    public abstract void setRecordCallback(AcsPlayer.RecordCallback callback);
    public abstract void setCtrlCallback(AcsPlayer.CtrlCallback callback);
    public abstract void setPlayTracks(int tracks);
    public abstract void setProfileGroup(int pg);
    public abstract void setWndsize(int width, int height);

    public abstract void notifyFirstFrame();
    public abstract void perfMarkTab(AcsStatistic.AcsPerf dst, int what);
    public abstract void perfDrop(int stream, AcsStatistic.AcsPerf dst, int what);
    public abstract void perfReport(int stream, AcsStatistic.AcsPerf dst, int what);

    public abstract boolean pause(boolean stop);
    public abstract boolean launch(JSONObject params, Handler handler);
    public abstract void quit();
    public abstract void stop(int slot, String reason);
    public abstract MediaInfo getProfile(int type);
    public abstract void reqProfile(int profile);
    public abstract Slot slotInfo();
    public abstract int sendFrame(int stream, FrameSample frame);
    public abstract int sendStream(int stream, StreamSample sample);
    public abstract int cameraOpen(int camera, MediaInfo p);
    public abstract int microphoneOpen(MediaInfo p);
    public abstract void reqIframe();

    public abstract void postExtendData(JSONObject data);
    public abstract void roomAcquireCtrl();
    public abstract void roomGrantCtrl(int[] slots);
    public abstract void roomKickOut(int[] slots);
    public abstract void roomTransferAdmin(boolean soft);
    public abstract void roomChatText(String msg);

    public abstract void sendMouseEvent(AcsInput.MouseSample evt);
    public abstract void sendMouseEvent(int action, int pointer, int buttons, float hscroll, float vscroll);
    public abstract void sendKeyEvent(AcsInput.KeySample evt);
    public abstract void sendTextInput(String text);
    public abstract void sendTouchEvent(AcsInput.TouchSample evt);
    public abstract void sendJoypadEvent(int id, int buttons, int x1, int y1, int x2, int y2, int x3, int x4);
    public abstract void sendSensorEvent(AcsInput.SensorSample evt);

    public abstract void sendInputEvent(byte[] buf, int len);
    public abstract int  submitFile(int file, String path, String meta, int fragment);
}
