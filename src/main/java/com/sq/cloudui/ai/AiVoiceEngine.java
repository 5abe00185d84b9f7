/*
 * Wraps a speech recognizer so callers can start listening through their own callback interface.
 * init lazily creates one recognizer. startAiVoice calls init, then asks for the microphone
 * permission, and starts listening only once the permission is granted. destroy releases the
 * recognizer, so a later init builds a new one. Recognizer events reach the caller through
 * VoiceRecognizerListenerImpl, which forwards each callback unchanged.
 */
package com.sq.cloudui.ai;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.cloud.permission.PermissionManager;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.sq.cloudui.R;
import com.sq.cloudui.app.SQApplication;
import com.sq.cloudui.pub.ActivityKit;
import com.sq.cloudui.pub.ToastUtils;
import com.sq.voice.IflytekVoiceHelper;

public class AiVoiceEngine {
    private static final String TAG = "AiVoiceEngine";

    private static AiVoiceEngine sInstance;

    /**
     * Lazily creates the one shared engine; the method is synchronized so that two threads making
     * the first call at the same time cannot build two engines.
     */
    public synchronized static AiVoiceEngine getInstance() {
        if (sInstance == null) {
            sInstance = new AiVoiceEngine();
        }
        return sInstance;
    }

    /**
     * Set by init and cleared by destroy; null means no recognizer is available, and startAiVoice
     * then gives up silently.
     */
    private SpeechRecognizer mVoiceIat;
    /**
     * Keeps the adapter for the latest startAiVoice referenced while listening; each start
     * replaces it, and destroy drops it.
     */
    private VoiceRecognizerListenerImpl mAiVoiceRecognizerListener;


    public void destroy() {
        if (mVoiceIat != null) {
            mVoiceIat.destroy();
        }
        mVoiceIat = null;
        mAiVoiceRecognizerListener = null;
    }

    /**
     * Does nothing while a recognizer exists. The init callback reports later: a nonzero code
     * shows a toast and logs a warning, but mVoiceIat is not cleared here in that case.
     */
    public void init(Context context) {
        if (mVoiceIat != null) {
            return;
        }
        mVoiceIat = IflytekVoiceHelper.createRecognizer(context, new InitListener() {
            @Override
            public void onInit(int code) {
                Log.d(TAG, "SpeechRecognizer init() code = " + code);
                if (code != 0) {
                    ToastUtils.show("voice sdk create recognizer error：" + code);
                    com.sq.cloudui.Log.w(TAG, "SpeechRecognizer init() error code = " + code + ",   " +
                            "please visit https://www.xfyun.cn/document/error-code");
                }
            }
        });
    }

    /**
     * Permission is requested against whichever activity is currently shown, and listening starts
     * only inside the callback. An empty or null granted list shows the record-audio toast, and a
     * null recognizer returns without ever calling the listener.
     */
    public void startAiVoice(AiVoiceRecognizerListener recognizerListener) {
        init(SQApplication.getAppContext());
        PermissionManager.getInstance().requestPermissionsWithCallback(
                ActivityKit.getInstance().getCurrentActivity(), true,
                (grantedPermissions, deniedPermissions, fromSettings) -> {
                    if (grantedPermissions == null || grantedPermissions.length <= 0) {
                        ToastUtils.show(R.string.bp_taost_please_allow_record_audio_permission);
                        return;
                    }
                    if (mVoiceIat == null) {
                        return;
                    }
                    mAiVoiceRecognizerListener = new VoiceRecognizerListenerImpl(recognizerListener);
                    mVoiceIat.startListening(mAiVoiceRecognizerListener);
                }, Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Caller-facing mirror of the SDK RecognizerListener, with the same six callbacks and
     * arguments.
     */
    public interface AiVoiceRecognizerListener {
        void onBeginOfSpeech();

        void onEndOfSpeech();

        void onError(SpeechError speechError);

        void onEvent(int event, int arg1, int arg2, Bundle bundle);

        void onResult(RecognizerResult resultString, boolean isLast);

        void onVolumeChanged(int volume, byte[] data);
    }

    /**
     * Passes every SDK callback straight to the wrapped listener. That listener must be non-null,
     * since each callback dereferences it.
     */
    private static class VoiceRecognizerListenerImpl implements RecognizerListener {
        private AiVoiceRecognizerListener mListener;

        public VoiceRecognizerListenerImpl(AiVoiceRecognizerListener listener) {
            mListener = listener;
        }

        @Override
        public void onBeginOfSpeech() {
            mListener.onBeginOfSpeech();
        }

        @Override
        public void onEndOfSpeech() {
            mListener.onEndOfSpeech();
        }

        @Override
        public void onError(SpeechError speechError) {
            mListener.onError(speechError);
        }

        @Override
        public void onEvent(int event, int arg1, int arg2, Bundle bundle) {
            mListener.onEvent(event, arg1, arg2, bundle);
        }

        @Override
        public void onResult(RecognizerResult resultString, boolean isLast) {
            mListener.onResult(resultString, isLast);
        }

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            mListener.onVolumeChanged(volume, data);
        }
    }
}
