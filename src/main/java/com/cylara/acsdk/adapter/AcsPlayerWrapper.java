/*
 * Implements IPlayer for the "ACSDK" provider by forwarding each call to the static natives of
 * AcsPlayer and AcsInputEx, to AcsConfigEx for configuration, or to AcsStatistic for perf records.
 * The single AcsPlayer instance it owns is used for native init and deinit and to hold the
 * control, play and record callbacks. Everything else goes through static calls.
 */
package com.cylara.acsdk.adapter;

import android.os.Handler;

import com.cylara.acsdk.AppMain;
import com.cylara.acsdk.core.AcsInput;
import com.cylara.acsdk.core.AcsStatistic;
import com.cylara.acsdk.core.FrameSample;
import com.cylara.acsdk.core.MediaInfo;
import com.cylara.acsdk.core.Slot;
import com.cylara.acsdk.core.StreamSample;

import org.json.JSONObject;

public final class AcsPlayerWrapper extends IPlayer {
    private final AcsPlayer player;

    public AcsPlayerWrapper() {
        player = new AcsPlayer();
    }

    /**
     * The perf flag is read from the camera section of AppMain's config on every call, so a config
     * change applies to the next open.
     */
    @Override
    public int cameraOpen(int tk, MediaInfo info) {
        int enablecamperf = AppMain.getConfig().getCamera().enableCameraPerf;
        return AcsPlayer.nativeCameraOpen(tk, info, enablecamperf);
    }

    @Override
    public void deinit() {
        player.nativeDeinit();
    }

    @Override
    public Object getConfig(String key) {
        return AcsConfigEx.getConfig(key);
    }

    @Override
    public MediaInfo getProfile(int id) {
        return AcsConfigEx.nativeReadProfile(id);
    }

    @Override
    public void init() {
        player.nativeInit();
    }

    @Override
    public String provider() {
        return "ACSDK";
    }

    /**
     * Re-enables input first, so a session started after setControllable(false) still accepts
     * events. It then calls nativeVerifySockType and launches with the profile serialised to a
     * JSON string.
     */
    @Override
    public boolean launch(JSONObject profile, Handler handler) {
        AcsInputEx.setControllable(true);
        AcsConfigEx.nativeVerifySockType();
        return AcsPlayer.nativeLaunch(profile.toString());
    }

    @Override
    public int microphoneOpen(MediaInfo info) {
        // As in cameraOpen, the flag is read from the microphone section of the config on each
        // call.
        int enablemicperf = AppMain.getConfig().getMicrophone().enableMicrophonePerf;
        return AcsPlayer.nativeMicrophoneOpen(info, enablemicperf);
    }

    @Override
    public void notifyFirstFrame() {
        AcsPlayer.nativeNotifyFirstFrame();
    }

    @Override
    public boolean pause(boolean pause) {
        return AcsPlayer.nativePause(pause);
    }

    @Override
    public void perfDrop(int tk, AcsStatistic.AcsPerf perf, int reason) {
        AcsStatistic.drop(tk, perf, reason);
    }

    @Override
    public void perfMarkTab(AcsStatistic.AcsPerf perf, int tab) {
        AcsStatistic.markTab(perf, tab);
    }

    @Override
    public void perfReport(int tk, AcsStatistic.AcsPerf perf, int mark) {
        AcsStatistic.report(tk, perf, mark);
    }

    @Override
    public void postExtendData(JSONObject jsonobj) {
        AcsPlayer.postExtendData(jsonobj.toString());
    }

    @Override
    public void quit() {
        AcsPlayer.nativeQuit();
    }

    @Override
    public void reqIframe() {
        AcsPlayer.nativeRequestIframe();
    }

    @Override
    public void reqProfile(int id) {
        AcsPlayer.nativeReqProfile(id);
    }

    @Override
    public void roomAcquireCtrl() {
        AcsPlayer.nativeRoomAcquireCtrl();
    }

    /**
     * Expects text that is already Base64-encoded, unlike AcsPlayer.pushchat, which does the
     * encoding itself.
     */
    @Override
    public void roomChatText(String msg64) {
        AcsPlayer.nativeRoomChatText(msg64);
    }

    @Override
    public void roomGrantCtrl(int[] grants) {
        AcsPlayer.nativeRoomGrantCtrl(grants);
    }

    @Override
    public void roomKickOut(int[] kickouts) {
        AcsPlayer.nativeRoomKickOut(kickouts);
    }

    @Override
    public void roomTransferAdmin(boolean transfer) {
        AcsPlayer.nativeRoomTransferAdmin(transfer);
    }

    @Override
    public void sendInputEvent(byte[] data, int length) {
        AcsInputEx.nativeHandleInputEvent(data, length);
    }

    /**
     * Always uses index 0 for the native joypad call.
     */
    @Override
    public void sendJoypadEvent(int axis0, int axis1, int axis2, int axis3, int axis4, int axis5, int keyCode0, int keyCode1) {
        AcsInputEx.nativeHandleJoypadEvent(0, axis0, axis1, axis2, axis3, axis4, axis5, keyCode0, keyCode1);
    }

    @Override
    public void sendKeyEvent(AcsInput.KeySample sample) {
        AcsInputEx.nativeHandleKeyEvent(sample);
    }

    @Override
    public void sendMouseEvent(AcsInput.MouseSample sample) {
        AcsInputEx.nativeHandleMouseEvent(sample);
    }

    /**
     * Passes the five values to nativeHandleMouseEvent2 unchanged and in the same order.
     */
    @Override
    public void sendMouseEvent(int left, int up, int wheel, float dx, float dy) {
        AcsInputEx.nativeHandleMouseEvent2(left, up, wheel, dx, dy);
    }

    @Override
    public void sendSensorEvent(AcsInput.SensorSample sample) {
        AcsInputEx.nativeHandleSensorEvent(sample);
    }

    @Override
    public int sendStream(int tk, StreamSample sample) {
        return AcsPlayer.nativeSendStream(tk, sample);
    }

    @Override
    public int sendFrame(int tk, FrameSample sample) {
        return 0;
    }

    /**
     * Text longer than 512 chars is cut to its first 512, so a 600-char string sends chars 0 to
     * 511; null text throws NullPointerException.
     */
    @Override
    public void sendTextInput(String text) {
        AcsInputEx.nativeHandleTextInput(text.length() > 512 ? text.substring(0, 512) : text);
    }

    @Override
    public void sendTouchEvent(AcsInput.TouchSample sample) {
        AcsInputEx.nativeHandleTouchEvent(sample);
    }

    /**
     * "inputIdle" goes to the native player and must be an Integer: another type throws
     * ClassCastException and null throws NullPointerException. Every other key is stored through
     * AcsConfigEx, and a null key makes the string switch throw.
     */
    @Override
    public void setConfig(String key, Object value) {
        switch (key) {
            case "inputIdle":
                AcsPlayer.nativeSetInputIdle((Integer) value);
                return;
            default:
                AcsConfigEx.setConfig(key, value);
                return;
        }
    }

    /**
     * Each callback setter stores on the owned AcsPlayer instance, whose relay methods are the
     * ones that call these callbacks.
     */
    @Override
    public void setCtrlCallback(AcsPlayer.CtrlCallback ctrlCallback) {
        player.setCtrlCallback(ctrlCallback);
    }

    @Override
    public void setPlayCallback(AcsPlayer.PlayCallback playCallback) {
        player.setPlayCallback(playCallback);
    }

    @Override
    public void setPlayTracks(int mask) {
        AcsPlayer.nativeSetPlayTracks(mask);
    }

    @Override
    public void setProfileGroup(int group) {
        AcsPlayer.nativeSetProfileGroup(group);
    }

    @Override
    public void setRecordCallback(AcsPlayer.RecordCallback recordCallback) {
        player.setRecordCallback(recordCallback);
    }

    @Override
    public void setWndsize(int with, int height) {
        AcsPlayer.nativeSetWndsize(with, height);
    }

    @Override
    public Slot slotInfo() {
        return AcsPlayer.nativeSlotinfo();
    }

    @Override
    public void stop(int taskId, String type) {
        AcsPlayer.nativeStop(taskId, type);
    }

    @Override
    public int submitFile(int msgType, String fileName, String filePath, int subject) {
        return AcsPlayer.nativeSubmitFile(msgType, fileName, filePath, subject);
    }
}
