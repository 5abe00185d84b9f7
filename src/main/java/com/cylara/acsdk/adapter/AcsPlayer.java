/*
 * Bridges the native player and Java. Static natives cover launch, pause, room control, stream
 * sending and settings, and classInit binds the native side to each Java class it uses. An
 * instance relays media, status and control events to the PlayCallback, RecordCallback and
 * CtrlCallback set on it. Most relay methods catch and log any exception, including the
 * NullPointerException raised when mPlayCallback was never set, so those failures do not reach the
 * caller.
 */
package com.cylara.acsdk.adapter;

import android.text.TextUtils;
import android.util.Base64;

import com.cylara.acsdk.core.AcsInput;
import com.cylara.acsdk.core.AcsStatistic;
import com.cylara.acsdk.core.FrameSample;
import com.cylara.acsdk.core.MediaInfo;
import com.cylara.acsdk.core.Slot;
import com.cylara.acsdk.core.StreamSample;
import com.cylara.acsdk.helper.TraceLog;
import com.cylara.acsdk.media.MediaHelper;
import com.cylara.utils.Log;

import org.json.JSONObject;

public final class AcsPlayer {
    private static final String TAG = "AcsPlayer";
    private final long mNativeHandle = 0;
    /**
     * Indexed by track id: 0 gives an empty name, 1 gives "a" and 2 gives "v"; any other index
     * throws ArrayIndexOutOfBoundsException.
     */
    private static final String[] TRACK_NAMES = {"", "a", "v"};
    private CtrlCallback mCtrlCallback;
    private PlayCallback mPlayCallback;
    private RecordCallback mRecordCallback;

    public interface CtrlCallback {
        void onKeyEvent(AcsInput.KeySample keySample);

        void onTouchEvent(AcsInput.TouchSample touchSample);
    }

    public interface PlayCallback {
        void notify(int id, int tk, AcsArgs args);

        void inmediaInit(int id, MediaInfo info);

        void inmediaProcess(int id, StreamSample inputStream);

        void inmediaProcess(int id, FrameSample inputStream);

        void inmediaDeinit(int id);
    }

    public interface RecordCallback {
        void outmediaInit(int id, JSONObject pJsonObject);

        void outmediaStart(int id);

        void outmediaDeinit(int id);
    }

    /**
     * Binds this class's own natives first, then each helper class in turn; every step is a plain
     * call with no checks, so if one throws, the later classes are left unbound.
     */
    public static void classInit() {
        nativeClassInit();
        AcsArgs.nativeClassInit();
        AcsConfigEx.classInit();
        AcsInput.classInit();
        AcsStatistic.classInit();
        MediaInfo.nativeClassInit();
        MediaHelper.nativeClassInit();
        Slot.nativeClassInit();
        FrameSample.nativeClassInit();
        StreamSample.nativeClassInit();
    }

    public static native int nativeCameraOpen(int i, MediaInfo mediaInfo, int enableperf);

    private static native void nativeClassInit();

    public static native void nativeExtend2(String extend);

    public static native boolean nativeLaunch(String profile);

    public static native int nativeMicrophoneOpen(MediaInfo mediaInfo, int enableperf);

    public static native void nativeNotifyFirstFrame();

    public static native boolean nativePause(boolean pause);

    public static native void nativeQuit();

    public static native void nativeReqProfile(int profile);

    public static native void nativeRequestIframe();

    public static native void nativeRoomAcquireCtrl();

    public static native void nativeRoomChatText(String msg64);

    public static native void nativeRoomGrantCtrl(int[] ids);

    public static native void nativeRoomKickOut(int[] ids);

    public static native void nativeRoomTransferAdmin(boolean yes);

    public static native int nativeSendStream(int i, StreamSample streamSample);

    public static native int nativeSeqTaskSelfCheck(int type);

    public static native void nativeSetInputIdle(int idle);

    public static native void nativeSetPlayTracks(int mask);

    public static native void nativeSetProfileGroup(int group);

    public static native void nativeSetWndsize(int with, int height);

    public static native void nativeSetmtu(int paraValue);

    public static native Slot nativeSlotinfo();

    public static native void nativeStop(int taskId, String type);

    public static native int nativeSubmitFile(int msgType, String fileName, String filePath, int subject);

    /**
     * Example: id2name(2) returns "v", and id2name(3) throws.
     */
    public static String id2name(int tk) {
        return TRACK_NAMES[tk];
    }

    public static void postExtendData(String jsonstr) {
        if (!TextUtils.isEmpty(jsonstr)) {
            nativeExtend2(jsonstr);
        }
    }

    /**
     * Encodes the text's bytes in the platform default charset as single-line Base64 before
     * sending it to the room chat; a null string throws NullPointerException.
     */
    public static void pushchat(String chatstr) {
        String account64 = Base64.encodeToString(chatstr.getBytes(), Base64.NO_WRAP);
        nativeRoomChatText(account64);
    }

    /**
     * Values of 28 or less are ignored without a log; for example, 29 is forwarded and 28 is not.
     */
    public static void setmtu(int value) {
        if (value > 28) {
            nativeSetmtu(value);
        }
    }

    public native void nativeDeinit();

    public native void nativeInit();

    /**
     * Status payload passed to PlayCallback.notify; toString prints code, value, data and msg in
     * that order, separated by commas.
     */
    public static class AcsArgs {
        public int code;
        public Object data;
        public String msg;
        public int value;

        @Override
        public String toString() {
            return this.code + "," + this.value + "," + this.data + "," + this.msg;
        }

        /**
         * Shallow copy: the new instance shares the same data object as the original.
         */
        @Override
        public AcsArgs clone() {
            AcsArgs args = new AcsArgs();
            args.code = this.code;
            args.value = this.value;
            args.data = this.data;
            args.msg = this.msg;
            return args;
        }

        public static native void nativeClassInit();
    }

    public void inmediaDeinit(int tk) {
        try {
            mPlayCallback.inmediaDeinit(tk);
        } catch (Exception ex) {
            Log.info(TAG, ex.toString());
            ex.printStackTrace();
        }
    }

    public void inmediaInit(int tk, MediaInfo info) {
        try {
            mPlayCallback.inmediaInit(tk, info);
        } catch (Exception ex) {
            Log.info(TAG, ex.toString());
            ex.printStackTrace();
        }
    }

    /**
     * When the callback throws, this sample's perf record is reported as dropped on this track,
     * with reason 5, through IPlayer.
     */
    public void inmediaProcess(int tk, StreamSample sample) {
        try {
            mPlayCallback.inmediaProcess(tk, sample);
        } catch (Exception ex) {
            Log.info(TAG, ex.toString());
            ex.printStackTrace();
            IPlayer.player().perfDrop(tk, sample.perf, 5);
        }
    }

    /**
     * Has no try block, unlike the media relays, so an exception from the callback reaches the
     * caller; an unset callback just drops the sample.
     */
    public void onKeyEvent(AcsInput.KeySample sample) {
        if (mCtrlCallback != null) {
            mCtrlCallback.onKeyEvent(sample);
        }
    }

    public void onTouchEvent(AcsInput.TouchSample sample) {
        if (mCtrlCallback != null) {
            mCtrlCallback.onTouchEvent(sample);
        }
    }

    public void outmediaDeinit(int tk) {
        try {
            if (mRecordCallback != null) {
                mRecordCallback.outmediaDeinit(tk);
            }
        } catch (Exception ex) {
            Log.info(TAG, ex.toString());
            ex.printStackTrace();
        }
    }

    /**
     * Parses mediaInfo as JSON before calling back; malformed JSON throws JSONException, which is
     * logged, and the callback is skipped.
     */
    public void outmediaInit(int tk, String mediaInfo) {
        try {
            if (mRecordCallback != null) {
                mRecordCallback.outmediaInit(tk, new JSONObject(mediaInfo));
            }
        } catch (Exception ex) {
            Log.info(TAG, ex.toString());
            ex.printStackTrace();
        }
    }

    public void outmediaStart(int tk) {
        try {
            if (mRecordCallback != null) {
                mRecordCallback.outmediaStart(tk);
            }
        } catch (Exception ex) {
            Log.info(TAG, ex.toString());
            ex.printStackTrace();
        }
    }

    public void setCtrlCallback(CtrlCallback ctrlCallback) {
        mCtrlCallback = ctrlCallback;
    }

    public void setPlayCallback(PlayCallback playCallback) {
        mPlayCallback = playCallback;
    }

    public void setRecordCallback(RecordCallback recordCallback) {
        mRecordCallback = recordCallback;
    }

    /**
     * Logs every code except 33 with the track name for id, handles code 33 through TraceLog, then
     * forwards the args to mPlayCallback.notify with tk first and id second. For any code other
     * than 33, an id outside 0 to 2 throws in the log line; the catch logs it, and notify is then
     * not called.
     */
    public void statusCallback(int tk, int id, AcsArgs args) {
        try {
            switch (args.code) {
                default:
                    Log.info(TAG, "[%s], id:%d, args:%s", TRACK_NAMES[id], tk, args.toString());
                    break;
                case 33:
                    TraceLog.instance().append(args.msg);
                    // The top bit asks for an upload; any lower bit makes it a quick one.
                    if ((args.value & 0x80000000) != 0) {
                        // Example: value 0x80000001 passes 32 to report, 0x80000000 passes 1000,
                        // and 0x00000001 does not report at all.
                        int delay = ((args.value & 0x7fffffff) != 0) ? 32 : 1000;
                        TraceLog.instance().report(delay);
                    }
                    break;
            }
            mPlayCallback.notify(tk, id, args);
        } catch (Exception ex) {
            Log.info(TAG, ex.toString());
            ex.printStackTrace();
        }
    }
}
