/*
 * Gives contexts whose resources use a chosen language. getSupportedLanguage maps the device
 * language to one of six codes, and both wrap methods apply a language the same way: set the
 * process-wide default locale, build a configuration context with it, and wrap the result in a
 * LocaleHelper.
 */
package app.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

import app.prefs.AppPrefs;

/** locale is en, de, fr, it, es, nl */
public class LocaleHelper extends ContextWrapper {
    public LocaleHelper(Context base) {
        super(base);
    }

    /** Gets the system language if it matches one of the supported language codes. Otherwise, return en */
    public static String getSupportedLanguage() {
        // Reads the system resources, so the result is the device language even after a context
        // was wrapped with another one.
        String result = Resources.getSystem().getConfiguration().locale.getLanguage();
        switch (result) {
        case "en":
        case "fr":
        case "nl":
        case "es":
        case "de":
        case "it":
            break;
        // Any other code falls back here, so "ja" gives "en".
        default:
            result = "en";
        }

        return result;
    }

    /** Wraps the context with the language saved in the preferences */
    public static ContextWrapper wrapWithSavedLocale(Context c) {
        // Uses "en" when no language was saved.
        String language = AppPrefs.instance.getPref("language", "en").toString();
        Resources res = c.getResources();
        Configuration configuration = res.getConfiguration();
        Locale locale = new Locale(language);
        // Also changes the default for later Locale-dependent formatting elsewhere in the process,
        // not just this context.
        Locale.setDefault(locale);
        configuration.setLocale(locale);
        c = c.createConfigurationContext(configuration);
        c.getResources().updateConfiguration(configuration, null);

        return new LocaleHelper(c);
    }

    public static ContextWrapper wrapWithLocale(Context c, String language) {
        Resources res = c.getResources();
        Configuration configuration = res.getConfiguration();
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        configuration.setLocale(locale);
        c = c.createConfigurationContext(configuration);
        c.getResources().updateConfiguration(configuration, null);

        return new LocaleHelper(c);
    }
}
