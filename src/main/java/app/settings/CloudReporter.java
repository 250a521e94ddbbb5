/*
 * Sends errors to Crashlytics tagged with the stored client ID, and logs select-content events to
 * Analytics. It uploads setting values to the Firebase Realtime Database as Japanese labels, under
 * a fixed root node, then the client ID. The labels come from SettingsTable, where each stored
 * preference value maps to its label and database key.
 */
package app.settings;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import app.prefs.AppPrefs;

import java.util.HashMap;

import jp.co.ixtevan.josmartphone.MyApplication;

public final class CloudReporter {

    // Set while the client id is read: a failure there (its decryption reports here) reports without it
    private static boolean reporting;

    // Crashlyticsに送るエラー情報を整形
    public static void reportException(final Exception e) {
        String clientId = "";
        // On a nested call the ID stays empty, so the report goes out with an empty user ID.
        if (!reporting) {
            reporting = true;
            try {
                clientId = (String) AppPrefs.instance.getPref("client_id", "");
            } finally {
                reporting = false;
            }
        }
        FirebaseCrashlytics.getInstance().setUserId(clientId);
        FirebaseCrashlytics.getInstance().recordException(e);
    }

    // Google AnalyticsにBundleを送信
    public static void logSelectContent(final String contentType,
                                        final String itemId
                                        ) {
        // Logs a SELECT_CONTENT event with the content type and item ID as its only parameters.
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(MyApplication.instance);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType);
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }


    // 全設定をFirebaseに送信
    public static void uploadSettings() {
        try {
            AppPrefs prefs = AppPrefs.instance;
            FirebaseAuth.getInstance().signInAnonymously();

            DatabaseReference database = FirebaseDatabase.getInstance().getReference();
            HashMap<String, Object> settings = new HashMap<>();
            for (String key : SettingsTable.SETTING_VALUES.keySet()) {
                String databaseKey = SettingsTable.SETTING_VALUES.get(key).get("databaseKey");
                // A stored value that is missing from the table gives a null label, and that null
                // is still uploaded.
                String value = SettingsTable.SETTING_VALUES.get(key).get(prefs.getPref(key, null));
                settings.put(databaseKey, value);
            }
            String clientId = (String) prefs.getPref("client_id", "");
            database.child("JOスマホ").child(clientId).setValue(settings);
        } catch (Exception e) {
            // Failures are only printed, never sent to reportException.
            e.printStackTrace();
        }
    }

    // 単一の設定をFirebaseに送信
    public static void uploadSetting(String settingKey, Object settingVal) {
        try {
            AppPrefs prefs = AppPrefs.instance;
            FirebaseAuth.getInstance().signInAnonymously();

            DatabaseReference database = FirebaseDatabase.getInstance().getReference();
            // An unknown settingKey makes get return null, so the next call throws and the catch
            // prints it. For example, slider_unlock with true uploads value_display[0] under 電気錠.
            String settingValName = SettingsTable.SETTING_VALUES.get(settingKey).get(settingVal);
            String databaseKey = SettingsTable.SETTING_VALUES.get(settingKey).get("databaseKey");
            String clientId = (String) prefs.getPref("client_id", "");
            database.child("JOスマホ").child(clientId).child(databaseKey).setValue(settingValName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
