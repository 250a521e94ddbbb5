/*
 * Holds fixed tables that turn setting keys and stored values into Japanese labels for the
 * uploads, and that name channel numbers. The value labels are read from string-array resources in
 * a Japanese configuration whatever the device locale. This happens during static initialization,
 * so the application instance must already exist when the class loads.
 */
package app.settings;

import android.content.Context;
import android.content.res.Configuration;

import java.util.HashMap;
import java.util.Locale;

import jp.co.ixtevan.josmartphone.MyApplication;
import jp.co.ixtevan.josmartphone.R;

public class SettingsTable {
    // 日本語ロケールに切り替えてから文字列配列を取得
    public static String[] getLocalizedArray(int id) {
        Context context = MyApplication.instance;
        // A copy, so the app's own configuration and default locale stay as they are.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(Locale.JAPANESE);
        // Gives the Japanese resources regardless of the device or app language.
        return context.createConfigurationContext(configuration).getResources().getStringArray(id);
    }

    public static final HashMap<String, String> LABELS = new HashMap<String, String>() {{
        put("language", "言語");
        put("intercom_sound", "着信音");
        put("slider_option", "オプション出力");
        put("slider_unlock", "電気錠");
    }};

    /**
     * Each inner map holds a databaseKey entry and value-to-label entries. Lookups must use the
     * type that was stored: String codes for language, Integer for intercom_sound, and Boolean for
     * the sliders. For example, the Long 2L finds no label where the Integer 2 does.
     */
    public static final HashMap<String, HashMap<Object, String>> SETTING_VALUES =
            new HashMap<String, HashMap<Object, String>>() {{
                put("language", new HashMap<Object, String>() {{
                    put("databaseKey", "言語設定");
                    // The index list needs the language array to have at least six entries.
                    // Otherwise class initialization fails.
                    put("en", getLocalizedArray(R.array.language)[0]);
                    put("fr", getLocalizedArray(R.array.language)[1]);
                    put("nl", getLocalizedArray(R.array.language)[2]);
                    put("es", getLocalizedArray(R.array.language)[3]);
                    put("de", getLocalizedArray(R.array.language)[4]);
                    put("it", getLocalizedArray(R.array.language)[5]);
                }});

                put("intercom_sound", new HashMap<Object, String>() {{
                    put("databaseKey", "着信音設定");
                    // The ringtone array needs at least five entries for indices 0 to 4.
                    put(0, getLocalizedArray(R.array.ringtone)[0]);
                    put(1, getLocalizedArray(R.array.ringtone)[1]);
                    put(2, getLocalizedArray(R.array.ringtone)[2]);
                    put(3, getLocalizedArray(R.array.ringtone)[3]);
                    put(4, getLocalizedArray(R.array.ringtone)[4]);
                }});

                put("slider_option", new HashMap<Object, String>() {{
                    put("databaseKey", "オプション出力");
                    // true takes index 0 and false takes index 1 of the same array. slider_unlock
                    // repeats this.
                    put(true, getLocalizedArray(R.array.value_display)[0]);
                    put(false, getLocalizedArray(R.array.value_display)[1]);
                }});

                put("slider_unlock", new HashMap<Object, String>() {{
                    put("databaseKey", "電気錠");
                    put(true, getLocalizedArray(R.array.value_display)[0]);
                    put(false, getLocalizedArray(R.array.value_display)[1]);
                }});
            }};

    /**
     * Maps channel numbers 1 to 7 to fixed Japanese names. Any other number gives null.
     */
    public static final HashMap<Integer, String> CHANNEL_NAMES = new HashMap<Integer, String>() {{
        put(1, "管理室グループ");
        put(2, "集合玄関機");
        put(3, "共用室親機");
        put(4, "他居室");
        put(5, "玄関子機");
        put(6, "室内");
        put(7, "アプリ");
    }};
}
