/*
 * Wraps the multilanguage LanguageHelper library to read, set and refresh the app locale, and
 * answers language checks against the locale it reports for LibBase.getAppContext().
 * initMultiFramework initializes the helper with the Application and registers a listener that
 * only logs app and system locale changes. Several wrappers catch any exception, log it at debug
 * level through LogUtils and return a fallback: the incoming context, the JVM default locale's
 * tag, or false. The other wrappers let exceptions reach the caller.
 */
package com.sq.cloudui.util;

import android.app.Application;
import android.content.Context;

import com.sq.cloudui.LibBase;
import com.sq.cloudui.util.log.LogUtils;

import java.util.Locale;

import multilanguage.LanguageHelper;
import multilanguage.OnLanguageChangeListener;

/**
 * 描述：多语言处理工具类
 */
public class LanguageUitls {

    private static final String TAG = "LanguageUtils";

    /**
     * If LanguageHelper.attachContext throws, the failure is logged and the original context is
     * returned unchanged.
     */
    public static Context attachMultiContext(Context context) {
        try {
            return LanguageHelper.attachContext(context);
        } catch (Exception e) {
            LogUtils.d(TAG, "attachMultiContext: " + e.getMessage());
        }
        return context;
    }

    public static Locale getAppLanguage(Context context) {
        return LanguageHelper.getAppLocale(context);
    }

    /**
     * Falls back to Locale.getDefault() when the context or locale lookup throws, for example a
     * NullPointerException from calling toLanguageTag on a null locale.
     */
    public static String getLanguageTag() {
        try {
            return getAppLanguage(LibBase.getAppContext()).toLanguageTag();
        } catch (Exception e) {
            LogUtils.d(TAG, "getLanguageTag: " + e.getMessage());
        }
        return Locale.getDefault().toLanguageTag();
    }

    public static Locale getSystemLanguage(Context context) {
        return LanguageHelper.getSystemLocale(context);
    }

    public static void initMultiFramework(Application application) {
        LanguageHelper.init(application);
        LanguageHelper.setOnLanguageListener(new OnLanguageChangeListener() {
            @Override
            public void onAppLocaleChange(Locale oldLocale, Locale newLocale) {
                LogUtils.d(TAG, "onAppLocaleChange: " + oldLocale + " " + newLocale);
            }

            @Override
            public void onSystemLocaleChange(Locale oldLocale, Locale newLocale) {
                LogUtils.d(TAG, "onSystemLocaleChange: " + oldLocale + " " + newLocale);
            }
        });
    }

    /**
     * Compares only the language subtag, ignoring case, so "zh", "zh-CN" and "zh-Hant-TW" all give
     * true; any exception gives false.
     */
    public static boolean isChineseEnvironment() {
        try {
            return "zh".equalsIgnoreCase(getAppLanguage(LibBase.getAppContext()).getLanguage());
        } catch (Exception e) {
            LogUtils.d(TAG, "isChineseEnvironment: " + e.getMessage());
        }
        return false;
    }

    /**
     * A "Hans" script decides on its own; without it, language "zh" counts only with country CN,
     * SG or MY. Example: "zh-Hans-TW" is true through the script check, while "zh-TW" with no
     * script is false.
     */
    public static boolean isChineseSimplified() {
        try {
            Locale locale = getAppLanguage(LibBase.getAppContext());
            if ("Hans".equalsIgnoreCase(locale.getScript())) {
                return true;
            }
            String language = locale.getLanguage();
            String country = locale.getCountry();
            if ("zh".equalsIgnoreCase(language)) {
                if ("CN".equalsIgnoreCase(country)) {
                    return true;
                } else if ("SG".equalsIgnoreCase(country)) {
                    return true;
                } else if ("MY".equalsIgnoreCase(country)) {
                    return true;
                }
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "isChineseSimplified: " + e.getMessage());
        }
        return false;
    }

    /**
     * Has no try/catch, so a failing context or locale lookup reaches the caller. Example: zh-MO
     * gives true through the country check, and plain "zh" gives false.
     */
    public static boolean isChineseTraditional() {
        Locale locale = getAppLanguage(LibBase.getAppContext());
        if ("Hant".equalsIgnoreCase(locale.getScript())) {
            return true;
        }
        String language = locale.getLanguage();
        String country = locale.getCountry();
        return "zh".equalsIgnoreCase(language)
                && ("TW".equalsIgnoreCase(country) || "HK".equalsIgnoreCase(country) || "MO".equalsIgnoreCase(country));
    }

    /**
     * A null app locale gives false here instead of an exception.
     */
    public static boolean isEnglishLanguage() {
        Locale locale = getAppLanguage(LibBase.getAppContext());
        if (locale == null) {
            return false;
        }
        return "en".equalsIgnoreCase(locale.getLanguage());
    }

    public static boolean isFollowSystemLanguage(Context context) {
        return LanguageHelper.isFollowSystemLanguage(context);
    }

    public static boolean setAppFollowSystemLanguage(Context context) {
        return LanguageHelper.setFollowSystemLanguage(context);
    }

    public static boolean setAppLanguage(Context context, Locale locale) {
        return LanguageHelper.setAppLocale(context, locale);
    }

    public static void updateAppLanguage(Context context) {
        LanguageHelper.updateLocale(context);
    }

    /**
     * Overload that always reads the locale of LibBase.getAppContext().
     */
    public static Locale getAppLanguage() {
        return LanguageHelper.getAppLocale(LibBase.getAppContext());
    }

    /**
     * Before parsing, "zh-CN" becomes "zh-Hans-CN", and "zh-TW" or "zh-Hant" becomes "zh-Hant-TW"
     * (matching ignores case). Any other tag goes to Locale.forLanguageTag unchanged. The boolean
     * from LanguageHelper.setAppLocale is returned and logged as needing a restart when true.
     * Exceptions give false.
     */
    public static boolean setAppLanguage(Context context, String languageTag) {
        try {
            String bcp47 = languageTag;
            if ("zh-CN".equalsIgnoreCase(languageTag)) {
                bcp47 = "zh-Hans-CN";
            } else if ("zh-TW".equalsIgnoreCase(languageTag) || "zh-Hant".equalsIgnoreCase(languageTag)) {
                bcp47 = "zh-Hant-TW";
            }
            boolean restartApp = setAppLanguage(context, Locale.forLanguageTag(bcp47));
            if (restartApp) {
                LogUtils.d(TAG, "updateLanguage: needRestartApp");
            }
            return restartApp;
        } catch (Exception e) {
            LogUtils.d(TAG, "setAppLanguage: " + e.getMessage());
        }
        return false;
    }

    /**
     * Matches raw string prefixes case-sensitively, so "zh-Hant-HK" and the resource-style
     * "zh-rTW" give true, while "zh-tw" gives false.
     */
    public static boolean isChineseTraditional(String languageTag) {
        if (languageTag == null)
            return false;
        return (languageTag.startsWith("zh-TW")
                || languageTag.startsWith("zh-rTW")
                || languageTag.startsWith("zh-Hant")
                || languageTag.startsWith("zh-HK")
                || languageTag.startsWith("zh-MO")
                || languageTag.startsWith("zh-CHT"));
    }

}
