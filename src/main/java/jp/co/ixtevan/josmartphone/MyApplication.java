/*
 * Sets up process-wide state at app start: the tablet flag, a background remote-config fetch, a
 * random token stored under pref "2" on first run, and, once setup is complete, the call library,
 * its endpoint and the push token upload. ActivityTracker counts started activities to keep
 * lifecycleState and records the current activity name. For each created activity it broadcasts
 * "ACTION_ON_ACTIVITY_CREATE", which MenuActivity listens for. Static fields expose the instance,
 * the state and the log files to other classes.
 */
package jp.co.ixtevan.josmartphone;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.util.Base64;

import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import app.dialog.RemoteConfigFetchListener;
import app.prefs.AppPrefs;
import app.push.AppComponent;
import app.push.ComponentProvider;
import app.push.DefaultAppComponent;
import app.push.PushTokenUploader;
import app.settings.CloudReporter;
import app.util.KeystoreCrypto;

import java.io.FileWriter;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.List;

import jp.co.ixtevan.aiacclibdef.AiaccLibEndpointPrm;
import jp.co.ixtevan.aiacclibjni.AiacclibModule;
import jp.co.ixtevan.aiacclibjni.CallManager;

public class MyApplication extends Application implements ComponentProvider{

    static public FragmentManager settingsFragmentManager;

    /**
     * Service locator handed out through getComponent.
     */
    public final AppComponent serviceLocator = new DefaultAppComponent();

    @Override
    public AppComponent getComponent() {
        return serviceLocator;
    }

    /**
     * RETURND_TO_FOREGROUND means exactly one started activity and FOREGROUND means more than one;
     * MenuActivity fetches room data only in FOREGROUND.
     */
    public enum LifecycleState {
        BACKGROUND,
        RETURND_TO_FOREGROUND,
        FOREGROUND
    }

    public static MyApplication instance;

    public static boolean activityCreated = false;
    public static String currentActivityName = "";
	public static LifecycleState lifecycleState = LifecycleState.FOREGROUND;
	public static boolean isTablet;
	public static boolean menuCreated;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that code run below, and other classes, can reach the application.
        instance = this;

        registerActivityLifecycleCallbacks(new ActivityTracker());

		// is this device is tablet
		isTablet = getResources().getBoolean(R.bool.isTablet);

		// start RemoteConfig fetch
		Thread task = new Thread(new Runnable() {
			public void run() {
				fetchRemoteConfig(MyApplication.this);
			}
		});
		task.start();

		// create token2
		String token2 = (String) AppPrefs.instance.getPref("2", "");
		// Runs only while no token is stored: 16 random bytes are Base64-encoded, stored and
		// followed by AES key creation. A failure is reported and startup continues without a
		// stored token.
		if (token2.equals("")) {
			try {
				SecureRandom rnd = SecureRandom.getInstance("SHA1PRNG");
				byte[] bytes = new byte[16];
				rnd.nextBytes(bytes);
				token2 = Base64.encodeToString(bytes, Base64.DEFAULT);
				AppPrefs.instance.putPref("2", token2);
				KeystoreCrypto.createAesKey();
			} catch (Exception exception) {
				exception.printStackTrace();
				CloudReporter.reportException(exception);
			}
		}

        // start AiaccLib (註冊後)
        if (AppPrefs.instance.isSetupComplete()
        ) {
			// Runs only after setup is complete. The endpoint is added on its own thread, and only
			// when a token is stored.
			AiacclibModule.getInstance().init();
			// initialize call manager
			CallManager.getInstance().initBroadcastReceiver();
			if (!((String) AppPrefs.instance.getPref("token", "")).equals("")) {
				// add endpoint to AiacclibModule
				Thread endtask = new Thread(new Runnable() {
					public void run() {
						// add endpoint
						AiaccLibEndpointPrm endPrm = new AiaccLibEndpointPrm();
						endPrm.setkTokenInf((String) AppPrefs.instance.getPref("token", ""));
						AiacclibModule.getInstance().wrap_add_endpoint_req(endPrm);
					}
				});
				endtask.start();
			}

            PushTokenUploader.uploadToken(this, true);
        }
    }

	/**
	 * Runs on a worker thread; RemoteConfigFetchListener handles the fetch result. The Crashlytics
	 * user id is set only when a client_id is stored.
	 */
	public static void fetchRemoteConfig(MyApplication context) {
		FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
		FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
				.setDeveloperModeEnabled(false)
				.build();
		remoteConfig.setConfigSettings(configSettings);

		remoteConfig.fetch().addOnCompleteListener(new RemoteConfigFetchListener(context, remoteConfig));

		if (!AppPrefs.instance.getPref("client_id", "").equals("")) {
			FirebaseCrashlytics.getInstance().setUserId((String) AppPrefs.instance.getPref("client_id", ""));
		}
	}

    public class ActivityTracker implements ActivityLifecycleCallbacks {
		/**
		 * Example: A starts (1, RETURND_TO_FOREGROUND), B starts (2, FOREGROUND), A stops (1,
		 * still FOREGROUND), B stops (0, BACKGROUND).
		 */
		public int startedCount = 0;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			activityCreated = true;

			String prevActivityName = currentActivityName;
            currentActivityName = activity.getLocalClassName();

			// getLocalClassName is relative to the app package, so this matches only when
			// MenuActivity lies directly in that package.
			if (currentActivityName.equals(MenuActivity.class.getSimpleName())) {
				// check Activity created
				menuCreated = true;
			}

            // send notify to pending requests
            Intent intent = new Intent("ACTION_ON_ACTIVITY_CREATE");
            // The previous name is added only after some activity has been recorded.
            if (!prevActivityName.isEmpty()) {
                intent.putExtra("EXTRA_PREV_ACTIVITY_NAME", prevActivityName);
            }
            intent.putExtra("EXTRA_NEW_ACTIVITY_NAME", currentActivityName);
            LocalBroadcastManager.getInstance(MyApplication.this.getApplicationContext()).sendBroadcast(intent);
        }

        @Override
        public void onActivityStarted(Activity activity) {
			startedCount++;

			if (startedCount == 1) {
				// On becoming foreground.
				lifecycleState = LifecycleState.RETURND_TO_FOREGROUND;
			} else if (startedCount > 1) {
				lifecycleState = LifecycleState.FOREGROUND;
			}
		}

        @Override
        public void onActivityResumed(Activity activity) {}

        @Override
        public void onActivityPaused(Activity activity) {
		}

        @Override
        public void onActivityStopped(Activity activity) {
			startedCount--;
			if (startedCount == 0) {
				lifecycleState = LifecycleState.BACKGROUND;
			}

			// On every stop, open log files are passed to the media scanner.
			if (crashLogWriter != null) {
				MediaScannerConnection.scanFile(
						MyApplication.this.getApplicationContext(),
						new String[]{
								MyApplication.crashLogPath
						},
						null, null);
			}
			if (logWriter != null) {
				MediaScannerConnection.scanFile(
						MyApplication.this.getApplicationContext(),
						new String[]{
								MyApplication.logPath
						},
						null, null);
			}
		}

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

        @Override
        public void onActivityDestroyed(Activity activity) {}
    }

    public static FileWriter logWriter;
    public static String logPath = "";
    public static FileWriter crashLogWriter;
    public static String crashLogPath  = "";

    /**
     * Returns the short class name of the first app task's top activity without its first
     * character, for example ".MenuActivity" becomes "MenuActivity". Returns "" when there is no
     * task or no top activity.
     */
    public static String getTopActivityName() {
        List<ActivityManager.AppTask> recentTaskList;
        ActivityManager am = (ActivityManager) instance.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            recentTaskList = am.getAppTasks();
        } else {
            recentTaskList = Collections.emptyList();
        }

		return (recentTaskList.size() > 0 && recentTaskList.get(0).getTaskInfo().topActivity != null) ?
                recentTaskList.get(0).getTaskInfo().topActivity.getShortClassName().substring(1) : "";
    }

    public static boolean isInForeground() {
		// Any state but BACKGROUND means RETURND_TO_FOREGROUND or FOREGROUND. It also requires
		// that at least one activity was created.
		return activityCreated && lifecycleState != LifecycleState.BACKGROUND;
    }

	public static void clearSession() {
	}
}
