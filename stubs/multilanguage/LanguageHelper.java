/*
 * Stand-in for the multi-language library this project names as multilanguage (no registry here
 * serves it): written from com.sq.cloudui.util.LanguageUitls, its one caller. The app's locale is the one the user chose (kept in shared preferences), or
 * the system's while none is chosen; it is applied to the contexts and resources given.
 */
package multilanguage;

import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.Locale;

/**
 * init records the system locale and reapplies the app locale after a configuration change alters
 * it, but only while no choice is stored; the listener hears of every system change. setAppLocale
 * and setFollowSystemLanguage return true and notify the listener only when the resulting locale
 * differs from the one before.
 */
public final class LanguageHelper {
    private static final String PREFS_NAME = "language_setting";
    private static final String KEY_LANGUAGE_TAG = "app_language_tag";

    private static Application sApplication;
    private static OnLanguageChangeListener sListener;
    private static Locale sSystemLocale;

    private LanguageHelper() {
    }

    public static void init(Application application) {
        sApplication = application;
        sSystemLocale = systemLocale();
        application.registerComponentCallbacks(new ComponentCallbacks() {
            @Override
            public void onConfigurationChanged(@NonNull Configuration newConfig) {
                Locale oldLocale = sSystemLocale;
                sSystemLocale = systemLocale();
                if (!sSystemLocale.equals(oldLocale)) {
                    if (sListener != null) {
                        sListener.onSystemLocaleChange(oldLocale, sSystemLocale);
                    }
                    if (isFollowSystemLanguage(application)) {
                        updateLocale(application);
                    }
                }
            }

            @Override
            public void onLowMemory() {
            }
        });
        updateLocale(application);
    }

    public static void setOnLanguageListener(OnLanguageChangeListener listener) {
        sListener = listener;
    }

    public static Context attachContext(Context context) {
        if (isFollowSystemLanguage(context)) {
            return context;
        }
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(getAppLocale(context));
        return context.createConfigurationContext(config);
    }

    public static Locale getAppLocale(Context context) {
        String tag = prefs(context).getString(KEY_LANGUAGE_TAG, null);
        return TextUtils.isEmpty(tag) ? getSystemLocale(context) : Locale.forLanguageTag(tag);
    }

    public static Locale getSystemLocale(Context context) {
        return systemLocale();
    }

    public static boolean isFollowSystemLanguage(Context context) {
        return TextUtils.isEmpty(prefs(context).getString(KEY_LANGUAGE_TAG, null));
    }

    /**
     * True when the app's locale changed, so pages already shown need to be recreated.
     */
    public static boolean setAppLocale(Context context, Locale locale) {
        Locale oldLocale = getAppLocale(context);
        prefs(context).edit().putString(KEY_LANGUAGE_TAG, locale.toLanguageTag()).apply();
        return applyChange(context, oldLocale);
    }

    public static boolean setFollowSystemLanguage(Context context) {
        Locale oldLocale = getAppLocale(context);
        prefs(context).edit().remove(KEY_LANGUAGE_TAG).apply();
        return applyChange(context, oldLocale);
    }

    public static void updateLocale(Context context) {
        Locale locale = getAppLocale(context);
        apply(context.getResources(), locale);
        if (context.getApplicationContext() != null && context.getApplicationContext() != context) {
            apply(context.getApplicationContext().getResources(), locale);
        }
    }

    private static boolean applyChange(Context context, Locale oldLocale) {
        Locale newLocale = getAppLocale(context);
        if (newLocale.equals(oldLocale)) {
            return false;
        }
        updateLocale(context);
        if (sListener != null) {
            sListener.onAppLocaleChange(oldLocale, newLocale);
        }
        return true;
    }

    @SuppressWarnings("deprecation")
    private static void apply(Resources resources, Locale locale) {
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    private static Locale systemLocale() {
        return Resources.getSystem().getConfiguration().getLocales().get(0);
    }

    private static SharedPreferences prefs(Context context) {
        Context appContext = sApplication != null ? sApplication : context.getApplicationContext();
        return (appContext != null ? appContext : context).getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
