/*
 * Stand-in for the multi-language library this project names as multilanguage (no registry here
 * serves it): written from com.sq.cloudui.util.LanguageUitls, its one caller. Told when the app's or the system's locale changes.
 */
package multilanguage;

import java.util.Locale;

public interface OnLanguageChangeListener {
    void onAppLocaleChange(Locale oldLocale, Locale newLocale);

    void onSystemLocaleChange(Locale oldLocale, Locale newLocale);
}
