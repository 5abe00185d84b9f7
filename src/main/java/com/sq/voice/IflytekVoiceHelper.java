package com.sq.voice;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.Setting;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.ui.RecognizerDialog;

import java.util.Locale;

/**
 *
 * IFlyTek MSC Helper
 *
 */
public class IflytekVoiceHelper {

    /**
     * Set only after both SDK calls succeed, so a failed attempt leaves it false and a later
     * initSdk call retries.
     */
    private static boolean mscInitialize = false;

    public static SpeechRecognizer createRecognizer(Context context, InitListener init) {
        return SpeechRecognizer.createRecognizer(context, init);
    }

    public static RecognizerDialog createRecognizerDialog(Context context, InitListener init) {
        return new RecognizerDialog(context, init);
    }

    /**
     * Initialize SDK
     *
     * @param context application
     * @param appId   app id
     * @param showLog whether to show SDK logs
     */
    public static void initSdk(Application context, String appId, boolean showLog) {
        // Once initialized, later calls return here, so their appId and showLog values are
        // ignored.
        if (mscInitialize) {
            return;
        }
        try {
            SpeechUtility.createUtility(context, "appid=" + appId);
            // show all logs
            Setting.setShowLog(showLog);
            mscInitialize = true;
            Log.d("voice", "MSC SDK init success");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * release init
     *
     * @param iat IFly Speech Recognizer
     */
    public static void releaseRecognizer(SpeechRecognizer iat) {
        // A null recognizer is ignored. The current session is cancelled before the recognizer is
        // destroyed.
        if (iat != null) {
            iat.cancel();
            iat.destroy();
        }
    }

    /**
     * setup speech params
     *
     * @param context context
     * @param iat  IFly Speech Recognizer
     */
    public static void setRecognizerVoiceParam(Context context, SpeechRecognizer iat) {
        // Clears parameters set earlier so each call starts from the same state before the values
        // below are applied.
        iat.setParameter("params", null);

        // voice engine
        iat.setParameter("engine_type", "cloud");

        // return result type
        iat.setParameter("result_type", "json");

        // getLanguage() yields only the language part, e.g. "zh" for any Chinese locale, so the
        // contains check is what decides.
        final String defaultLanguageCode = Locale.getDefault()
                .getLanguage().toLowerCase(Locale.ROOT);
        // language setting
        final boolean isChineseLanguage = "zh".equals(defaultLanguageCode)
                || defaultLanguageCode.equals("zh_cn")
                || defaultLanguageCode.contains("zh");
        if (isChineseLanguage) {
            iat.setParameter("language", "zh_cn");

            iat.setParameter("accent", "mandarin");
        } else {
            // Other languages pass the bare code through unchanged, e.g. "en".
            iat.setParameter("language", defaultLanguageCode);
        }

        Log.d("IflytekVoiceHelper", "last language:" + iat.getParameter("language"));

        // active cut time setting
        iat.setParameter("vad_bos", "4000");

        // silence cut time
        iat.setParameter("vad_eos", "1000");

        // return punctuation
        iat.setParameter("asr_ptt", "1");

        // number format
        iat.setParameter("nunum", "1");

        // audio path save
        iat.setParameter("audio_format", "wav");
        // Requires external storage to be available, because getExternalFilesDir returns null
        // otherwise.
        iat.setParameter("asr_audio_path", context.getExternalFilesDir("msc").getAbsolutePath() + "/iat.wav");
    }
}
