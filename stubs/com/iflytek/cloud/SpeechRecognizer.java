// Stand-in for the iFlytek MSC speech recognizer (speech recognition is a cloud service, not
// rebuilt here): no audio is recognised; a test or run hands the listening session a recognised
// result with feedResult, which reaches the listener as the SDK's result would.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {
    private static SpeechRecognizer sRecognizer;
    private final Map<String, String> params = new HashMap<>();
    private RecognizerListener listener;

    private SpeechRecognizer() {
    }

    /**
     * Null before SpeechUtility.createUtility, as with the SDK.
     */
    public static synchronized SpeechRecognizer createRecognizer(Context context, InitListener initListener) {
        if (SpeechUtility.getUtility() == null) {
            return null;
        }
        if (sRecognizer == null) {
            sRecognizer = new SpeechRecognizer();
        }
        if (initListener != null) {
            new Handler(Looper.getMainLooper()).post(() -> initListener.onInit(ErrorCode.SUCCESS));
        }
        return sRecognizer;
    }

    public static SpeechRecognizer getRecognizer() {
        return sRecognizer;
    }

    public boolean setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            params.clear();
        } else if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
        return true;
    }

    public String getParameter(String key) {
        return params.get(key);
    }

    public int startListening(RecognizerListener recognizerListener) {
        if (listener != null) {
            return ErrorCode.ERROR_ENGINE_BUSY;
        }
        listener = recognizerListener;
        listener.onBeginOfSpeech();
        return ErrorCode.SUCCESS;
    }

    public boolean isListening() {
        return listener != null;
    }

    /**
     * Ends the listening session with the recognised IAT JSON result.
     */
    public void feedResult(String resultJson) {
        RecognizerListener l = listener;
        if (l == null) {
            return;
        }
        listener = null;
        l.onEndOfSpeech();
        l.onResult(new RecognizerResult(resultJson), true);
    }

    public void stopListening() {
    }

    public void cancel() {
        listener = null;
    }

    public boolean destroy() {
        listener = null;
        synchronized (SpeechRecognizer.class) {
            if (sRecognizer == this) {
                sRecognizer = null;
            }
        }
        return true;
    }
}
