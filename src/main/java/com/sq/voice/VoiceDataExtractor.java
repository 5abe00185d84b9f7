/*
 * Turns a speech recognizer result into an ExtractResult by reading the recognized text and
 * scanning it with fixed Chinese regular expressions for an action word, an app name and a "第N"
 * ordinal. execute routes each call to one shared instance. extract builds an empty data object
 * and hands it to three scanners, each of which adds its own keys. It returns null if any step
 * throws.
 */
package com.sq.voice;

import android.text.TextUtils;
import android.util.Log;

import com.iflytek.cloud.RecognizerResult;
import com.iflytek.speech.util.JsonParser;
import com.sq.voice.util.CnToNumber;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * IFly speech parser
 *
 */
public class VoiceDataExtractor implements IExtractor<RecognizerResult> {

    /**
     * PATTERN
     * application category name
     * event type name
     * mobile phone order number
     */
    private final static Pattern PATTERN_APP_NAME = Pattern.compile("(原始传奇|云游戏|青云诀|春秋传奇|游戏)");
    /**
     * Six action words. Each word this pattern can match is later translated into one of four
     * codes in extractEventName.
     */
    private final static Pattern PATTERN_EVENT_NAME = Pattern.compile("(挂机|挂着|挂起|打包镜像|跑级|分盘)");
    /**
     * Matches 第 followed by zero or more ASCII digits or Chinese numerals, so a lone 第 still
     * matches with an empty group 1.
     */
    private final static Pattern PATTERN_MOBILE_INDEX = Pattern.compile("第([0123456789零一二三四五六七八九十]*)");
    private final static Pattern PATTERN_MOBILE_INDEX_NUM = Pattern.compile("[零一二三四五六七八九壹贰叁肆伍陆柒捌玖十拾百佰千仟万萬亿]*");
    /**
     * Matches only when the whole string is ASCII digits, and chooses Integer.parseInt over
     * Chinese numeral conversion.
     */
    private final static Pattern PATTERN_NUMBER = Pattern.compile("^[0-9]+$");

    /**
     * Constants
     */
    public interface Const {

        /**
         * source data
         */
        String SN = "sn";

        /**
         * event name key
         */
        String EVENT_NAME = "actionName";

        /**
         * event name from voice extractor
         */
        String EVENT_NAME_TEXT = "actionName";

        /**
         * app name
         */
        String APP_NAME = "appName";

        /**
         * package name
         */
        String PKG_NAME = "pkgName";

        /**
         * cloud phone serial number
         */
        String CP_SERIAL_NUM = "cpSerialNum";

        /**
         * cloud phone serial number from voice extractor
         */
        String CP_SERIAL_NUM_TEXT = "cpSerialNumText";

    }

    /**
     * singleton
     */
    private static final class SingletonHolder {
        /**
         * Created once, when execute first touches the holder class. The extractor has no instance
         * fields, so every caller shares this one object.
         */
        private static final VoiceDataExtractor INSTANCE = new VoiceDataExtractor();
    }

    /**
     * execute
     */
    public static ExtractResult execute(RecognizerResult object) {
        return SingletonHolder.INSTANCE.extract(object);
    }

    /**
     * extract application or game info
     */
    private void extractAppInfo(String text, JSONObject json) throws JSONException {
        String appName = "";
        Matcher matcher = PATTERN_APP_NAME.matcher(text);
        // Each pass overwrites, so only the last match survives. For example, 云游戏里的原始传奇 matches
        // 云游戏 and then 原始传奇, giving "原始传奇; ".
        while (matcher.find()) {
            appName = matcher.group() + "; ";
        }

        if (!TextUtils.isEmpty(appName)) {
            json.put(Const.APP_NAME, appName);

            // The "; " suffix is stripped before lookup. Only 原始传奇 has a package name, so any
            // other name stores appName without pkgName.
            String pkgName = getPkgNameByMappingAppName(appName.replace("; ", ""));
            if (!TextUtils.isEmpty(pkgName)) {
                json.put(Const.PKG_NAME, pkgName);
            }
        }
    }

    /**
     * extractTelriBexInfo
     */
    private void extractTelriBexInfo(String text, JSONObject json) throws JSONException {
        String cpSerialNumText = "";
        String cpSerialNum = "";

        Matcher matcher = PATTERN_MOBILE_INDEX.matcher(text);
        // Keeps the last 第 match. For example, 打开第12台 gives the text "第12; " and the number "12".
        while (matcher.find()) {
            cpSerialNumText = matcher.group() + "; ";
            cpSerialNum = matcher.group(1);
        }

        // A bare 第 leaves this empty, so no number is stored, but the text "第; " still is.
        if (!TextUtils.isEmpty(cpSerialNum)) {
            // number
            if (PATTERN_NUMBER.matcher(cpSerialNum).matches()) {
                // A digit run too long for an int throws NumberFormatException, which extract
                // turns into a null result.
                json.put(Const.CP_SERIAL_NUM, Integer.parseInt(cpSerialNum));
            } else {
                // Any run that is not all digits, including a mix like 1二, goes to the Chinese
                // numeral converter. If the converter returns null, no number is stored and the
                // raw text is kept unchanged.
                BigDecimal cnToNumber = CnToNumber.chineseNumToArabicNum(cpSerialNum);
                if (cnToNumber != null) {
                    json.put(Const.CP_SERIAL_NUM, cnToNumber.intValue());

                    // Rewrites the Chinese numeral in the stored text to the converter's decimal
                    // form, so the text agrees with the stored number.
                    cpSerialNumText = cpSerialNumText.replace(cpSerialNum, cnToNumber.toString());
                }
            }
        }

        if (!TextUtils.isEmpty(cpSerialNumText)) {
            json.put(Const.CP_SERIAL_NUM_TEXT, cpSerialNumText);
        }
    }

    /**
     * extractEventName
     */
    private void extractEventName(String text, JSONObject json) throws JSONException {
        String actionName = "";
        Matcher matcher = PATTERN_EVENT_NAME.matcher(text);
        while (matcher.find()) {
            // The last match wins, as in the other scanners.
            actionName = matcher.group(1);
        }

        if (!actionName.equals("")) {
            json.put(Const.EVENT_NAME, actionName);
        }

        // Overwrites the raw word stored just above. Three synonyms share uphand, and each
        // remaining word has its own code.
        if ("挂机".equals(actionName) || "挂起".equals(actionName) || "挂着".equals(actionName)) {
            json.put(Const.EVENT_NAME, "uphand");
        } else if ("打包镜像".equals(actionName)) {
            json.put(Const.EVENT_NAME, "mkiso");
        } else if ("跑级".equals(actionName)) {
            json.put(Const.EVENT_NAME, "promo");
        } else if ("分盘".equals(actionName)) {
            json.put(Const.EVENT_NAME, "allot");
        }
    }

    private ExtractResult extractInternal(RecognizerResult object) throws JSONException {
        ExtractResult result = new ExtractResult();

        // The same result string is read twice: once for the plain transcript fed to the scanners,
        // and once kept whole as the source JSON. A string that is not JSON throws JSONException
        // here.
        String voiceText = JsonParser.parseIatResult(object.getResultString());
        JSONObject source = new JSONObject(object.getResultString());
        source.optString(Const.SN);

        result.setVoiceText(voiceText);
        result.setSourceExtractJson(source);

        JSONObject data = new JSONObject();
        // data is attached before the scanners run. They all write into this same object under
        // distinct keys, so their order does not change the outcome.
        result.setData(data);

        extractEventName(voiceText, data);
        extractAppInfo(voiceText, data);
        extractTelriBexInfo(voiceText, data);
        return result;
    }

    /**
     * Get app package name by speech
     *
     * @param appName app name
     * @return package name
     */
    private String getPkgNameByMappingAppName(String appName) {
        switch (appName) {
            case "原始传奇":
                return "com.fgcq.a82347";
            default:
                return "";
        }
    }

    @Override
    public ExtractResult extract(RecognizerResult result) {
        ExtractResult ret;
        try {
            ret = extractInternal(result);
        } catch (Exception e) {
            e.printStackTrace();
            ret = null;
        }
        Log.d("VoiceDataExtractor", "extract result: " + ret);
        return ret;
    }
}
