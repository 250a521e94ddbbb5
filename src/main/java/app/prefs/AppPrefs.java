/*
 * Wraps the app's private "JOSmartPhone" SharedPreferences behind a shared singleton. setPref
 * encrypts keys listed in PrefKeys.KEYS, stores the value through putPref and then reports the
 * change to CloudReporter; getPref reverses this, decrypting those keys and decoding the last_sid
 * and last_cid lists from their JSON array text. addToHistory and containsInList keep short
 * duplicate-free history lists on top of that pair, and requestReview starts the in-app review
 * flow and clears the display_review flag.
 */
package app.prefs;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;

import app.settings.CloudReporter;
import app.settings.SettingsTable;

import app.util.KeystoreCrypto;
import app.util.LocaleHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.ixtevan.josmartphone.MyApplication;

import org.json.JSONArray;
import org.json.JSONException;

public class AppPrefs {
  public static final AppPrefs instance = new AppPrefs();
  /**
   * Opened when the class loads, so MyApplication.instance must already exist by first use.
   */
  public static SharedPreferences prefs = MyApplication.instance.getSharedPreferences("JOSmartPhone", Context.MODE_PRIVATE);

  /**
   * Setup counts as complete only when the agreement flag is true and both client_id and term_name
   * are non-empty; client_id is decrypted on the way through getPref.
   */
  public boolean isSetupComplete() {
    boolean checkAgreement = ((Boolean)getPref("agreement", false));
    boolean checkId = !((String)getPref("client_id", "")).isEmpty();
    boolean checkName = !((String)getPref("term_name", "")).isEmpty();

    boolean finalResult = checkId && checkName;
    if (!checkAgreement) {
      finalResult = false;
    }
    return finalResult;
  }

  /**
   * Scans every stored entry for the key and stops at the first match; a missing key returns
   * defaultValue unchanged. For last_sid and last_cid, defaultValue must be an ArrayList: the
   * decoded items are appended into that same list, which is then returned.
   */
  public synchronized Object getPref(final String key, final Object defaultValue) {
    Object value = defaultValue;
    Boolean found = false;

    Iterator entries = prefs.getAll().entrySet().iterator();
    while (entries.hasNext()) {
      Map.Entry entry = (Map.Entry)entries.next();
      if (key.equals((String) entry.getKey())) {
        found = true;
        Object obj = entry.getValue();

          List<String> arr = Arrays.asList(PrefKeys.KEYS);
          if (arr.contains(key)) {
              value = KeystoreCrypto.decrypt((String) obj);
              // A value that fails to decrypt falls back to the caller's default.
              if (value == null) {
                  value = defaultValue;
              }
          } else {
              value = obj;
          }

          // Keys other than last_sid and last_cid are returned as stored; last_cid is decoded here
          // and last_sid by the block below.
          if (!key.equals("last_sid")) {
              if (!key.equals("last_cid")) {
                  break;
              }

              ArrayList<String> list = (ArrayList<String>) defaultValue;
              try {
                  JSONArray jsonArray = new JSONArray((String) value);
                  final int length = jsonArray.length();
                  int i = 0;
                  while(i < length) {
                      list.add(jsonArray.optString(i));
                      ++i;
                  }
              } catch (JSONException e) {
                  // Text that is not a JSON array leaves the default list with nothing added.
                  e.printStackTrace();
              }
              value = list;
              break;

          }

          ArrayList<String> list = (ArrayList<String>) defaultValue;
        try {
          JSONArray jsonArray = new JSONArray((String) value);
          final int length = jsonArray.length();
          int i = 0;
          while(i < length) {
            list.add(jsonArray.optString(i));
            ++i;
            }
        } catch (JSONException e) {
          e.printStackTrace();
        }
        value = list;
        break;
      }
    }

    // With no stored language, the supported language from LocaleHelper is returned instead of
    // defaultValue.
    if (key.equals("language") && !found) {
      value = LocaleHelper.getSupportedLanguage();
    }
    return value;
  }

  public boolean containsInList(String value, String key) {
    List<String> list = (List<String>) getPref(key, new ArrayList<String>());
    if (list.contains(value)) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Chooses the typed setter by the value's simple class name; only Boolean, Integer, String and
   * ArrayList are stored, and anything else returns false and writes nothing. An ArrayList is
   * saved as JSON array text, the form getPref decodes.
   */
  public final boolean putPref(final String key, final Object obj) {
    boolean success = false;
    final SharedPreferences.Editor edit = prefs.edit();

    switch(obj.getClass().getSimpleName()) {
      case "Boolean":
        edit.putBoolean(key, (Boolean)obj);
        success = true;
        break;
      case "Integer":
        edit.putInt(key, (Integer)obj);
        success = true;
        break;
      case "String":
        edit.putString(key, (String)obj);
        success = true;
        break;
      case "ArrayList":
        JSONArray array = new JSONArray();
        ArrayList<String> list = (ArrayList<String>)obj;

        final int size = list.size();

        for (int i = 0; i < size; i++ ){
          array.put(list.get(i));
        }

        edit.putString(key, array.toString());
        success = true;
        break;
    }

    // apply updates the in-memory preferences at once and writes to disk in the background.
    if (success) edit.apply();

    return success;
  }

  public void removePref (final String key) {
    final SharedPreferences.Editor edit = prefs.edit();
    edit.remove(key);
    edit.apply();
  }

  public void incrementSuccessCounter () {
    // The counter stops at 3: a stored 2 becomes 3, and a stored 3 stays 3.
    int success_counter = (int)AppPrefs.instance.getPref("success_counter", 0);
    if (success_counter < 3) {
      success_counter++;
    }

    instance.setPref("success_counter", success_counter);
  }

  /**
   * Ignores empty input and values already present, and keeps at most 10 entries: with 10 stored,
   * the oldest at index 0 is dropped before the new value is appended.
   */
  public void addToHistory(String value, String key) {
    if (value.isEmpty() || key.isEmpty()) {
      return;
    }
    else if (this.containsInList(value, key)) {
      return;
    }
    List<String> last_Ids = (List<String>) getPref(key, new ArrayList<String>());
    if (last_Ids.size() >= 10) {
      last_Ids.remove(0);
    }
    last_Ids.add(value);
    this.setPref(key, last_Ids);
  }

  public void setPref(final String key, final Object value) {
    synchronized (this) {
      // fails early on a null value
      value.toString();
      final List<String> securedKeys = Arrays.asList(PrefKeys.KEYS);
      Object valueData;
      // Secured keys must hold a String, which is encrypted before storing.
      if (securedKeys.contains(key)) {
        valueData = KeystoreCrypto.encrypt((String)value);
      } else {
        valueData = value;
      }

      // Reporting happens only after a successful store. Because apply has already updated memory,
      // storing the last missing setup field makes isSetupComplete true within this same call, so
      // that key's upload goes out too.
      if (this.putPref(key, valueData)) {
        if (this.isSetupComplete() && SettingsTable.SETTING_VALUES.containsKey(key)) {
          CloudReporter.uploadSetting(key, valueData);
        }

        if (SettingsTable.LABELS.containsKey(key)) {
          CloudReporter.logSelectContent(
                  "設定",
                  (String)SettingsTable.LABELS.get(key));
        }
      }
    }
  }

  /**
   * Does nothing when activity or tag is null; otherwise asks the review manager asynchronously,
   * preferring the application context to build it.
   */
  public void requestReview(final Activity activity, String tag) {
    if (activity == null || tag == null) return;

    Context appContext = activity.getApplicationContext();
    final Context context = (appContext == null) ? activity : appContext;

    final ReviewManager manager = ReviewManagerFactory.create(context);
    Task<ReviewInfo> task = manager.requestReviewFlow();

    final OnCompleteListener<ReviewInfo> listener = new OnCompleteListener<ReviewInfo>() {
      @Override
      public void onComplete(Task<ReviewInfo> task) {
        // When the request fails nothing happens and display_review keeps its value.
        if (task.isSuccessful()) {
          ReviewInfo reviewInfo = task.getResult();
          Task<Void> launchTask = manager.launchReviewFlow(activity, reviewInfo);
          // The flag is cleared once the flow is launched, without waiting for the user to finish.
          AppPrefs.instance.setPref("display_review", false);
          launchTask.addOnCompleteListener(new ReviewCompleteListener(this));
        }
      }
    };

    task.addOnCompleteListener(listener);
  }
}
