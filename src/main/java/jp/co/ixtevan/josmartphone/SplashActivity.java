/*
 * Shows the splash layout, then after 500 ms stores the license version from resources and opens
 * the next screen. That screen is the menu once setup is complete; otherwise it is the EULA screen
 * if an initial language was stored, or the language screen if not. A "pushURL" extra on the
 * launching intent also opens that URL in a viewing activity, and then the splash finishes itself.
 */
package jp.co.ixtevan.josmartphone;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import app.prefs.AppPrefs;
import app.push.PushController;

public class SplashActivity extends AppCompatActivity {

    private Context context;

    /**
     * Back is swallowed, so the user stays on the splash until the delayed routing runs.
     */
    @Override
    public void onBackPressed() {
        // Do nothing
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /* Set the screen orientation */
        if (MyApplication.isTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
        }
        else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
        }

        setContentView(R.layout.activity_splash);

        // Short delay before choosing the next screen
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Taken inside the delayed task, so the field is null until the 500 ms have
                // passed.
                context = getApplicationContext();

                /* Save the license version */
                Application application = MyApplication.instance;
                // parseInt throws NumberFormatException unless the resource string is a decimal
                // integer; the stored value falls back to 1 when none was saved, and it is written
                // only when it differs.
                Integer versionLicense = Integer.parseInt(
                        application.getResources().getString(R.string.version_license));
                if (!versionLicense.equals((Integer) AppPrefs.instance.getPref("license_version", 1))) {
                    AppPrefs.instance.setPref("license_version", versionLicense);
                }

                Intent intent;
                if (AppPrefs.instance.isSetupComplete()) {
                    intent = new Intent(context, MenuActivity.class);

                    // The menu is asked to check notifications only while push setup is not yet
                    // done.
                    if (!PushController.getInstance().isSetupDone()) {
                        intent.putExtra("CheckNotification", true);
                    }
                    // Passed through from the launching intent, defaulting to true when the extra
                    // is absent.
                    intent.putExtra("RequestRoomData",
                            getIntent().getBooleanExtra("RequestRoomData", true));
                } else {
                    // Whether the initial language has already been chosen
                    boolean initialLanguage =
                            (boolean) AppPrefs.instance.getPref("initial_language", false);
                    if (initialLanguage) {
                        intent = new Intent(context, EulaConfActivity.class);
                    } else {
                        intent = new Intent(context, LangSetActivity.class);
                    }
                }
                startActivity(intent);

                // The viewer is started after the next screen, so both are launched before this
                // activity finishes.
                String url = getIntent().getStringExtra("pushURL");
                if (url != null) {
                    Intent intentBrowse = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intentBrowse.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intentBrowse);
                }

                // close this activity
                finish();
            }
        }, 500);

    }
}
