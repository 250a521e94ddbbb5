/*
 * Shows a read-only registration info screen: it builds the custom action bar title, fills one
 * text view with the term name saved in preferences and another with this app's version name from
 * the package manager, and closes when the action bar's home button is pressed.
 */
package jp.co.ixtevan.josmartphone;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import app.dialog.VersionErrorActivity;
import app.dialog.TypefaceCache;
import app.util.LocaleHelper;
import app.prefs.AppPrefs;
import app.settings.CloudReporter;
import androidx.appcompat.app.ActionBar;

public class RegistInfoActivity extends VersionErrorActivity {

    /////////////////////////////////////////////////////////////////////
    // Android OS Base
    /////////////////////////////////////////////////////////////////////
    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context before the superclass sees it, so resources fetched later, such
        // as the title string, come from the wrapped context.
        super.attachBaseContext(LocaleHelper.wrapWithSavedLocale(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set scrren orientation
        if (MyApplication.isTablet) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
        }
        // Set main layout
        this.setContentView(R.layout.activity_registinfo);
        // Construct custom actionbar
        final ActionBar actionBar = this.getSupportActionBar();
        final String titleText = this.getString(R.string.title_registration_info);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setHomeButtonEnabled(true);
        final View actionBarLayout = LayoutInflater.from(this).inflate(R.layout.actionbar, null);
        final TextView actionBarTitle = (TextView) actionBarLayout.findViewById(R.id.actionbar_title);
        final Typeface typeface = TypefaceCache.InstanceHolder.INSTANCE.getTypeface(this, "APN_RodinLatin-M.ttf");
        actionBarTitle.setTypeface(typeface);
        actionBarTitle.setText(titleText);
        // The custom view is installed only after its title and typeface are set; the
        // DISPLAY_SHOW_CUSTOM option set above is what makes it appear.
        actionBar.setCustomView(actionBarLayout);
        // Get term infos
        ((TextView) this.findViewById(R.id.name)).setText((String) AppPrefs.instance.getPref("term_name", ""));
        TextView versionView = (TextView) this.findViewById(R.id.version);
        PackageManager packageManager = this.getPackageManager();
        String version;
        try {
            // Flag 0 asks for the basic package info only, which is enough to read versionName.
            PackageInfo packageInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            CloudReporter.reportException(e);
            // If this package cannot be found, the error is logged and reported, and the screen
            // shows "0" in place of a version.
            version = "0";
        }
        versionView.setText(version);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }
}
