package app.util;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;
import java.util.concurrent.Callable;

import app.prefs.AppPrefs;
import io.reactivex.Scheduler;
import io.reactivex.plugins.RxJavaPlugins;
import jp.co.ixtevan.aiacclibdef.AiaccLibRootCAPrm;

/** App-wide helpers: strings in the chosen language, the protocol version check and the cloud addresses */
public class AppUtils {
    /** Protocol version ("VER") this app speaks */
    public static final String API_VERSION = "1.0";

    /** Scratch buffer of RegexInputFilter, replaced on every filter call */
    public static StringBuilder buffer;

    /** Gets a string in the language chosen in the app, whatever the locale of the given context */
    public static String getString(Context context, int resId) {
        // A copy, so the context's own configuration is left as it is.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        // The pref's string form becomes the locale; when the pref is unset, the default comes
        // from LocaleHelper.
        configuration.setLocale(new Locale(AppPrefs.instance.getPref("language", LocaleHelper.getSupportedLanguage()).toString()));
        // A new configuration context is created on every call; nothing is cached between lookups.
        return context.createConfigurationContext(configuration).getResources().getString(resId);
    }

    /** Same as getString */
    public static String getLocalizedString(Context context, int resId) {
        return getString(context, resId);
    }

    /** Compares a received protocol version with API_VERSION; a missing version counts as equal */
    public static VersionComparison compareVersion(String version) {
        // Null and empty count as equal, so a peer that sends no version is never rejected here.
        if (version == null || version.isEmpty() || version.equals(API_VERSION)) {
            return VersionComparison.VersionEqual;
        }
        String[] own = API_VERSION.split("\\.");
        String[] other = version.trim().split("\\.");
        int diff = 0;
        try {
            // Missing parts count as 0, so "1" equals "1.0". For example, "1.2" against "1.0"
            // gives diff -1, which means the app is older.
            for (int i = 0; diff == 0 && i < Math.max(own.length, other.length); i++) {
                diff = Integer.compare(i < own.length ? Integer.parseInt(own[i]) : 0, i < other.length ? Integer.parseInt(other[i]) : 0);
            }
        } catch (NumberFormatException e) {
            // A part that is not a number falls back to plain string order of the whole text.
            diff = API_VERSION.compareTo(version);
        }
        // A positive diff means API_VERSION is ahead of the received version.
        return diff == 0 ? VersionComparison.VersionEqual : diff > 0 ? VersionComparison.AppVersionNewer : VersionComparison.AppVersionOlder;
    }

    /** URL of the relay server given at registration */
    public static String getServerUrl() {
        return (String) AppPrefs.instance.getPref("server_url", "");
    }

    /**
     * Base URL of the cloud API, without a trailing "/": the host given at registration (pref api_fqdn),
     * or, before there is one, the system property "josmartphone.api_base_url".
     */
    public static String getBaseUrl() {
        String fqdn = (String) AppPrefs.instance.getPref("api_fqdn", "");
        // A registered host is always reached over https.
        return fqdn.isEmpty() ? System.getProperty("josmartphone.api_base_url", "https://127.0.0.1") : "https://" + fqdn;
    }

    /** The root CA given at registration (pref root_ca) */
    public static AiaccLibRootCAPrm getRootCA() {
        AiaccLibRootCAPrm prm = new AiaccLibRootCAPrm();
        // An unset pref gives an empty certificate string, not null.
        prm.setkCertDt((String) AppPrefs.instance.getPref("root_ca", ""));
        return prm;
    }

    /** Creates a scheduler through RxJava's init hook (no init handler is set, so the init*Scheduler are alike) */
    public static Scheduler initScheduler(Callable<Scheduler> callable) {
        return RxJavaPlugins.initSingleScheduler(callable);
    }
}
