/*
 * Decides the app's UI language by weighing the system locale against two lists: the language list
 * stored from the server and a fixed list of two tags the app supports. It also offers helpers to
 * read, encode and filter those language configs. attachMultiContext does the weighing. It may
 * store a new app language through LanguageUitls and then wrap the context again so the result
 * shows it. Server entries are JSON objects with "code", "name" and an "isDefault" flag, read from
 * AppInitStorage. The kit stores standard tags such as zh-Hans-CN, which are mapped to server
 * codes such as zh-CN before any comparison.
 */
package com.sq.cloudui.ui.lang;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sq.cloudui.Log;
import com.sq.cloudui.app.AppInitStorage;
import com.sq.cloudui.app.SQApplication;
import com.sq.cloudui.pub.CollectionUtils;
import com.sq.cloudui.pub.JSONX;
import com.sq.cloudui.pub.StringUtil;
import com.sq.cloudui.util.LanguageUitls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LanguageManager {

    // App支持的语言列表
    public static final String[] APP_SUPPORT_LANGUAGE_LIST = {
        "zh-CN",
        "en-US",
    };
    /**
     * Used when a language is not supported; its tag is zh-CN, the same as the first supported
     * entry.
     */
    public static final Locale APP_DEFAULT_LANGUAGE = Locale.SIMPLIFIED_CHINESE;

    /**
     * Returns a context wrapped for the chosen language, and a language change made here only
     * shows in a context wrapped afterwards. With no server list, a system locale of fr-FR fails
     * the support check and the app is set to zh-CN, while en-US or en-US-POSIX (a prefix match)
     * makes the app follow the system.
     */
    public static Context attachMultiContext(Context context) {
        Context newContext = LanguageUitls.attachMultiContext(context);
        List<JSONObject> serverLanguageConfigList = AppInitStorage.getAppLanguageConfigList();
        Locale systemLocale = LanguageUitls.getSystemLanguage(context);
        String sysServerCode = convert2ServerLanguageCode(systemLocale);
        if(CollectionUtils.isEmpty(serverLanguageConfigList)) {
            if(!isOnAppSupportLanguageList(sysServerCode)) {
                //不支持的语言，App跟随中文
                LanguageUitls.setAppLanguage(context, APP_DEFAULT_LANGUAGE.toLanguageTag());
                // Wrap again after changing the language, because the first wrap was made with the
                // old setting.
                newContext = LanguageUitls.attachMultiContext(context);
            } else {
                // In this branch the first wrap is returned as it is.
                LanguageUitls.setAppFollowSystemLanguage(context);
            }
            return newContext;
        }

        //设置服务端语言默认的语言
        JSONObject defJSONObj = getServerDefaultLanguageConfig(serverLanguageConfigList);
        // With a server default, an app language the server does not list is replaced by that
        // default: an app set to en-US against a list of zh-CN (default) and zh-TW is switched to
        // zh-CN.
        if(defJSONObj != null && defJSONObj.length() != 0) {
            Locale appLocale = LanguageUitls.getAppLanguage(newContext);
            String defCode = null;
            String appServerCode = convert2ServerLanguageCode(appLocale);
            if(!serverLanguageConfigList.isEmpty()) {
                for(JSONObject jsonObject : serverLanguageConfigList) {
                    String code = jsonObject.optString("code");
                    if (TextUtils.equals(code, appServerCode)){
                        defCode = code;
                        break;
                    }
                }
            }
            if(defCode == null) {
                LanguageUitls.setAppLanguage(context, defJSONObj.optString("code"));
                newContext = LanguageUitls.attachMultiContext(context);
            } else if(SQApplication.getAppContext().isDebug()){
                Log.d("LanguageManager", "hit server default language " + defJSONObj);
            }
        } else {
            // With no server default, only an unsupported system language forces the Locale
            // overload to zh-CN; otherwise the stored setting is kept.
            if(!isOnAppSupportLanguageList(sysServerCode)) {
                //不支持的语言，App跟随中文
                LanguageUitls.setAppLanguage(context, APP_DEFAULT_LANGUAGE);
                newContext = LanguageUitls.attachMultiContext(context);
            }
        }
        return newContext;
    }

    /**
     * 兼容库语言code与服务端语言code
     */
    @NonNull
    public static String convert2ServerLanguageCode(Locale locale) {
        // Only the script forms are rewritten, and case-sensitively: zh-Hans-CN becomes zh-CN,
        // zh-Hant-HK becomes zh-TW, and a tag such as en-US is returned unchanged.
        String sysServerCode = locale.toLanguageTag();
        if (sysServerCode.startsWith("zh-Hans")) {
            sysServerCode = "zh-CN";
        } else if (sysServerCode.startsWith("zh-Hant")) {
            sysServerCode = "zh-TW";
        }
        return sysServerCode;
    }

    /**
     * App默认语言描述配置
     */
    public static JSONObject genAppDefaultLanguageConfig() {
        // A fixed id of 1, the zh-CN tag, and the locale's display name in the device's default
        // locale, for example "Chinese (China)" under English.
        Map<Object, Object> map = new HashMap<>(3);
        map.put("id", 1);
        map.put("code", APP_DEFAULT_LANGUAGE.toLanguageTag());
        map.put("name", APP_DEFAULT_LANGUAGE.getDisplayName());
        return new JSONObject(map);
    }

    /**
     * Finds the stored server entry whose code exactly equals the kit code; gives null when the
     * kit code is empty, the list is empty or nothing matches.
     */
    public static JSONObject getCurrLanguageConfig() {
        String currLanguageCode = getKitCurrLanguageCode();
        if(TextUtils.isEmpty(currLanguageCode)) {
            return null;
        }

        List<JSONObject> serverLanguageList = AppInitStorage.getAppLanguageConfigList();
        if(CollectionUtils.isEmpty(serverLanguageList)) {
            return null;
        }
        for(JSONObject jsonObject : serverLanguageList) {
            if(TextUtils.equals(jsonObject.optString("code"), currLanguageCode)) {
                return jsonObject;
            }
        }
        return null;
    }

    /**
     * 获取当前选中的标准语言配置，并进行Base64-uri编码
     */
    public static String getCurrentLanguageConfigEncodeText() {
        JSONObject configJSONObj = getCurrLanguageConfig();
        if(configJSONObj == null) {
            return null;
        }
        // The key is added to the object returned by the lookup before it is serialised.
        JSONX.putOpt(configJSONObj, "actionKey", "language");
        // The JSON is percent-encoded first, so the bytes given to Base64 are plain ASCII, and
        // NO_WRAP keeps the output on one line.
        String encodeText = Uri.encode(configJSONObj.toString());
        return Base64.encodeToString(encodeText.getBytes(), Base64.NO_WRAP);
    }

    /**
     * 获取兼容库里存储的语言
     */
    public static @Nullable String getKitCurrLanguageCode() {
        //兼容库里存储的为标准语言
        Locale currLocale = LanguageUitls.getAppLanguage(SQApplication.getAppContext());
        String langCode = currLocale.toLanguageTag();
        if(TextUtils.isEmpty(langCode)) {
            return null;
        }

        // zh-Hans 转 zh-CN
        if (StringUtil.startWithIgnoreCase(langCode, "zh-Hans")) {
            langCode = "zh-CN";
        } else if (StringUtil.startWithIgnoreCase(langCode, "zh-Hant")) {
            langCode = "zh-TW";
        }
        return langCode;
    }

    // 获取服务端下发的默认语言配置
    private static JSONObject getServerDefaultLanguageConfig(List<JSONObject> serverLanguageConfigList) {
        // Returns the first entry whose isDefault is true; null for a null or empty list or when
        // no entry is flagged.
        if (serverLanguageConfigList == null || serverLanguageConfigList.isEmpty()) return null;
        for (JSONObject jsonObject : serverLanguageConfigList) {
            boolean def = JSONX.optBoolean(jsonObject, "isDefault");
            if(def) {
                return jsonObject;
            }
        }
        return null;
    }

    /**
     * 获取服务端下发的，且App支持的语言列表
     */
    public static List<JSONObject> getSupportServerLanguageList() {
        // The result is never null and is empty when nothing is stored.
        List<JSONObject> supportLanguageList = new ArrayList<>();
        List<JSONObject> serverLanguageConfigList = AppInitStorage.getAppLanguageConfigList();
        if (serverLanguageConfigList == null) {
            return supportLanguageList;
        }
        for (int i = 0; i < serverLanguageConfigList.size(); i++) {
            JSONObject itemObject = serverLanguageConfigList.get(i);
            if (itemObject != null) {
                try {
                    // Each entry is parsed again from its string, so the returned objects are
                    // separate from the stored ones. An entry that fails to parse is printed and
                    // skipped, and null entries are skipped too.
                    JSONObject langObject = new JSONObject(itemObject.toString());
                    boolean support = isOnAppSupportLanguageList(langObject.optString("code"));
                    if (support) {
                        supportLanguageList.add(langObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return supportLanguageList;
    }

    private static boolean isOnAppSupportLanguageList(@NonNull String langCode) {
        // Passes on an exact match or on a case-insensitive prefix of a supported tag: zh-cn and
        // en-US-POSIX pass, en-GB and zh-TW fail.
        for (String item : APP_SUPPORT_LANGUAGE_LIST) {
            if(TextUtils.equals(item, langCode)) {
                return true;
            }

            if(StringUtil.startWithIgnoreCase(langCode, item)) {
                return true;
            }
        }
        return false;
    }
}
