/*
 * Runs one cloud-play session on a private HandlerThread, acting as a state machine that moves
 * from NONE through SETUP, LAUNCH, PLAYING, TERMINATE and RELEASE. Public calls such as setup,
 * launch, pause, bindview and terminate check and update mState under the object lock, then post
 * messages to mHandler. handleMessage runs those messages on the worker thread through the handle*
 * methods. Native events enter through notify, are queued as MSGID_NATIVE_NOTIFY, and are mapped
 * by handleNativeNotify to UI messages, callbacks or termination. Track 1 (audio) and track 2
 * (video or camera) are served by two FilterManagers, one for playback (inmedia*) and one for
 * recording (outmedia*).
 */
package com.cylara.acsdk.player;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.cylara.acsdk.AppMain;
import com.cylara.acsdk.Config;
import com.cylara.acsdk.adapter.AcsConfigEx;
import com.cylara.acsdk.adapter.AcsPlayer;
import com.cylara.acsdk.adapter.IPlayer;
import com.cylara.acsdk.adapter.IPlayerEx;
import com.cylara.acsdk.core.AcsCore;
import com.cylara.acsdk.core.AcsInput;
import com.cylara.acsdk.core.Clock;
import com.cylara.acsdk.core.FrameSample;
import com.cylara.acsdk.core.MediaInfo;
import com.cylara.acsdk.core.Slot;
import com.cylara.acsdk.core.StreamSample;
import com.cylara.acsdk.helper.ExtendHandler;
import com.cylara.acsdk.helper.MTUTest;
import com.cylara.acsdk.helper.PlayerHelper;
import com.cylara.acsdk.helper.TraceLog;
import com.cylara.acsdk.media.FilterManager;
import com.cylara.acsdk.media.IAction;
import com.cylara.acsdk.media.MediaHelper;
import com.cylara.acsdk.media.Mempool;
import com.cylara.acsdk.perflog.PerflogUploader;
import com.cylara.acsdk.sensor.LocationControl;
import com.cylara.acsdk.sensor.SensorControl;
import com.cylara.acsdk.widget.PermissionListener;
import com.cylara.utils.AppContext;
import com.cylara.utils.DeviceHelper;
import com.cylara.utils.LightService;
import com.cylara.utils.Log;
import com.cylara.utils.Tools;
import com.sq.sdk.cloudgame.R;

import java.io.File;

import org.json.JSONObject;

/**
 * Implements the Handler callback for its own worker thread and both native callback interfaces,
 * so every native event and every control request ends up serialized on mThread.
 */
public class AcsPlayerDaemon implements Handler.Callback, AcsPlayer.PlayCallback, AcsPlayer.RecordCallback {
    private static final String TAG = "AcsPlayerDaemon";
    /**
     * The numeric values double as indexes into STATE_NAMES, so the constants and that array must
     * keep the same order.
     */
    public static final int STATE_NONE         = 0;
    public static final int STATE_SETUP        = 1;
    public static final int STATE_LAUNCH       = 2;
    public static final int STATE_PLAYING      = 3;
    public static final int STATE_TERMINATE    = 4;
    public static final int STATE_RELEASE      = 5;

    private final static String[] STATE_NAMES = { "NONE", "SETUP", "LAUNCH", "PLAYING", "TERMINATE", "RELEASE" };

    /**
     * Clock.sysTime taken at the last onTerminated event (native code 14); launch uses it to
     * shorten the configured launch delay, and 0 means no termination has been seen yet.
     */
    private long mTermTick  = 0L;
    /**
     * Wall-clock time in milliseconds when the native launch succeeded; getPlayTime measures
     * elapsed play time from it.
     */
    private long mPlayTick  = 0L;
    /**
     * Audio play feature the play manager was last initialized with; inmediaInit compares it
     * against the current preference to decide whether to rebuild the audio filters.
     */
    private int audioPlayFeature;
    // first termination error code, 0 while none was reported
    public int mError = 0;
    /**
     * Written by both the caller's thread (setup, launch, terminate) and the worker thread (the
     * handle* methods); the public entry points read it under the object lock.
     */
    public int mState = STATE_NONE;
    private IPlayCallback   mPlayCallback = null;
    private PerflogUploader perfUploader  = null;
    private IRecordCallback mRecordCallback  = null;
    /**
     * Pushed to the native layer when the worker looper starts and replaced by handleMTUChanged;
     * launch also writes it to the trace log.
     */
    private int mMtu = 1380;
    private boolean mPaused      = false;
    /**
     * Set when recording track 2 starts; while true, key and touch events from the view are also
     * routed to the camera record filters.
     */
    private boolean mCameraOpened= false;

    private final FilterManager  mPlayManager   = new FilterManager();
    private final FilterManager  mRecordManager = new FilterManager();

    /**
     * Last accepted video profile of track 2; native codes 9 and 10 compare incoming profiles
     * against it, and terminate resets it.
     */
    private final MediaInfo vprofile = new MediaInfo();
    // 页面接口回调
    private IUICallback mExtUICallback = null;

    /**
     * Internal view callback handed to the play manager for track 2: it forwards each event to the
     * camera filters only while the camera is open, then always to the external callback if one is
     * set.
     */
    private final IUICallback mUICallback = new IUICallback() {
        @Override
        public void onKey(View v, KeyEvent event) {
            if (mCameraOpened) mRecordManager.cameraOnKey(v, event);
            if (null != mExtUICallback) mExtUICallback.onKey(v, event);
        }

        @Override
        public void onTouch(View v, MotionEvent event) {
            if (mCameraOpened) mRecordManager.cameraOnTouch(v, event);
            if (null != mExtUICallback) mExtUICallback.onTouch(v, event);
        }
    };

    /**
     * Created in setup together with mHandler, so registerExtendHandler has no effect before the
     * first setup.
     */
    private ExtendHandler mExtendHandler = null;

    // 主handler
    public Handler mUiHandler = null;

    /**
     * Worker thread that owns mHandler's looper; all handle* methods run on it.
     */
    private final HandlerThread mThread = new HandlerThread(TAG) {
        @Override
        public void onLooperPrepared() {
            // Runs before the looper processes any message, so the native player is initialized
            // and has its device type and MTU before the SETUP message posted by setup is handled.
            IPlayer.initialize();
            IPlayerEx.devType(AppContext.get().getString(R.string.devType));
            IPlayerEx.mtu(mMtu);
            PlayerHelper.probeNetworkAddress();
            LocationControl.requestLocationUpdatesIfNeeded();
        }

        @Override
        public void run() {
            // super.run() returns only after the looper quits; teardown then runs on this thread
            // in order: unbind the view and clear mKeyView, terminate, release, and finally
            // deinitialize the native player.
            super.run();
            handleBindView(mKeyView = null);
            handlePlayerTerminate();
            handlePlayerRelease();
            IPlayer.deinitialize();
        }
    };

    /**
     * Fills in defaults only when a key is missing or empty, so values supplied by the caller
     * always take precedence.
     */
    private void initBundle(Bundle input) {
        // default player id
        if (Tools.isNull(input.getString("userId"))) {
            input.putString("userId", DeviceHelper.getUid());
        }
        // bind application package list
        if (Tools.isNull(input.getString("pkgs"))) {
            input.putString("pkgs", AppContext.get().getString(R.string.app_qcom));
        }
    }

    /**
     * quitSafely lets messages already due finish, and join waits for the thread's run() teardown
     * to complete before the state is reset and leftover messages are dropped.
     */
    private synchronized void release() {
        if (mThread.isAlive()) {
            Log.info(TAG, "[HandlerThread] quit.");
            mThread.quitSafely();
            try {
                mThread.join();
            } catch (Exception e) { /* ignore */ }
            finally {
                Log.info(TAG, "[HandlerThread] exit.");
            }
            mState = STATE_NONE;
            mKeyView = null;
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Chooses the target from configuration: local camera preview binds the view to the record
     * manager, otherwise the remote video view and the internal UI callback go to the play
     * manager's track 2. A null view reaches here from terminate and thread exit to unbind.
     */
    public void handleBindView(View v) {
        Log.info(TAG, "[handleBindView] enter. " + v);
        // Local camera preview
        if (AppMain.getConfig().cameraPreview()) {
            mRecordManager.bindCameraView(v);
        }
        // remote server stream preview
        else {
            mPlayManager.bindVideoView(v);
            mPlayManager.setUICallback(2, mUICallback);
        }
        Log.info(TAG, "[handleBindView] leave. " + v);
    }

    /**
     * Runs on the worker thread for MSGID_PLAYER_LAUNCH while mState is LAUNCH. On success the
     * state becomes PLAYING and the play clock starts; on failure uiPostTermination reports -1000
     * and calls terminate(false), which moves the state to TERMINATE. The return value is true
     * only in the success case.
     */
    public boolean handlePlayerLaunch(Bundle mBundle) {
        Log.info(TAG, "[handlePlayerLaunch] enter. " + mBundle);
        LocationControl.requestLocationUpdatesIfNeeded();
        PlayerHelper.storePhoneInfo();
        initBundle(mBundle);
        Config.enablePerf(mBundle);
        perfUploader = new PerflogUploader(AppContext.get(), mBundle);
        // resume sensor reporting
        SensorControl.pause(false);
        JSONObject playParams = IPlayerEx.prepareLaunchParams(mBundle);
        boolean launch = IPlayer.player().launch(playParams, mHandler);
        Log.info(TAG, "IPlayer.launch(" + IPlayer.player().provider() + ") = " + launch);
        if (launch) {
            // The MTU test receives mHandler; handleMTUChanged is what consumes
            // MSGID_PLAYER_MTU_CHANGED.
            MTUTest.test(mHandler);
            mState = STATE_PLAYING;
            mPlayTick = System.currentTimeMillis();
        } else {
            uiPostTermination(-1000, R.string.invalid_params);
        }
        Log.info(TAG, "[handlePlayerLaunch] leave. " + mBundle);
        return (mState == STATE_PLAYING);
    }

    public void handlePlayerMute(boolean mute) {
        mPlayManager.setMute(mute);
    }

    /**
     * streams is a bit mask: bit 2 selects the playback side and bit 1 the recording side. For
     * example, pause(true) passes 3, pausing both sides, while 2 pauses only playback.
     */
    public void handlePlayerPause(boolean pause, int streams) {
        Log.info(TAG, "[handlePlayerPause] enter. " + pause);
        // P: pause decode stream
        if ((streams & 2) == 2) {
            mPaused = pause;
            // sync sensor pause state
            SensorControl.pause(pause);
            // sync native(inmedia) media-stream pause status
            if (IPlayer.player().pause(pause)) {
                mPlayManager.pause(1, pause);
                mPlayManager.pause(2, pause);
            }
        }
        // R: pause encode stream
        if ((streams & 1) == 1) {
            mRecordManager.pause(1, pause);
            mRecordManager.pause(2, pause);
        }
        Log.info(TAG, "[handlePlayerPause] leave. " + pause);
    }

    /**
     * Clears both play tracks and sets STATE_RELEASE, which setup accepts as a starting state, so
     * a new session can follow on the same thread.
     */
    public void handlePlayerRelease() {
        Log.info(TAG, "[handlePlayerRelease] enter");
        mHandler.removeMessages(AcsConst.MSGID_PLAYER_LOCATION_EVENT);
        mPlayManager .clear(1);
        mPlayManager .clear(2);
        Mempool.debugPrint();
        mState = STATE_RELEASE;
        Log.info(TAG, "[handlePlayerRelease] leave");
    }

    public void handlePlayerTest() {
    }

    /**
     * Runs on the worker thread after setup. Both play features are initialized here; the chosen
     * audio feature is remembered so inmediaInit can rebuild the audio filters if the codec later
     * demands a different one.
     */
    public void handlePlayerSetup() {
        Log.info(TAG, "[handlePlayerSetup] enter");
        IPlayer.preferPlayFeature(-1);
        IPlayer.preferRecordFeature();
        audioPlayFeature = FilterManager.audioPlayFeature();
        mPlayManager.initialize(this.audioPlayFeature);
        mPlayManager.initialize(FilterManager.videoPlayFeature());
        mPlayManager.setPlayCallback(2, mPlayCallback);
        Log.info(TAG, "[handlePlayerSetup] leave");
    }

    /**
     * Teardown order: stop location messages and sensors, detach callbacks from the play and
     * record filters before quitting them, quit the native play action, then reset per-session
     * fields. The callbacks are unset first so the filters no longer report into this daemon while
     * they shut down.
     */
    public void handlePlayerTerminate() {
        Log.info(TAG, "[handlePlayerTerminate] enter");
        // F: cancel message queue
        mHandler.removeMessages(AcsConst.MSGID_PLAYER_LOCATION_EVENT);
        // F: release sensors
        SensorControl.release();
        // F: stop inmedia-callback
        mPlayManager    .unsetPlayCallback    (1);
        mPlayManager    .unsetPlayCallback    (2);
        mPlayManager    .unsetUICallback      (2);
        // F: kill-play-filters
        mPlayManager .quit      (1);
        mPlayManager .quit      (2);
        // F: kill-record-filters
        mRecordManager.unsetRecordCallback(1);
        mRecordManager.unsetRecordCallback(2);
        mRecordManager.unsetUICallback    (2);
        mRecordManager.quit               (1);
        mRecordManager.quit               (2);
        // F: stop native(inmedia) play-action
        IPlayer.player().quit();
        // F: reset local-vars
        vprofile.reset();
        perfUploader = null;
        mCameraOpened= false;
        mPaused      = false;
        mState = STATE_TERMINATE;
        Log.info(TAG, "[handlePlayerTerminate] leave");
    }

    /**
     * Runs on the worker thread with a cloned copy of the native arguments. The switch uses
     * args.code; the kind argument is not consulted, and extra is used only by the codec-change
     * and perflog cases. Codes not listed are ignored.
     */
    public void handleNativeNotify(int kind, int extra, AcsPlayer.AcsArgs args) {
        int msg = args.code;
        switch (msg) {
            // Every termination code goes through uiPostTermination, which reports only the first
            // error of a session and then calls terminate(false).
            case 2: /* onError */
            {
                uiPostTermination(msg, null);
            } /* END-OF: 2 (onError) */
            break;
            // Code 5 triggers the camera capability upload and an immediate report of the last
            // known location.
            case 5:
            {
                reportMyCapabilities();
                SensorControl.reportLastKnownLocation();
            } /* END-OF: 5 */
            break;
            case 9: /* videoFormat */
            {
                MediaInfo incoming = IPlayer.player().getProfile(2);
                Log.info(TAG, "[videoFormat]"
                        + "[" + vprofile.toString(2) + ","
                        + vprofile.qmax + "]"
                        + "[" + incoming.toString(2) + ","
                        + incoming.qmax + "]");
                // The track 2 profile is copied and the UI notified only when it differs from the
                // stored one, so repeated identical format events produce no display message.
                if (incoming.diff(2, vprofile)) {
                    vprofile.clone(2, incoming);
                    IPlayerEx.wrapOrientation(vprofile);
                    // callback upper application player-layer
                    uiMessage(Message.obtain(null, AcsConst.MSGID_UI_DISPLAY_CHANGED, vprofile.qmax, 0));
                }
            } /* END-OF: 9 */
            break;
            case 10: /* displayFormat */
            {
                MediaInfo incoming = IPlayer.player().getProfile(2);
                IPlayerEx.wrapOrientation(incoming);
                Log.info(TAG, "[displayFormat]"
                        + "[" + vprofile.orientation + "," + vprofile.qmax + "]"
                        + "[" + incoming.orientation + "," + incoming.qmax + "]"
                        + " mPaused=" + mPaused);
                // Display changes are ignored while paused or when the orientation is not
                // positive. The layout message is sent only if qmax changed; the log reads qmax>>8
                // as rotation, so a qmax of 256 logs rotation 1. onDisplayChanged fires whenever
                // the guard passes, even when qmax is unchanged.
                if (!mPaused && incoming.orientation>0) {
                    // re-layout if rotation is changed
                    if (incoming.qmax != vprofile.qmax) {
                        Log.info(TAG, "orientation:" + vprofile.orientation + "->" + incoming.orientation + ", rotation:" + (vprofile.qmax>>8) + "->" + (incoming.qmax>>8));
                        vprofile.orientation = incoming.orientation;
                        vprofile.qmax        = incoming.qmax;
                        mPlayManager.setOrientation(incoming.frameOrientation, incoming.qmax);
                        // callback upper application player-layer
                        uiMessage(Message.obtain(null, AcsConst.MSGID_UI_DISPLAY_CHANGED, vprofile.qmax, 0));
                    }
                    if (null != mPlayCallback) mPlayCallback.onDisplayChanged(incoming.orientation);
                }
            } /* END-OF: 10 */
            break;
            case 11:
            case 2106:
            {
                mExtendHandler.dispatch(args.msg);
            } /* END-OF: { 11, 2106 } */
            break;
            case 13: /* onInitialized */
            {
                Log.info(TAG, "-- onInitialized --");
                if (null != mPlayCallback) {
                    mPlayCallback.onInitialized();
                }
            } /* END-OF: 13 */
            break;
            case 14: /* onTerminated */
            {
                // The termination time is recorded so a following launch can wait out the
                // remainder of the configured launch delay.
                mTermTick = Clock.sysTime();
                Log.info(TAG, "-- onTerminated --");
                if (null != mPlayCallback) {
                    mPlayCallback.onTerminated();
                }
            } /* END-OF: 14 */
            break;
            case 15: /* onFirstFrame */
            {
                Log.info(TAG, "-- onFirstFrame --");
                if (null != mPlayCallback) {
                    mPlayCallback.onFirstFrame();
                }
                // The last known location is reported again once video starts showing.
                SensorControl.reportLastKnownLocation();
            }
            break;
            case 17:
            case -999:
            case -988:
            case -987:
            case 1001:
            case 1002:
            case 1003:
            case 1004:
            case 1006:
            case 1007:
            case 1008:
            case 1015:
            case 1016:
            case 1017:
            case 1018:
            {
                uiPostTermination(msg, null);
            }
            break;
            case 18: // iframe
            {
                // Asks the record side for a key frame, relayed from the native player's request.
                mRecordManager.reqIframe();
            }
            break;
            case -993:
            case -994:
            case -995:
            case -996:
            {
                uiPostTermination(msg, null);
            } /* END-OF: { -993 -994 -995 -996 } */
            break;
            case -989:
            {
                // The detail joins value and message, so value 3 with message "x" is reported as
                // "3,x".
                uiPostTermination(msg, args.value + "," + args.msg);
            } /* END-OF: -989 */
            break;
            case 6:
            {
                // Unlike the other termination cases, the reported code here is args.value, not
                // the notify code.
                uiPostTermination(args.value, args.msg);
            } break;
            case 25:
            {
                mExtendHandler.dispatchFile(args.msg);
            } break;
            case 26:
            {
                uiMessage(Message.obtain(null, AcsConst.MSGID_UI_PROFILE_CHANGED, args.msg));
            } break;
            case 27: /* codec id changed */
            {
                // extra selects the track whose codec id changes to args.value.
                mPlayManager.changeCodecId(extra, args.value);
            } break;
            case 28:
            case 30:
            {
                uiMessage(Message.obtain(null, AcsConst.MSGID_UI_SHOW_TOAST, args.msg));
            } break;
            case 29: /* perflog uploader */
            {
                // extra is passed through as the perflog kind; handlePerflogFile acts only on kind
                // 2.
                handlePerflogFile(extra, args.msg);
            } break;
            case 31:
            {
                mPlayManager.buffering(2);
            } break;
            case 2001: /* ext-protocol [push]*/
            {
                handleExtPush(args.msg);
            } break;
            case 2102: /* ext-protocol [chatroom]*/
            {
                handleExtChatroom(args.msg);
            } break;
            case 2004: /* ext-protocol [soft-input state] */
            {
                handleSoftInput(args.msg);
            } break;
            case 2008:
            {
                uiMessage(Message.obtain(null, AcsConst.MSGID_UI_EXIT_CONFIRM, args.msg));
            } break;
            default: break;
        }
    }

    /**
     * Camera capabilities are uploaded only by a slot that is admin or has id 0, and only when
     * configuration enables the report; the upload runs on LightService's executor so it does not
     * block the worker thread.
     */
    private void reportMyCapabilities() {
        // upload camera capabilities
        Slot slotInfoCurt = IPlayer.player().slotInfo();
        if ((slotInfoCurt.admin || slotInfoCurt.id==0) && AppMain.getConfig().cameraReportCapabilities()) {
            LightService.instance().execute(new Runnable() {
                @Override
                public void run() {
                    PlayerHelper.uploadCameraCapabilities();
                }
            });
        }
    }

    /**
     * msg is a semicolon-separated list and only the first entry is uploaded: "a.log;b.log"
     * uploads a.log. Nothing is uploaded after terminate, since that clears perfUploader. Parse or
     * upload exceptions are printed and dropped.
     */
    private void handlePerflogFile(int it, String msg) {
        try {
            if (2==it && null!=perfUploader) {
                String[] files = msg.split(";");
                perfUploader.obsUpload(new File(files[0]));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The "shown" field becomes arg1 of the soft-input UI message; a message without it throws and
     * is dropped after printing the stack trace.
     */
    private void handleSoftInput(String msg) {
        try {
            JSONObject keyboard = new JSONObject(msg);
            uiMessage(Message.obtain(null, AcsConst.MSGID_UI_SHOW_SOFTINPUT, keyboard.getInt("shown"), 0));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only pushes whose JSON has a "player" key are stored, as the raw string under
     * "playerProfile", and forwarded to the UI. commit writes synchronously on the worker thread
     * before the UI message is sent.
     */
    private void handleExtPush(String msg) {
        try {
            JSONObject jsonObject = new JSONObject(msg);
            if (jsonObject.has("player")) {
                AppMain.getSharedPreferences().edit().putString("playerProfile", msg).commit();
                uiMessage(Message.obtain(null, AcsConst.MSGID_UI_EXTPUSH_MESSAGE, msg));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects {"data":{"id":int,"uid":string,"text":base64}}; the text is decoded from Base64 and
     * turned into a String with the platform default charset. Any missing field throws, so no
     * partial ChatInfo reaches the callback.
     */
    private void handleExtChatroom(String msg) {
        try {
            JSONObject jsonObject= new JSONObject(msg);
            ChatInfo   chatInfo  = new ChatInfo();
            JSONObject chatData = jsonObject.getJSONObject("data");
            chatInfo.id = chatData.getInt("id");
            chatInfo.uid= chatData.getString("uid");
            String text = chatData.getString("text");
            chatInfo.text = new String(Base64.decode(text, Base64.DEFAULT));
            if (null != mPlayCallback) {
                mPlayCallback.onChatRoom(chatInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the new MTU and forwards it to the native player, then tells the play callback that
     * network info changed.
     */
    public void handleMTUChanged(int value) {
        mMtu = value;
        AcsPlayer.setmtu(value);
        if (null != mPlayCallback) {
            mPlayCallback.onUpdateNWInfo();
        }
    }

    /**
     * Resolves the string resource on the calling thread, then uses the String overload's
     * first-error rule.
     */
    public final void uiPostTermination(int code, int msgsID) {
        uiPostTermination(code, AppContext.get().getString(msgsID));
    }

    /**
     * Synchronized on the daemon, so concurrent errors from the worker and caller threads are
     * serialized. Only the first code after a launch is acted on; launch resets mError to 0, and
     * later codes are only logged. A null detail is replaced by the native translation of the
     * code. Because terminate(false) is called, the native player is not sent a stop request here.
     */
    private void uiPostTermination(int code, String detail) {
        synchronized (this) {
            if (mError==0) {
                // 接收native播放过程中的各种状态信息，AcsError取值
                mError = code;
                if (null == detail) detail = AcsConfigEx.nativeTranslate(code);
                Log.info(TAG, "-- onError -- " + code + "," + detail);
                TraceLog.instance().append("-- onError -- " + code + "," + detail);
                TraceLog.instance().report(code);
                if (null != mPlayCallback) {
                    mPlayCallback.onError(code, detail);
                }
                uiMessage(Message.obtain(null, AcsConst.MSGID_UI_TERMINATE, code, 0, detail));
                terminate(false);
            } else {
                Log.warn(TAG, "ignore UI message: { code=" + code + " msg=" + detail + " }");
            }
        }
    }

    @Override
    public final boolean handleMessage(Message msg) {
        switch (msg.what) {
            case AcsConst.MSGID_PLAYER_MTU_CHANGED:
                handleMTUChanged(msg.arg1);
                break;

            case AcsConst.MSGID_NATIVE_NOTIFY:
                handleNativeNotify(msg.arg1, msg.arg2, (AcsPlayer.AcsArgs)msg.obj);
                break;

            case AcsConst.MSGID_PLAYER_SETUP:
                handlePlayerSetup();
                break;

            case AcsConst.MSGID_PLAYER_LAUNCH:
                handlePlayerLaunch(msg.getData());
                break;

            case AcsConst.MSGID_PLAYER_PAUSE:
                handlePlayerPause(msg.arg1==1, msg.arg2);
                break;

            case AcsConst.MSGID_PLAYER_TERMINATE:
                handlePlayerTerminate();
                break;

            case AcsConst.MSGID_PLAYER_RELEASE:
                handlePlayerRelease();
                break;

            case AcsConst.MSGID_PLAYER_LOCATION_EVENT:
                // Location events are handed to SensorControl with the JSON carried in msg.obj.
                SensorControl.handleLocationEvent(null, (JSONObject)msg.obj);
                break;

            case AcsConst.MSGID_PLAYER_BINDVIEW:
                handleBindView((View)msg.obj);
                break;

            case AcsConst.MSGID_PLAYER_TEST:
                handlePlayerTest();
                break;

            default: break;
        }
        return true;
    }

    public boolean setup(IPlayCallback callback) {
        return setup(callback, null);
    }

    /**
     * Accepted only from NONE or RELEASE; any other state returns false without changing the
     * callbacks. The thread is started only once; HandlerThread.getLooper blocks until the looper
     * exists, so mHandler is ready before the SETUP message is posted.
     */
    public final synchronized boolean setup(IPlayCallback callback, IRecordCallback record) {
        Log.warn(TAG, "[setup] mState = " + stateName());
        if (mState==STATE_NONE || mState==STATE_RELEASE) {
            mPlayCallback   = callback;
            mRecordCallback = record;
            if (!mThread.isAlive()) {
                mThread.start();
                mHandler       = new Handler(mThread.getLooper(), this);
                mExtendHandler = new ExtendHandler(AppContext.get(), mHandler);
            }
            mState = STATE_SETUP;
            // The state becomes SETUP before the SETUP message runs, so launch may be called right
            // after setup returns; its message queues behind the setup message.
            return mHandler.sendEmptyMessage(AcsConst.MSGID_PLAYER_SETUP);
        }
        return false;
    }

    public final void uiMessage(Message msg) {
        uiMessageDelayed(msg, 0L);
    }

    /**
     * Messages are dropped with a log line when no UI handler has been set through setUiHandler.
     */
    public final void uiMessageDelayed(Message msg, long delayMillis) {
        if (null != mUiHandler) {
            mUiHandler.sendMessageDelayed(msg, delayMillis);
        } else {
            Log.warn(TAG, "ignore UI message: {"
                    + " what="  + msg.what
                    + " arg1="  + msg.arg1
                    + " arg2="  + msg.arg2
                    + " obj="   + msg.obj
                    + " }");
        }
    }

    /**
     * Last view requested by the caller; launch rebinds it and outmediaInit uses it for the camera
     * preview. It is stored even when no bind message is posted.
     */
    private View mKeyView = null;
    /**
     * Posts a bind only when the view actually changed and the worker thread is running, and
     * returns whether that post succeeded.
     */
    public final synchronized boolean bindview(final View v) {
        boolean changed = v!=mKeyView;
        Log.info(TAG, "[bindview] mState = " + stateName() + ", " + v + ", " + changed);
        mKeyView = v;
        if (mThread.isAlive() && changed) {
            return mHandler.sendMessage(Message.obtain(null, AcsConst.MSGID_PLAYER_BINDVIEW, mKeyView));
        }
        return false;
    }

    public final boolean isPaused() {
        return mPaused;
    }

    public final boolean isPlaying() {
        return mState == STATE_PLAYING;
    }

    public final FilterManager getPlayManager() {
        return (mPlayManager);
    }

    public final FilterManager getRecordManager() {
        return (mRecordManager);
    }

    /**
     * Converts elapsed seconds since launch to hh:mm:ss; for example 3725 s gives hours 1, minutes
     * (3725-3600)/60 = 2 and seconds 3725 % 60 = 5, so "01:02:05".
     */
    public final String getPlayTime() {
        long  delta = (System.currentTimeMillis() - mPlayTick) / 1000;
        long  hours = delta / 3600L;
        long mnutes = (delta - hours*3600L)  / 60L;
        long seconds= delta % 60L;
        return (String.format("%02d:%02d:%02d", hours, mnutes, seconds));
    }

    /**
     * Handler on the worker thread's looper; it is null until the first setup.
     */
    public Handler mHandler;

    /**
     * 控制播放接口
     */
    public final void test() {
        if (mThread.isAlive()) {
            mHandler   .sendEmptyMessage(AcsConst.MSGID_PLAYER_TEST);
        }
    }

    public final void pause(boolean p) {
        // Stream mask 3 sets both bits, so playback and recording are paused or resumed together.
        pause(p, 3);
    }

    public final void pause(boolean p, int streams) {
        Log.warn(TAG, "[pause] mState = " + stateName());
        // Pause requests are ignored unless a session is playing and the worker thread is alive.
        if (isPlaying() && mThread.isAlive()) {
            mHandler   .sendMessage (Message.obtain(null, AcsConst.MSGID_PLAYER_PAUSE, (p?1:0), streams));
        }
    }

    public final void terminate() {
        terminate(true);
    }

    /**
     * Acts only in SETUP, LAUNCH or PLAYING. With close true, the native player is first told to
     * stop. A still-pending launch message is removed so it cannot start after termination. The
     * state is set to TERMINATE at once, so isPlaying is false immediately, and the BINDVIEW (with
     * a null view), TERMINATE and RELEASE messages run in that order on the worker thread.
     */
    public final synchronized void terminate(boolean close) {
        Log.info(TAG, "[terminate] mState = " + stateName() +", close = " + close);
        if (mState==STATE_SETUP || mState==STATE_LAUNCH || isPlaying()) {
            // send terminate signal
            if (close) {
                IPlayer.player().stop(17, null);
            }
            if (mThread.isAlive()) {
                if (mHandler.hasMessages(AcsConst.MSGID_PLAYER_LAUNCH)) {
                    Log.info(TAG, "[terminate] remove " + AcsConst.MSGID_PLAYER_LAUNCH);
                    mHandler.removeMessages(AcsConst.MSGID_PLAYER_LAUNCH);
                }
                mState = STATE_TERMINATE;
                mHandler.sendEmptyMessage(AcsConst.MSGID_PLAYER_BINDVIEW);
                mHandler.sendEmptyMessage(AcsConst.MSGID_PLAYER_TERMINATE);
                mHandler.sendEmptyMessage(AcsConst.MSGID_PLAYER_RELEASE);
            }
        }
    }

    /**
     * Native callbacks are registered on every call, but a launch is queued only in SETUP with a
     * live thread; otherwise false is returned. The state moves to LAUNCH and mError is cleared,
     * so the next termination code will be reported.
     */
    public final synchronized boolean launch(Bundle player) {
        Log.info(TAG, "[launch] mState = " + stateName() + ", 202509261125");
        // register player envelope callback
        IPlayer.player().setPlayCallback(this);
        IPlayer.player().setRecordCallback(this);
        if (mState==STATE_SETUP && mThread.isAlive()) {
            // reset stream sequence
            AcsInput.reset();
            TraceLog.instance().append("[launch]202509261125, MTU:" + mMtu + ", " + player.toString());
            mState = STATE_LAUNCH;
            mError = 0;
            // keep global configuration
            Config.copyFrom(player);
            Message msg = Message.obtain();
            msg.what = AcsConst.MSGID_PLAYER_LAUNCH;
            // The message carries a copy of the caller's bundle, so the caller's bundle and the
            // queued one are separate objects.
            msg.setData(new Bundle(player));
            // The remembered view is rebound before the launch message is queued, since terminate
            // posts a BINDVIEW that unbinds it.
            if (null != mKeyView) {
                Log.info(TAG, "[launch] rebind " + mKeyView);
                mHandler.sendMessage(Message.obtain(null, AcsConst.MSGID_PLAYER_BINDVIEW, mKeyView));
            }
            // Removes any launch still queued so only this one runs.
            mHandler.removeMessages(msg.what);
            // delay launch-action after terminate
            long delay2lauch = AppMain.getConfig().getPlayer().launchDelayed;
            // The delay counts from the last native termination. With launchDelayed 2000 ms and a
            // termination 500 ms ago, the launch is posted with a delay of 1500 ms. If 2000 ms or
            // more have passed, or no termination has been seen, it is posted at once.
            if (delay2lauch>0 && mTermTick>0) {
                delay2lauch -= (Clock.sysTime() - mTermTick);
                if (delay2lauch > 0) {
                    player.putLong("launchDelayed", delay2lauch);
                    Log.info(TAG, "[launch] delayed = " + delay2lauch);
                    return mHandler.sendMessageDelayed(msg, delay2lauch);
                }
            }
            return mHandler.sendMessage(msg);
        }
        return false;
    }

    public final String stateName() {
        return (STATE_NAMES[mState]);
    }

    @Override
    public final void notify(int kind, int extra, AcsPlayer.AcsArgs param) {
        // The arguments are cloned before posting, so handleNativeNotify works on its own copy
        // rather than on the caller's object.
        AcsPlayer.AcsArgs clone = param.clone();
        mHandler.sendMessage(Message.obtain(null, AcsConst.MSGID_NATIVE_NOTIFY, kind, extra, clone));
    }

    /**
     * For an audio track the preferred play feature is recomputed from the stream codec; if it
     * differs from the one in use, the track's filters are cleared and rebuilt with the new
     * feature before setup.
     */
    @Override
    public final void inmediaInit(int track, MediaInfo media) {
        Bundle params = media.to(track, new Bundle());
        if (AcsCore.hasAudioTrack(track)) {
            IPlayer.preferPlayFeature(media.codec);
            int desire = FilterManager.audioPlayFeature();
            if (audioPlayFeature != desire) {
                mPlayManager.clear(track);
                mPlayManager.initialize((audioPlayFeature=desire));
            }
        }
        mPlayManager.setup(track, inmediaPreInit(track, params));
    }

    /**
     * Adds configuration flags only when they are true; the rotation and GLESYuv flags apply only
     * to track 2.
     */
    private static Bundle inmediaPreInit(int track, Bundle params) {
        Config.Player player = AppMain.getConfig().getPlayer();
        if (player.mediaCodecForceSyncMode) {
            params.putBoolean("mediaCodecForceSyncMode", player.mediaCodecForceSyncMode);
        }
        if (track == 2) {
            if (player.mediaCodecDisableRotation) {
                params.putBoolean("mediaCodecDisableRotation", player.mediaCodecDisableRotation);
            }
            if (player.GLESYuv) {
                params.putBoolean("GLESYuv", player.GLESYuv);
            }
        }
        return params;
    }

    @Override
    public final void inmediaDeinit(int track) {
        mPlayManager.release(track);
    }

    /**
     * Stream samples go to the filters and also to the play callback; decoded frame samples in the
     * overload below go only to the filters.
     */
    @Override
    public final void inmediaProcess(int track, StreamSample sample) {
        mPlayManager.process(track, sample);
        if (null != mPlayCallback) {
            mPlayCallback.onFrame(track, sample);
        }
    }

    @Override
    public final void inmediaProcess(int track, FrameSample sample) {
        mPlayManager.process(track, sample);
    }

    /**
     * Track 1 needs RECORD_AUDIO and track 2 needs CAMERA. Without the permission, the play
     * callback is asked to request it and a grant reruns this method with the same JSON. In both
     * branches onOpened is reported at the end, including when setup throws.
     */
    @Override
    public void outmediaInit(final int track, final JSONObject root) {
        /**
         * for audio/camera record initial
         */
        if (track==1) {
            if (AppMain.hasPermission("android.permission.RECORD_AUDIO")) {
                try {
                    Bundle params = MediaHelper.json2bundle(root.getJSONObject("data"), new Bundle());
                    mRecordManager.clear(track);
                    mRecordManager.initialize(FilterManager.audioRecordFeature());
                    mRecordManager.setRecordCallback(track, mRecordCallback);
                    mRecordManager.setup(track, outmediaPreInit(track, params));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                mPlayCallback.onPermissions(new PermissionListener() {
                    @Override
                    public void permissionGranted(String[] permissions) {
                        outmediaInit(track, root);
                    }

                    @Override
                    public void permissionDenied(String[] permissions) {
                        /* pass */
                    }
                }, "android.permission.RECORD_AUDIO");
            }
        } else if (track==2) {
            if (AppMain.hasPermission("android.permission.CAMERA")) {
                try {
                    Bundle params = MediaHelper.json2bundle(root.getJSONObject("data"), new Bundle());
                    mRecordManager.clear(track);
                    mRecordManager.initialize(FilterManager.cameraRecordFeature());
                    mRecordManager.setRecordCallback(track, mRecordCallback);
                    mRecordManager.setup(track, outmediaPreInit(track, params));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // In camera-preview mode the remembered view is bound to the new camera filters,
                // since handleBindView may have run before they existed.
                if (AppMain.getConfig().cameraPreview()) {
                    if (null != mKeyView) {
                        mRecordManager.bindCameraView(mKeyView);
                    }
                }
            } else {
                mPlayCallback.onPermissions(new PermissionListener() {
                    @Override
                    public void permissionGranted(String[] permissions) {
                        outmediaInit(track, root);
                    }
                    @Override
                    public void permissionDenied(String[] permissions) {
                        /* pass */
                    }
                }, "android.permission.CAMERA");
            }
        }

        if (null != mRecordCallback) {
            mRecordCallback.onOpened (track);
        }
    }

    @Override
    public void outmediaStart(int track) {
        mRecordManager.start(track);
        if (track == 2) {
            mCameraOpened = true;
        }
    }

    /**
     * Adds the forced sync-mode flag when configured, and a track-dependent default codec only
     * when the record parameters do not name one.
     */
    private static Bundle outmediaPreInit(int track, Bundle params) {
        Config.Player player = AppMain.getConfig().getPlayer();
        if (player.mediaCodecForceSyncMode) {
            params.putBoolean("mediaCodecForceSyncMode", player.mediaCodecForceSyncMode);
        }
        if (!params.containsKey("codec")) {
            params.putInt("codec", AcsCore.hasAudioTrack(track)?61:31);
        }
        return params;
    }

    /**
     * For track 2 the view callback is detached from whichever manager holds the view, as chosen
     * by the camera-preview setting in handleBindView. The recording filters are then detached,
     * released and cleared before onClosed is reported.
     */
    @Override
    public void outmediaDeinit(int track) {
        if (track == 2) {
            if (AppMain.getConfig().cameraPreview()) {
                mRecordManager.unsetUICallback(track);
            } else {
                mPlayManager  .unsetUICallback(track);
            }
        }
        mRecordManager.unsetRecordCallback(track);
        mRecordManager.release            (track);
        mRecordManager.clear              (track);

        if (null != mRecordCallback) {
            mRecordCallback.onClosed(track);
        }
    }

    /**
     * UI messages sent before this is called are dropped by uiMessageDelayed.
     */
    public final void setUiHandler(Handler mHandler) {
        mUiHandler = mHandler;
        Log.warn(TAG, "mUiHandler = " + mUiHandler);
    }

    public final void setUiCallback(IUICallback callback) {
        mExtUICallback = callback;
        Log.warn(TAG, "mExtUICallback = " + mExtUICallback);
    }

    /**
     * Registration is ignored until setup has created the extend handler.
     */
    public final void registerExtendHandler(String method, IAction<JSONObject> iAction) {
        if (mExtendHandler != null) {
            mExtendHandler.registerAction(method, iAction);
        }
    }

    /**
     * Returns the live profile object, not a copy; the worker thread changes it on format events
     * and resets it on terminate.
     */
    public final MediaInfo vprofile() {
        return vprofile;
    }
}
