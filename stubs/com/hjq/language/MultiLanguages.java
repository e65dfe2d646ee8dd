// Stand-in for com.hjq.language.MultiLanguages (the MultiLanguages app-language library, not served
// on Maven Central): keeps the chosen app locale in SharedPreferences and applies it to a context.
package com.hjq.language;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import java.util.Locale;

public class MultiLanguages {
    private static final String PREFS = "language_setting";
    private static final String KEY_LOCALE = "key_locale";

    /** Returns {@code context} showing the saved app locale, or {@code context} itself when none is saved. */
    public static Context attach(Context context) {
        Locale saved = getSavedLocale(context);
        if (saved == null) {
            return context;
        }
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(saved);
        return context.createConfigurationContext(config);
    }

    /** Saves {@code locale} as the app locale at once; true when it differs from the one in use. */
    public static boolean setAppLanguage(Context context, Locale locale) {
        Locale current = getSavedLocale(context);
        if (current == null) {
            current = context.getResources().getConfiguration().locale;
        }
        // commit, not apply: the caller ends the process right after this.
        prefs(context).edit().putString(KEY_LOCALE, locale.toLanguageTag()).commit();
        return !locale.equals(current);
    }

    private static Locale getSavedLocale(Context context) {
        String tag = prefs(context).getString(KEY_LOCALE, null);
        return tag == null ? null : Locale.forLanguageTag(tag);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
