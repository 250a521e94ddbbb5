/*
 * Drives the main menu screen: it applies orientation and the saved language, picks up a pending
 * push notification, wires the three menu buttons, and shows registration or version dialogs
 * carried as intent extras. The "RequestRoomData" intent extra decides when room data is fetched.
 * requestRoomData shows a spinner and asks RoomDataManager for status, and didSetRoomData turns
 * the result and status codes into dialogs. Dialog answers return by fragment tag through
 * onPositive and onNegative, and permission answers through onRequestPermissionsResult, which
 * chains the record-audio, phone-state and overlay prompts before fetching room data.
 * registrationPending and overlayPromptShown keep the overlay prompt from appearing during
 * registration or more than once.
 */
package jp.co.ixtevan.josmartphone;

import android.Manifest;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.dialog.ChoiceDialogController;
import app.dialog.ErrorDialog;
import app.dialog.MenuDialogTask;
import app.dialog.MessageDialog;
import app.dialog.MicCheckClickListener;
import app.dialog.SettingClickListener;
import app.dialog.SpinnerDialogFragment;
import app.dialog.TypefaceCache;
import app.dialog.VersionErrorActivity;
import app.dialog.VideoListClickListener;
import app.prefs.AppPrefs;
import app.push.PushController;
import app.push.PushTokenUploader;
import app.settings.CloudReporter;
import app.util.LocaleHelper;
import app.util.VersionComparison;

import java.util.HashMap;
import java.util.Locale;

import jp.co.ixtevan.aiacclibdef.AiaccLibSignalingPrm;
import jp.co.ixtevan.aiacclibjni.CallManager;
import jp.co.ixtevan.aiacclibjni.RelayManager;
import jp.co.ixtevan.aiacclibjni.RoomDataManager;

public class MenuActivity extends VersionErrorActivity implements MessageDialog.ClickListener, RoomDataManager.Callback, ErrorDialog.ErrorDialogCallback {
	
	/**
	 * Returns true when RECORD_AUDIO is already granted. Otherwise it sets "RequestRoomData" to
	 * false on the activity's intent so onResume skips the fetch, shows a mic-disabled dialog
	 * tagged with logTag, and returns false. For example, the tag "MIC_INIT" makes the dialog's OK
	 * request the permission with REQ_RECORD_PERMISSION_FOR_MIC_INIT.
	 */
	public static boolean checkMicPermission(MenuActivity activity, String logTag) {
		boolean ok = true;

		// check Microphone permission
		if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
			activity.getIntent().putExtra("RequestRoomData", false);

			MessageDialog.Params params = new MessageDialog.Params();
			params.title = activity.getString(R.string.title_mic_disabled);
			params.message = activity.getString(R.string.msg_mic_disabled_android);
			params.okText = activity.getString(R.string.btn_ok);
			params.layoutMode = ChoiceDialogController.DialogType.NORMAL;
			params.callback = activity;
			MessageDialog.newInstance(params).show(activity.getSupportFragmentManager(), logTag);

			ok = false;
		}

		return ok;
	}

	/**
	 * Dismisses the spinner, then shows the unregistered dialog only if no fragment tagged
	 * "UNREGISTERTED_ERROR" is attached. The error text is built from the codes, so result 80002
	 * with status 410 gives "0401-80002(410)". It goes only to CloudReporter and is not shown. OK
	 * reaches onPositive as command 3, which opens EulaConfActivity.
	 */
	public static void showUnregisteredError(MenuActivity activity, int resultCode, int statusCode) {
		activity.requestHelper.dismissWhenReady(activity.getSupportFragmentManager());

		if (activity.getSupportFragmentManager().findFragmentByTag("UNREGISTERTED_ERROR") == null) {
			MessageDialog.Params params = new MessageDialog.Params();
			params.title = activity.getString(R.string.title_unregistered);
			params.message = activity.getString(R.string.msg_unregisterd);
			String errorText = new StringBuilder("0401-").append(String.valueOf(resultCode)).append("(")
					.append(String.valueOf(statusCode)).append(")").toString();
			params.okText = activity.getString(R.string.btn_ok);
			params.callback = activity;
			params.layoutMode = ChoiceDialogController.DialogType.ERROR;
			MessageDialog.newInstance(params).show(activity.getSupportFragmentManager(), "UNREGISTERTED_ERROR");

			// For debug report use
			CloudReporter.reportException(new Exception(errorText));
		}
	}

	/**
	 * Request codes passed to requestPermissions and matched in onRequestPermissionsResult, so the
	 * three values must stay distinct.
	 */
	private static final int REQ_READ_PHONE_STATE_PERMISSION = 3;

	// internal use
	private static final int REQ_RECORD_PERMISSION_FOR_MIC_CHECK = 1;
	private static final int REQ_RECORD_PERMISSION_FOR_MIC_INIT = 2;

	/**
	 * Spinner shown by requestRoomData; dismissed when didSetRoomData gets result 80002 or by
	 * showUnregisteredError.
	 */
	public SpinnerDialogFragment requestHelper = new SpinnerDialogFragment();
	public RoomDataManager roomDataManager = new RoomDataManager();

	/**
	 * Receives the "ACTION_ON_ACTIVITY_CREATE" local broadcast sent by
	 * MyApplication.ActivityTracker. It is set to null once it has unregistered itself, so
	 * onDestroy does not unregister it twice.
	 */
	public BroadcastReceiver actionReceiver;

	public final String logTag;
	/**
	 * True from the registration-complete dialog until room data is requested after the mic
	 * answer; while true, onResume holds back the overlay prompt.
	 */
	public boolean registrationPending;
	/**
	 * Set by showOverlayPrompt before it decides whether to show the dialog, so later calls return
	 * at once; only the dialog's OK or Cancel clears it.
	 */
	public boolean overlayPromptShown;

	public MenuActivity() {
		logTag = MenuActivity.class.getSimpleName();
		registrationPending = false;
		overlayPromptShown = false;

		actionReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action != null) {
					switch (action) {
						case "ACTION_ON_ACTIVITY_CREATE":
							String activityName = intent.getStringExtra("EXTRA_NEW_ACTIVITY_NAME");
							// When another activity is created after this one, the arrival flag is
							// dropped so that the next onResume fetches room data again, because a
							// missing extra reads as true. The receiver then unregisters itself. A
							// broadcast naming MenuActivity leaves both untouched.
							if (!activityName.equals(MenuActivity.class.getSimpleName())) {
								// reset arrival flag
								getIntent().removeExtra("RequestRoomData");

								// unregister receiver
								LocalBroadcastManager.getInstance(MyApplication.instance.getApplicationContext()).unregisterReceiver(actionReceiver);
								actionReceiver = null;
							}
							break;
					}
				}
			}
		};
	}

	@Override
	public void attachBaseContext(Context newBase) {
		// Wraps the base context with the saved locale before the activity's resources are
		// resolved.
		super.attachBaseContext(LocaleHelper.wrapWithSavedLocale(newBase));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// orientation
		if (MyApplication.isTablet) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
		}

        // check push notification
        if (getIntent().getBooleanExtra("CheckNotification", false)) {

            PushController pushController = PushController.getInstance();
            // If the app was started with "CheckNotification", it scans this app's notifications
            // still in the status bar. With no stored client_id, each is cancelled using its
            // "NOTFYTIME" payload value as the id. Otherwise the first one whose notify id is "1"
            // is queued in pendingNotices, the in-home judgement is requested, and the loop stops.
            if (pushController.isSetupDone()) {
                    // hand over a notification still shown in the status bar
                    NotificationManager notificationManager = (NotificationManager) pushController.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
                    for (StatusBarNotification active : notificationManager.getActiveNotifications()) {
                        if (active.getPackageName().equals(pushController.appContext.getPackageName())) {
                            HashMap<String, String> payload = (HashMap<String, String>) active.getNotification().extras.getSerializable("notifyPayload");

                            // check if registration is done
                            if (((String) AppPrefs.instance.getPref("client_id", "")).isEmpty()) {
                                Integer.parseInt(payload.get("NOTFYTIME"));
                                notificationManager.cancel(Integer.parseInt(payload.get("NOTFYTIME")));
                            } else {
                                if (payload != null) {
                                    // check notification
                                    String msgNotId =  pushController.getNotifyId(payload);
                                    if ("1".equals(msgNotId)) {
                                        pushController.pendingNotices.add(payload);
                                        pushController.requestInHomeJudge();
                                        break;
                                    }
                                }
                            }
                        }
                    }
            }
        }

		// apply the language chosen in the settings
		Configuration config = getResources().getConfiguration();
		// The language preference defaults to "en". Both the default locale and the resource
		// configuration are updated so that strings loaded below use it.
		Locale locale = new Locale(AppPrefs.instance.getPref("language", "en").toString());
		Locale.setDefault(locale);
		config.setLocale(locale);
		getResources().updateConfiguration(config, null);

		setContentView(R.layout.activity_menu);

		ActionBar actionBar = getSupportActionBar();
		String titleText = getString(R.string.title_menu);
		// Enable the Up button
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		LayoutInflater li = LayoutInflater.from(this);
		// Custom title view, using the cached typeface for the menu title.
		View customView = li.inflate(R.layout.actionbar, null);
		TextView textView = customView.findViewById(R.id.actionbar_title);
		Typeface typeface = TypefaceCache.InstanceHolder.INSTANCE.getTypeface(MenuActivity.this, "APN_RodinLatin-M.ttf");
		textView.setTypeface(typeface);
		textView.setText(titleText);
		actionBar.setCustomView(customView);

		View buttonMonitor = findViewById(R.id.monitorButton);
		buttonMonitor.setOnClickListener(new MicCheckClickListener(this));
		View buttonVideoList = findViewById(R.id.videoListButton);
		buttonVideoList.setOnClickListener(new VideoListClickListener(this));
		View buttonSetting = findViewById(R.id.settingButton);
		buttonSetting.setOnClickListener(new SettingClickListener(this));

		Intent intent = getIntent();

		// "mic_perm" marks arrival straight after registration. The registration-complete dialog
		// is shown, and registrationPending holds back the overlay prompt until
		// DialogResultCallback continues. The extra is removed so the dialog is shown once.
		if (intent.getBooleanExtra("mic_perm", false)) {
			registrationPending = true;
			intent.removeExtra("mic_perm");

			MessageDialog.Params params = new MessageDialog.Params();
			params.title = getString(R.string.title_registration_completed);
			params.okText = getString(R.string.btn_ok);
			params.callback = this;
			params.layoutMode = ChoiceDialogController.DialogType.NORMAL;

			MessageDialog.newInstance(params).showDialog(getSupportFragmentManager(), "REGISTER_COMPLETE", new DialogResultCallback(),
					MessageDialog.Priority.NORMAL);
		}

		// handler for MenuActivity create again by Setting
		SettingActivity.finishHandler = new Handler(Looper.myLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Any message first clears the static handler, then finishes this activity and
				// starts a fresh MenuActivity so the screen is rebuilt.
				SettingActivity.finishHandler = null;
				finish();

				Intent menuIntent = new Intent(MenuActivity.this, MenuActivity.class);
				startActivity(menuIntent);
			}
		};

		// check activityName between Activities
		if (!intent.getBooleanExtra("RequestRoomData", true)) {
			// The receiver is registered only when the flag is explicitly false, so the flag can
			// be reset once the user moves to another activity.
			IntentFilter filter = new IntentFilter();
			filter.addAction("ACTION_ON_ACTIVITY_CREATE");
			LocalBroadcastManager.getInstance(MyApplication.instance.getApplicationContext()).registerReceiver(actionReceiver, filter);
		}

		// A version difference passed in the intent is shown once; removing the extra keeps
		// onResume from showing it again.
		if (intent.hasExtra("DIFFERENCE")) {
			VersionComparison difference = (VersionComparison) intent.getSerializableExtra("DIFFERENCE");
			intent.removeExtra("DIFFERENCE");
			showVersionError(difference);
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Here a missing extra means no fetch (default false), unlike onResume, where a missing
		// extra means fetch.
		if (intent.getBooleanExtra("RequestRoomData", false)) {
			requestRoomData();
			intent.removeExtra("RequestRoomData");
		}

		// A non-empty "UnRegistErrCode" shows the unregistered dialog; the code itself is only
		// removed, not displayed.
		String errCode = intent.getStringExtra("UnRegistErrCode");
		if (errCode != null && !errCode.isEmpty()) {
			intent.removeExtra("UnRegistErrCode");

			MessageDialog.Params params = new MessageDialog.Params();
			params.title = getString(R.string.title_unregistered);
			params.message = getString(R.string.msg_unregisterd);
			params.okText = getString(R.string.btn_ok);
			params.callback = this;
			params.layoutMode = ChoiceDialogController.DialogType.ERROR;
			MessageDialog.newInstance(params).show(getSupportFragmentManager(), "UNREGISTERTED_ERROR");
		}

		if (intent.hasExtra("DIFFERENCE")) {
			VersionComparison difference = (VersionComparison) intent.getSerializableExtra("DIFFERENCE");
			intent.removeExtra("DIFFERENCE");
			showVersionError(difference);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Fetches when the state is FOREGROUND and the flag is missing or true. A false flag is
		// removed instead, so the next resume fetches. When the app comes back from the background
		// with this as the only started activity, the state is RETURND_TO_FOREGROUND and nothing
		// is fetched.
		if (MyApplication.lifecycleState.equals(MyApplication.LifecycleState.FOREGROUND)
				&& getIntent().getBooleanExtra("RequestRoomData", true)) {
			requestRoomData();
		} else if (!getIntent().getBooleanExtra("RequestRoomData", true)) {
			getIntent().removeExtra("RequestRoomData");
		}

		// check version difference
		if (getIntent().hasExtra("DIFFERENCE")) {
			VersionComparison difference = (VersionComparison) getIntent().getSerializableExtra("DIFFERENCE");
			getIntent().removeExtra("DIFFERENCE");
			showVersionError(difference);
		}

		if (!registrationPending) {
			showOverlayPrompt();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.actionbar_icon, menu);
		MenuItem item = menu.findItem(R.id.faq);
		// The FAQ item gets an ImageButton action view, which takes its clicks itself. A click
		// opens the manual with "flagFAQ" and finishes the menu.
		ImageButton ibtn = new ImageButton(this);
		ibtn.setImageResource(R.drawable.app_menu_actionbar_faq);
		ibtn.setBackground(null);
		item.setActionView(ibtn);
		item.getActionView().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(MenuActivity.this, InstructionManualActivity.class);
						intent.putExtra("flagFAQ", true);
						startActivity(intent);
						finish();
					}
				}
		);
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The receiver may already be null if it unregistered itself on another activity's
		// creation.
		if (actionReceiver != null) {
			LocalBroadcastManager.getInstance(MyApplication.instance.getApplicationContext()).unregisterReceiver(actionReceiver);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Alert dialog to Quit App
			MessageDialog.Params params = new MessageDialog.Params();
			params.title = getString(R.string.title_quit_app);
			params.message = getString(R.string.msg_quit_app);
			params.okText = getString(R.string.btn_ok);
			params.layoutMode = ChoiceDialogController.DialogType.NORMAL;
			params.callback = this;
			MessageDialog.newInstance(params).show(getSupportFragmentManager(), "QUIT_APP");
			// Returning false after showing the dialog keeps BACK from closing the menu. The
			// dialog's OK closes the app in onPositive.
			return false; // disable BACK
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void didSetRoomData(final int resultCode, final int statusCode) {
		// The callback is posted to the UI thread before any dialog work. Result 80002 dismisses
		// the spinner and uploads the push token once if "push_init" is set. It then maps the
		// status: 200 does nothing, 451 shows EULA failed, 410 shows unregistered, and any other
		// status shows a communication error. Result 80001 stops further callbacks and reacts only
		// to 410. Other results are ignored.
		runOnUiThread(
				new Runnable() {
					@Override
					public void run() {
						switch (resultCode) {
							case 80002:
								requestHelper.dismissWhenReady(getSupportFragmentManager());

								Intent intent = getIntent();
								if (intent.getBooleanExtra("push_init", false)) {
									intent.removeExtra("push_init");
									PushTokenUploader.uploadToken(MenuActivity.this, true);
								}

								switch (statusCode) {
									case 200: // OK
										break;
									case 451:
										ErrorDialog.ErrorParams errorParams = new ErrorDialog.ErrorParams();
										errorParams.title = getString(R.string.title_eula_failed);
										errorParams.message = "";
										// The code text is the result code, such as "80002", and
										// is passed with prefix "0401" and the status to
										// ErrorDialog.
										String errCode = (resultCode != 0) ? String.valueOf(resultCode) : "00000";
										errorParams.positiveButton = getString(R.string.btn_ok);
										errorParams.type = ChoiceDialogController.DialogType.ERROR;
										ErrorDialog.newInstance(errorParams, "0401", errCode, statusCode, MenuActivity.this).show(getSupportFragmentManager(), "EULA_FAILED");
										break;
									case 410:
										showUnregisteredError(MenuActivity.this, resultCode, statusCode);
										break;
									default:
										String errorCode = (resultCode != 0)
												? String.valueOf(resultCode) : "00000";
										ErrorDialog.ErrorParams errorParams1 = new ErrorDialog.ErrorParams();
										errorParams1.title = getString(R.string.title_communication_error);
										errorParams1.message = "";
										errorParams1.positiveButton = getString(R.string.btn_ok);
										errorParams1.type = ChoiceDialogController.DialogType.ERROR;
										ErrorDialog.newInstance(errorParams1, "0401", errorCode, statusCode, MenuActivity.this).show(getSupportFragmentManager(), "COMM_ERROR");
										break;
								}
								break;

							case 80001:
								roomDataManager.isReported();
								// Clearing the callback stops further results reaching this
								// activity until requestRoomData sets it again.
								roomDataManager.setCallback(null);

								switch (statusCode) {
									case 410:
										showUnregisteredError(MenuActivity.this, resultCode, statusCode);
										break;
									default:
										break;
								}
								break;
						}
					}
				}
		);
	}

	@Override
	public void onNegative(String tag) {
		// Cancel on the overlay dialog clears the flag, so a later resume may show it again.
		if ("START_ACTIVITY_IN_BACK_GROUND_CHECK".equals(tag)) {
			overlayPromptShown = false;
		}
	}

	@Override
	public void onPositive(String tag) {
		// Tags map to commands: MIC_CHECK 0, MIC_INIT 1, CHANGE_MAIN_UNIT 2, UNREGISTERTED_ERROR
		// 3, QUIT_APP 4. Unknown tags, and command 2, do nothing.
		int command = -1;
		if ("UNREGISTERTED_ERROR".equals(tag))
			command = 3;
		else if ("CHANGE_MAIN_UNIT".equals(tag))
			command = 2;
		else if ("MIC_INIT".equals(tag))
			command = 1;
		else if ("MIC_CHECK".equals(tag))
			command = 0;
		else if ("QUIT_APP".equals(tag))
			command = 4;
		else if ("START_ACTIVITY_IN_BACK_GROUND_CHECK".equals(tag)) {
			// OK on the overlay dialog opens the system overlay-permission settings for this
			// package.
			Intent startActIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));

			startActivityForResult(startActIntent, 2);

			overlayPromptShown = false;
		}

		switch (command) {
			case 0:
			case 1:
				// The request code records whether the grant should start the call screen
				// (MIC_CHECK) or continue setup (MIC_INIT).
				int reqCode = (tag.equals("MIC_CHECK")) ? REQ_RECORD_PERMISSION_FOR_MIC_CHECK : REQ_RECORD_PERMISSION_FOR_MIC_INIT;
				if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
					ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, reqCode);
				} else {
					ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, reqCode);
				}
				break;
			case 3:
				// going to eula page
				startActivity(new Intent(getApplicationContext(), EulaConfActivity.class));
				finish();
				break;
			case 4:
				// Closes every activity in this task that shares this activity's affinity, which
				// quits the app from the menu.
				finishAffinity();
				break;
		}
	}

	@Override
	public void onPositiveClicked(String id) {
		// not implemented
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a result code of 2 is handled. It carries a VersionComparison under "DIFFERENCE",
		// which is shown as a version error; requestCode is not checked.
		if (resultCode == 2) {
			VersionComparison difference = (VersionComparison) data.getSerializableExtra("DIFFERENCE");
			showVersionError(difference);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			// For the mic check, a grant starts the call screen and a denial does nothing.
			case REQ_RECORD_PERMISSION_FOR_MIC_CHECK:
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// permission is granted.
					startCallScreen();
				}
				break;
			case REQ_RECORD_PERMISSION_FOR_MIC_INIT:
                // Setup continues whether or not the mic was granted. If READ_PHONE_STATE is
                // missing, the flag stays false and phone state is requested, and that answer
                // continues below. Otherwise setup finishes here.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    getIntent().putExtra("RequestRoomData", false);
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, REQ_READ_PHONE_STATE_PERMISSION);
                }else
                {
                    showOverlayPrompt();
                    getIntent().removeExtra("RequestRoomData");
                    requestRoomData();
                    registrationPending = false;
                }
				break;
			case REQ_READ_PHONE_STATE_PERMISSION:{
                // Whether phone state was granted or denied, setup finishes: overlay prompt, flag
                // removal, room-data fetch, and registrationPending cleared.
                showOverlayPrompt();
                getIntent().removeExtra("RequestRoomData");
				requestRoomData();
				registrationPending = false;
			}
			break;
		}
	}

	/**
	 * Returns early, in this order: already handled, Android below Q, or overlay permission
	 * already granted. The flag is set before the preference check, so with
	 * "START_ACTIVITY_IN_BACK_GROUND_CHECK" stored as false no dialog appears and later calls
	 * return at once.
	 */
	public final void showOverlayPrompt() {
		if (overlayPromptShown) {
			return;
		}

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
			return;
		}

		boolean isAllow = Settings.canDrawOverlays(this);
		if (isAllow) {
			return;
		}

		overlayPromptShown = true;

		boolean canShow = (Boolean) AppPrefs.instance.getPref("START_ACTIVITY_IN_BACK_GROUND_CHECK", Boolean.TRUE);
		if (canShow) {
			MessageDialog.Params params = new MessageDialog.Params();
			params.title = getString(R.string.title_overlay_confirm);
			params.message = getString(R.string.msg_overlay_confirm);
			params.checkBoxText = getString(R.string.checkbox_not_show_again);
			params.okText = getString(R.string.btn_ok);
			params.cancelText = getString(R.string.btn_cancel);
			params.layoutMode = ChoiceDialogController.DialogType.NORMAL;
			params.callback = this;

			MessageDialog.newInstance(params).show(getSupportFragmentManager(), "START_ACTIVITY_IN_BACK_GROUND_CHECK");
		}
	}

	/**
	 * start call screen with monitor
	 */
	public final void startCallScreen() {
		// set parameter for Activity
		CallManager.getInstance().status = RelayManager.Status.MONITOR;

		// Intent to start CallActivity
		Context context = getApplicationContext();
		// Launches CallActivity in monitor mode. The status is set on the shared CallManager
		// first, default signaling parameters and "MID" 30001 are passed, and the result returns
		// with request code 0.
		Intent intent = new Intent(context, CallActivity.class);
		AiaccLibSignalingPrm signalingPrm = new AiaccLibSignalingPrm();
		intent.putExtra("SIGNALING_PRM", signalingPrm);
		intent.putExtra("MID", 30001);
		startActivityForResult(intent, 0);
	}

	public void requestRoomData() {
		// The same 20000 value is given to the task and the spinner. The callback is set before
		// requestAplStatus so that the answer reaches didSetRoomData.
		MenuDialogTask task = new MenuDialogTask(MenuActivity.this, 20000);
		requestHelper.showSpinner(getSupportFragmentManager(), task, 20000);
		roomDataManager.setCallback(this);
		roomDataManager.requestAplStatus();
	}

	/**
	 * Result of the REGISTER_COMPLETE dialog: once confirmed with the mic allowed, the menu goes on
	 * as after the permission answers.
	 */
	public class DialogResultCallback implements MessageDialog.ResultCallback {
		@Override
		public void onResult(boolean confirmed, int selectedIndex) {
			// Cancel or a missing mic permission leaves registrationPending true.
			// checkMicPermission then shows the "MIC_INIT" dialog, whose OK requests the
			// permission and continues in onRequestPermissionsResult.
			if (confirmed && checkMicPermission(MenuActivity.this, "MIC_INIT")) {
				showOverlayPrompt();
				requestRoomData();
				registrationPending = false;
			}
		}
	}

}
