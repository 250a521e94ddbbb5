/*
 * Hosts the platform PreferenceFragment that shows the settings from R.xml.activity_setting under
 * a custom action bar. On each resume it stores its fragment manager and itself in static fields
 * for CustomListPreference. It restarts itself when LangSetActivity posts to the result handler
 * installed here. When the user leaves by back or home, it sends one empty message to the static
 * finishHandler if one is set.
 */
package jp.co.ixtevan.josmartphone;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import app.dialog.VersionErrorActivity;
import app.dialog.TypefaceCache;
import app.util.LocaleHelper;
import androidx.appcompat.app.ActionBar;

public class SettingActivity extends VersionErrorActivity implements CustomListPreference.SettingsHost {

    // FinishHandler
    public static Handler finishHandler;

    /////////////////////////////////////////////////////////////////////
    // Android OS base
    /////////////////////////////////////////////////////////////////////
    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrapWithSavedLocale(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Set scrren orientation
        if (MyApplication.isTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
        }
        // Set main layout
        SettingsFragment settingsFragment = new SettingsFragment();
        // The fragment replaces the whole content view through the platform fragment manager, so
        // no layout file is set.
        getFragmentManager().beginTransaction().replace(android.R.id.content, settingsFragment).commit();
        // Construct custom actionbar
        final ActionBar actionBar = getSupportActionBar();
        final String titleText = getString(R.string.title_setting);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setHomeButtonEnabled(true);
        final View actionBarLayout = LayoutInflater.from(this).inflate(R.layout.actionbar, null);
        TextView actionBarTitle = actionBarLayout.findViewById(R.id.actionbar_title);
        final Typeface typeface = TypefaceCache.InstanceHolder.INSTANCE.getTypeface(this, "APN_RodinLatin-M.ttf");
        actionBarTitle.setTypeface(typeface);
        actionBarTitle.setText(titleText);
        actionBar.setCustomView(actionBarLayout);
        // LangSetActivity resultHnadler
        LangSetActivity.resultHandler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Restart SettingActivity
                finish();
                Intent intent = new Intent(SettingActivity.this, SettingActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on every resume so the static references point at the instance in front, such
        // as the one created by a language restart.
        MyApplication.settingsFragmentManager = getSupportFragmentManager();
        CustomListPreference.activityRef = this;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // The screen is finished first and finishHandler is told after; the key event still
            // goes to the superclass below.
            finish();
            Message myMessage = Message.obtain();
            if (myMessage != null) {
                if (finishHandler != null) {
                    finishHandler.sendMessage(myMessage);
                }
            }
            break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            // Same exit as the back key, handled here because the home button is enabled in
            // onCreate.
            finish();
            Message myMessage = Message.obtain();
            if (myMessage != null) {
                if (finishHandler != null) {
                    finishHandler.sendMessage(myMessage);
                }
            }
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    /////////////////////////////////////////////////////////////////////
    // Preference
    /////////////////////////////////////////////////////////////////////
    public static class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.activity_setting);
        }

        /**
         * Empty body: preference changes get no extra handling in this fragment.
         */
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
        }
    }

}
