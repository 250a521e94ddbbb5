/*
 * Turns incoming push payloads into call screens or status-bar notifications. onPushReceived
 * flattens the JSON into a string map and looks up its MID in notifyTable. It drops repeats by CID
 * or SID history, pushes the map onto pendingNotices and asks the intercom client for an in-home
 * judgement. The judgement broadcast reaches inHomeReceiver, which calls processStack to pop and
 * handle each queued notice: call pushes go to CallManager and CallActivity, all others to
 * showNotification. requestInHomeJudge must register the receiver before each judgement, while
 * MIDs 28001 and 22001 act on notifications already posted instead of queuing.
 */
package app.push;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;

import androidx.core.app.NotificationManagerCompat;

import app.util.AppUtils;

import app.net.IntercomClient;

import app.prefs.AppPrefs;

import app.settings.CloudReporter;

import app.settings.SettingsTable;

import app.util.RingtoneIds;

import app.util.VersionComparison;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.ixtevan.aiacclibdef.AiaccLibSignalingPrm;
import jp.co.ixtevan.aiacclibjni.CallManager;
import jp.co.ixtevan.aiacclibjni.RelayManager;
import jp.co.ixtevan.josmartphone.CallActivity;
import jp.co.ixtevan.josmartphone.MenuActivity;
import jp.co.ixtevan.josmartphone.MyApplication;
import jp.co.ixtevan.josmartphone.PlaybackActivity;
import jp.co.ixtevan.josmartphone.R;
import jp.co.ixtevan.util.NotificationService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shared instance is obtained through getInstance, and its fields keep the pending stack and
 * the wake lock between calls. A second instance would register inHomeReceiver a second time for
 * locale changes.
 */
public class PushController implements PlaybackActivity.ResultCallback {
	public final String tag = PushController.class.getSimpleName();

	/**
	 * Static so that the vibrate call that stops vibration reaches the Vibrator stored by the call
	 * that started it.
	 */
	public static Vibrator vibrator; // バイブ制御用
	/**
	 * Timings in milliseconds: start at once, vibrate 500, pause 500. With repeat index 0 in
	 * vibrate this loops as one-second on/off cycles until cancelled.
	 */
	public static final long[] vibrationPattern = {
			0, 500, 500
	}; // バイブ時間指定

	public static PushController instance = null;
	public Context appContext;
	/**
	 * showNotification clears this right after acquiring, so the lock is released only by its
	 * timeout.
	 */
	public PowerManager.WakeLock wakeLock = null;
	public String wakeLockTag = "push_wake";

	/**
	 * Read only in processStack. Value 2 makes a foreground call hand its notification id to
	 * CallManager instead of cancelling it at once.
	 */
	public int mode = 0; // プッシュ処理のモード

	/**
	 * Held only while the retry Timer is scheduled for a notification that arrives during a phone
	 * call.
	 */
	public final Object lock = new Object();
	/**
	 * Payloads waiting for an in-home judgement. They are popped last-in first-out, so when
	 * several wait the newest is handled first.
	 */
	public Stack<HashMap<String, String>> pendingNotices = new Stack<>();
	/**
	 * Call intent parked for PlaybackActivity when a call arrives while that screen is on top.
	 */
	public Intent playbackIntent;
	public int notificationCount;

	/**
	 * Maps each MID to its notification settings. notify_title, notify_body and notify_body_out
	 * are string resource names; an empty or absent one makes showNotification use the payload's
	 * own text. notify_kind picks the buildIntent branch. notify_id routes onPushReceived (1 for
	 * call, 2 for info and return_home, 3 for alert) and is the notification id for 2 and 3. Only
	 * the outer map is unmodifiable. getNotifyParams returns the inner maps as they are, so
	 * callers must not change them.
	 */
	public static final Map<Integer, HashMap<String, String>> notifyTable =
			Collections.unmodifiableMap(new HashMap<Integer, HashMap<String, String>>() {
				{
					put(23001, new HashMap<String, String>() {
						{
							put("notify_title", "item_called");
							put("notify_body", "title_door_call_waiting");
							put("notify_kind", "call");
							put("notify_id", "1");
						}
					});
					put(20031, new HashMap<String, String>() {
						{
							put("notify_title", "title_notice_out_battery");
							put("notify_body", "label_out_batery");
							put("notify_kind", "info");
							put("notify_id", "2");
							put("notify_image", "image_outofbattery");
						}
					});
					put(20032, new HashMap<String, String>() {
						{
							put("notify_title", "title_notice_overcurrent");
							put("notify_body", "label_overcurrent");
							put("notify_kind", "info");
							put("notify_id", "2");
							put("notify_image", "image_overcurrent");
						}
					});
					put(20033, new HashMap<String, String>() {
						{
							put("notify_title", "title_notice_manager");
							// The body is empty, so showNotification falls back to TXT1/TXT2 or
							// DSP1/DSP2 from the payload.
							put("notify_body", "");
							put("notify_kind", "info");
							put("notify_id", "2");
						}
					});
					put(20034, new HashMap<String, String>() {
						{
							put("notify_title", "title_notice_delivery");
							put("notify_body", "label_delivery");
							put("notify_kind", "info");
							put("notify_id", "2");
							put("notify_image", "image_delivery");
						}
					});
					put(20035, new HashMap<String, String>() {
						{
							// Title and body are both empty, so both come from the payload.
							// onPushReceived also lets this MID through when it has no SID.
							put("notify_title", "");
							put("notify_body", "");
							put("notify_kind", "info");
							put("notify_id", "2");
						}
					});
					put(20036, new HashMap<String, String>() {
						{
							put("notify_title", "title_notice_home");
							put("notify_body", "label_home");
							put("notify_kind", "return_home");
							put("notify_id", "2");
							put("notify_image", "image_homenotice");
						}
					});
					put(20037, new HashMap<String, String>() {
						{
							put("notify_title", "title_notice_charge_start");
							put("notify_body", "label_charge_start");
							put("notify_kind", "info");
							put("notify_id", "2");
							put("notify_image", "image_evstart");
						}
					});
					put(20038, new HashMap<String, String>() {
						{
							put("notify_title", "title_notice_charge_end");
							put("notify_body", "label_charge_end");
							put("notify_kind", "info");
							put("notify_id", "2");
							put("notify_image", "image_evend");

						}
					});
					put(20039, new HashMap<String, String>() {
						{
							put("notify_title", "");
							put("notify_body", "");
							put("notify_kind", "info");
							put("notify_id", "2");
						}
					});
					put(20001, new HashMap<String, String>() {
						{
							put("notify_title", "title_alarm");
							put("notify_body", "label_fire_detector");
							// Shown instead of notify_body when the judgement says the user is out
							// of home.
							put("notify_body_out", "label_fire_detector_out");
							put("notify_kind", "alert");
							put("notify_id", "3");
							put("notify_image", "image_fire");
						}
					});
					put(20002, new HashMap<String, String>() {
						{
							put("notify_title", "title_alarm");
							put("notify_body", "label_fire");
							put("notify_body_out", "label_fire_out");
							put("notify_kind", "alert");
							put("notify_id", "3");
							put("notify_image", "image_fire");
						}
					});
					put(20003, new HashMap<String, String>() {
						{
							put("notify_title", "title_alarm");
							put("notify_body", "label_fire_neighborhood");
							put("notify_body_out", "label_fire_neighborhood_out");
							put("notify_kind", "alert");
							put("notify_id", "3");
							put("notify_image", "image_fire");
						}
					});
					put(20004, new HashMap<String, String>() {
						{
							put("notify_title", "title_alarm");
							put("notify_body", "label_fire_hazard");
							put("notify_body_out", "label_fire_hazard_out");
							put("notify_kind", "alert");
							put("notify_id", "3");
							put("notify_image", "image_gasdisturb");
						}
					});
					put(20005, new HashMap<String, String>() {
						{
							put("notify_title", "title_alarm");
							put("notify_body", "label_gas_leak");
							put("notify_kind", "alert");
							put("notify_id", "3");
							put("notify_image", "image_gas");
						}
					});
					put(20006, new HashMap<String, String>() {
						{
							put("notify_title", "title_alarm");
							put("notify_body", "label_ventilation");
							put("notify_body_out", "label_ventilation_out");
							put("notify_kind", "alert");
							put("notify_id", "3");
							put("notify_image", "image_ventilation");
						}
					});
					put(20007, new HashMap<String, String>() {
						{
							put("notify_title", "title_alarm");
							put("notify_body", "label_gas_hazard");
							put("notify_body_out", "label_gas_hazard_out");
							put("notify_kind", "alert");
							put("notify_id", "3");
							put("notify_image", "image_gasdisturb");
						}
					});
					put(20008, new HashMap<String, String>() {
						{
							put("notify_title", "title_alarm");
							put("notify_body", "label_water_leak");
							put("notify_kind", "alert");
							put("notify_id", "3");
							put("notify_image", "image_waterleak");
						}
					});
					put(20009, new HashMap<String, String>() {
						{
							put("notify_title", "title_alarm");
							put("notify_body", "label_security");
							put("notify_kind", "alert");
							put("notify_id", "3");
							put("notify_image", "image_crimeprevention");
						}
					});
					put(20010, new HashMap<String, String>() {
						{
							put("notify_title", "title_alarm");
							put("notify_body", "label_emergency_call");
							put("notify_kind", "alert");
							put("notify_id", "3");
							put("notify_image", "image_emergency");
						}
					});
					put(20011, new HashMap<String, String>() {
						{
							put("notify_title", "title_alarm");
							put("notify_body", "label_accident");
							put("notify_kind", "alert");
							put("notify_id", "3");
							put("notify_image", "image_general");
						}
					});
					put(20012, new HashMap<String, String>() {
						{
							put("notify_title", "title_alarm");
							put("notify_body", "label_toilet_call");
							put("notify_body_out", "label_toilet_call_out");
							put("notify_kind", "alert");
							put("notify_id", "3");
							put("notify_image", "image_toilet");
						}
					});
					put(20013, new HashMap<String, String>() {
						{
							put("notify_title", "title_alarm");
							put("notify_body", "label_bath_call");
							put("notify_body_out", "label_bath_call_out");
							put("notify_kind", "alert");
							put("notify_id", "3");
							put("notify_image", "image_bath");
						}
					});
					put(20014, new HashMap<String, String>() {
						{
							put("notify_title", "title_alarm");
							put("notify_body", "label_room_call");
							put("notify_body_out", "label_room_call_out");
							put("notify_kind", "alert");
							put("notify_id", "3");
							put("notify_image", "image_general");
						}
					});
					put(20015, new HashMap<String, String>() {
						{
							put("notify_title", "title_alarm");
							put("notify_body", "label_general_call");
							put("notify_kind", "alert");
							put("notify_id", "3");
							put("notify_image", "image_general");
						}
					});
					put(20016, new HashMap<String, String>() {
						{
							put("notify_title", "title_alarm");
							put("notify_body", "label_wireless_call");
							put("notify_kind", "alert");
							put("notify_id", "3");
							put("notify_image", "image_wireless");
						}
					});
					put(20017, new HashMap<String, String>() {
						{
							put("notify_title", "title_alarm");
							put("notify_body", "label_urgency_call");
							put("notify_kind", "alert");
							put("notify_id", "3");
							put("notify_image", "image_general");
						}
					});
					put(20018, new HashMap<String, String>() {
						{
							put("notify_title", "title_alarm");
							put("notify_body", "label_emergency_call");
							put("notify_kind", "alert");
							put("notify_id", "3");
							put("notify_image", "image_firstaid");
						}
					});
					put(28001, new HashMap<String, String>() {
						{
							// Carries no texts. onPushReceived handles 28001 and 22001 before
							// routing, and uses them to cancel or re-show alarm notifications.
							put("notify_kind", "alert_can");
							put("notify_id", "3");
						}
					});
					put(22001, new HashMap<String, String>() {
						{
							put("notify_kind", "alert_stop");
							put("notify_id", "3");
						}
					});
				}
			});

	/**
	 * Creates the controller lazily on first use. MyApplication.instance must already be set,
	 * because the constructor reads it.
	 */
	public static PushController getInstance() {
		if (instance == null) {
			instance = new PushController();
		}
		return instance;
	}

	/**
	 * Builds the channel before any notification can be posted. It registers inHomeReceiver with
	 * the app context for locale changes, so the channel name follows the language.
	 */
	public PushController() {
		appContext = MyApplication.instance;
		createChannel();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
		appContext.registerReceiver(inHomeReceiver, intentFilter);
	}

	/**
	 * 居室内外判定結果とロケール変更の受信
	 */

	public BroadcastReceiver inHomeReceiver = new BroadcastReceiver() {
		// One receiver serves two sources: the local judgement broadcast enabled by
		// requestInHomeJudge and the system locale broadcast registered in the constructor.
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action != null) {
				if (action.equals("ACTION_INHOME_JUDGE")) {
					// A missing INHOME extra defaults to 0 and counts as out of home.
					int inHome = intent.getIntExtra("INHOME", 0);

					// Posts to the looper of the delivering thread. The stack is therefore
					// processed after this onReceive returns and after the receiver is
					// unregistered below.
					new Handler().post(new Runnable() {
						@Override
						public void run() {
							boolean isInHome = inHome == 1;
							IntercomClient intercom = IntercomClient.getInstance();
							// homeState is overwritten only while a request is outstanding. A
							// judgement arriving in any other state leaves it unchanged but still
							// drains the stack.
							if (intercom.homeState == IntercomClient.HomeState.nowRequest) {
								if (isInHome) {
									intercom.homeState = IntercomClient.HomeState.homeIn;
								} else {
									intercom.homeState = IntercomClient.HomeState.homeOut;
								}
							}
							applyInHome(PushController.this, isInHome);
						}
					});
					// Unregistered after every result, so each judgement drains the stack once.
					// requestInHomeJudge registers the receiver again for the next push.
					androidx.localbroadcastmanager.content.LocalBroadcastManager broadcastManager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(appContext);
					broadcastManager.unregisterReceiver(inHomeReceiver);
				} else if (Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())) {
					// Creating a channel again with an existing id updates its visible name to the
					// new locale's string. The user's other channel settings stay as they are.
					createChannel();
				}
			}
		}
	};

	/**
	 * Does nothing below API 26, where sound and vibration are set per notification instead. On
	 * API 26+ the channel's importance, sound and vibration override those set on each
	 * Notification.Builder.
	 */
	public final void createChannel() {
		// Create the NotificationChannel, but only on API 26+ because
		// the NotificationChannel class is new and not in the support library
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String channelId = appContext.getString(R.string.notice_incoming_channel_id);
			String channelName = appContext.getString(R.string.label_notice_incoming);

			NotificationManager notificationManager = appContext.getSystemService(NotificationManager.class);
			NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
			notificationChannel.setVibrationPattern(vibrationPattern);
			notificationChannel.enableVibration(true);
			if (null != notificationManager) {
				notificationManager.createNotificationChannel(notificationChannel);
			}
		}
	}

	/**
	 * Skips id 0; any other id is cancelled whether or not it is currently showing.
	 */
	public void cancelNotification(int id) {
		if (id != 0) {
			android.app.NotificationManager notificationManager = (android.app.NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(id);
		}
	}

	/**
	 * Returns the MID's notify_id, or an empty string when the payload has no MID or the MID is
	 * not in notifyTable. A non-numeric MID throws NumberFormatException.
	 */
	public final String getNotifyId(Map<String, String> payload) {
		Map<String, String> map = getNotifyParams(payload);
		return (map.containsKey("notify_id")) ? map.get("notify_id") : "";
	}

	/**
	 * Returns an Intent only for kind "call". Every other kind, and an unknown MID, gives null,
	 * which processStack answers with a notification only.
	 */
	public final Intent buildIntent(boolean inhome, Map<String, String> payload, boolean play_sound) {
		Intent intent = null;
		Bundle extras = new Bundle();
		extras.putSerializable("notifyPayload", (HashMap<String, String>) payload);
		//
		Map<String, String> map = getNotifyParams(payload);
		String notify_kind = (map.containsKey("notify_kind")) ? map.get("notify_kind") : "";
		switch (notify_kind) {
			case "call":// 待ち受け
				// menuCreated decides the target: if the menu screen exists the call goes straight
				// to CallActivity, otherwise MenuActivity opens first.
				if (MyApplication.menuCreated) {
					intent = new Intent(appContext, CallActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					AiaccLibSignalingPrm prm = new AiaccLibSignalingPrm();
					prm.setkCliId(payload.get("CLIID"));
					prm.setkDSP1(payload.get("DSP1"));
					prm.setkDSP2(payload.get("DSP2"));
					// On this branch CKIND, TMKIND, TMID and MID must be numeric strings, or
					// Integer.parseInt throws.
					prm.setnCallKind(Integer.parseInt(payload.get("CKIND")));
					prm.setnTermKind(Integer.parseInt(payload.get("TMKIND")));
					prm.setnTermId(Integer.parseInt(payload.get("TMID")));
					prm.setVersion(payload.get("VER"));

					intent.putExtra("COR_CLIID", payload.get("CLIID"));
					intent.putExtra("CID", payload.get("CID"));
					intent.putExtra("SIGNALING_PRM", prm);
					intent.putExtra("MID", Integer.parseInt(payload.get("MID")));
				} else {
					intent = new Intent(appContext, MenuActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("RequestRoomData", false);
				}
				break;
			case "info":// 情報通知
				break;
			case "return_home":
				break;
			case "alert":// アラーム通知
				break;
		}
		return intent;
	}

	public final void requestInHomeJudge() {
		// レシーバー登録
		// 居室内外判定結果を受信後に、画面遷移を行う
		IntentFilter filter = new IntentFilter();
		// The receiver is registered before the request is sent, so a fast reply cannot arrive
		// unheard. Because inHomeReceiver unregisters itself after one result, every queued notice
		// must come through here to be processed.
		filter.addAction("ACTION_INHOME_JUDGE");
		androidx.localbroadcastmanager.content.LocalBroadcastManager broadcastManager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(appContext);
		broadcastManager.registerReceiver(inHomeReceiver, filter);
		// 居室内外判定のリクエスト実行
		IntercomClient.getInstance().sendInHomeJudge();
	}

	/**
	 * While this is false, processStack returns without popping and notices stay queued.
	 */
	public boolean isSetupDone() {
		return AppPrefs.instance.isSetupComplete();
	}

	/**
	 * Called by the PLAY_MSG choice dialog, which no screen opens; nothing in the app says what a
	 * command does, so none is sent.
	 */
	public void sendCommand(int command) {
	}

	public boolean canDrawOverlay() {
		// Below API 29 overlay permission counts as granted. From 29 the system setting decides
		// whether a background start of CallActivity is tried.
		boolean canDraw = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || Settings.canDrawOverlays(appContext);
		return canDraw;
	}

	/**
	 * Pops one notice, handles it, then recurses until the stack is empty. When the stack is empty
	 * or setup is incomplete it returns without popping, so notices wait for a later judgement.
	 */
	public final void processStack(boolean isInHome) {
		if (pendingNotices.empty()) {
			return;
		}
		if (!isSetupDone()) {
			return;
		}

		RelayManager relayManager = CallManager.getInstance(appContext);

		HashMap<String, String> payload = pendingNotices.pop();

		// Stored as "true" or "false" in the payload, which later travels in notification extras
		// and the content PendingIntent.
		payload.put("INHOME", String.valueOf(isInHome));

		Intent intent = buildIntent(isInHome, payload, false);

		boolean asapp = intent != null;
		// Live call path: notify_id 1 with a CID other than 9 and other than the CID the relay
		// manager holds as cancel-requested. CID 9 and cancelled calls take the else branch and
		// only notify.
		if (asapp) {
			// 居室内外により通知ビジュアルとアクティビティを調整
			if (getNotifyId(payload).equals("1") && !payload.get("CID").equals("9") && !payload.get("CID").equals(relayManager.getCallCancelReqCID())) {
				// 通話画面が未生成の場合は通知を表示
				if ((CallManager.getInstance().isFirstCreate() == true)) {
					// Posted only while the call screen has not been created yet. Once it exists,
					// the foreground branch below shows the call instead.
					showNotification(false, payload, true);
				}
				// CallManager is told on a new thread, and the foreground check further down runs
				// without waiting for it. If CKIND, TMID or TMKIND is missing, the thread ends
				// before CallManager is called.
				new Thread(new Runnable() {
					@Override
					public void run() {
						if (payload.get("CKIND") == null) {
							return;
						} else if (payload.get("TMID") == null) {
							return;
						} else if (payload.get("TMKIND") == null) {
							return;
						}
						CallManager.getInstance().callReceiveNotify(!CallManager.getInstance().isFirstCreate(), payload.get("CID"), Integer.parseInt(payload.get("CKIND")), payload.get("CLIID"), Integer.parseInt(payload.get("TMID")),
								Integer.parseInt(payload.get("TMKIND")));

						// スリープ中に待ち受け通知を受けたとき
						if (!MyApplication.isInForeground()) {
							// In the background, a call opens CallActivity over other apps only
							// with overlay permission and enabled notifications. Without overlay
							// permission it falls back to a status-bar notification.
							if (canDrawOverlay()) {
								if (NotificationManagerCompat.from(appContext).areNotificationsEnabled()) {
									Intent intent = new Intent(appContext, CallActivity.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									// CLEAR_TASK starts the call screen in a fresh task instead of
									// on top of whatever the app had open.
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
									AiaccLibSignalingPrm prm = new AiaccLibSignalingPrm();
									prm.setkCliId(payload.get("CLIID"));
									prm.setkDSP1(payload.get("DSP1"));
									prm.setkDSP2(payload.get("DSP2"));
									prm.setnCallKind(Integer.parseInt(payload.get("CKIND")));
									prm.setnTermKind(Integer.parseInt(payload.get("TMKIND")));
									prm.setnTermId(Integer.parseInt(payload.get("TMID")));
									prm.setVersion(payload.get("VER"));

									intent.putExtra("COR_CLIID", payload.get("CLIID"));
									intent.putExtra("CID", payload.get("CID"));
									intent.putExtra("SIGNALING_PRM", prm);
									intent.putExtra("MID", Integer.parseInt(payload.get("MID")));
									// The whole payload travels under this key, in addition to the
									// fields copied into the signaling parameters.
									intent.putExtra("PAYROAD_FOR_BANNER", payload);
									appContext.startActivity(intent);
								}
								//
								if (NotificationManagerCompat.from(appContext).areNotificationsEnabled() && payload.get("NOTFYTIME") != null) {
									// Hands the posted notification's id to CallManager for later
									// cancellation. NOTFYTIME exists only if showNotification has
									// already run for this payload.
									CallManager.getInstance().mDeleteNotifyID = Integer.parseInt(payload.get("NOTFYTIME"));
								}
							} else {
								// オーバーレイ権限が無い場合、待ち受け受信時に通知ステータスバーに表示
								showNotification(false, payload, true);
							}
						}
					}
				}).start();
			} else {
				// Notifies when the app is in the background or the call screen does not exist
				// yet. When the app is foreground and the call screen exists, nothing is posted
				// here.
				if (!MyApplication.isInForeground() || (CallManager.getInstance().isFirstCreate() == true)) {
					showNotification(isInHome, payload, true);
				}
			}
			// フォアグラウンドかつ通話画面生成済みの場合、呼出画面を表示して通知領域をクリアする。
			if (MyApplication.isInForeground() && CallManager.getInstance().isFirstCreate() == false) {
				startCallScreen(isInHome, payload, false);
				if (payload.containsKey("NOTFYTIME")) {
					// The notification is cancelled right away unless mode is 2. In that case
					// CallManager is given the id to cancel later.
					if (2 != mode) {
						android.app.NotificationManager notificationManager = (android.app.NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
						notificationManager.cancel(Integer.parseInt(payload.get("NOTFYTIME")));
					} else {
						CallManager.getInstance().mDeleteNotifyID = Integer.parseInt(payload.get("NOTFYTIME"));
					}
				}
			}

			// Analytics only. CKIND 1 logs the channel name for TMKIND; any other CKIND is logged
			// as an emergency call. Without CKIND nothing is logged, as the thread above skips it.
			if (Integer.valueOf(payload.get("MID")) == 23001 && payload.get("CKIND") != null) {
				// Integer.valueOf returns Integer objects, and == compares them by value here
				// because each comparison unboxes against an int literal.
				if (Integer.valueOf(payload.get("CKIND")) == 1) {
					CloudReporter.logSelectContent("被呼", SettingsTable.CHANNEL_NAMES.get(Integer.valueOf(payload.get("TMKIND"))));
				} else {
					CloudReporter.logSelectContent("被呼", "緊急呼出");
				}
			}
		} else {

			// Each non-call kind posts a notification and then resets the relay manager.
			showNotification(isInHome, payload, true);
			relayManager.reset();

		}

		// 繰り返しスタックを処理する
		if (!pendingNotices.empty()) {
			// Each pass pops one entry, so the recursion depth equals the number of notices
			// queued.
			processStack(isInHome);
		}
		return;
	}

	/**
	 * Synchronized on the controller, so concurrent pushes are taken one at a time. A payload that
	 * fails to parse is reported and dropped, and one without MID is ignored.
	 */
	public synchronized void onPushReceived(JSONObject payload) {
		Map<String, String> data;
		try {
			data = parseJson(payload);
		} catch (Exception e) {
			CloudReporter.reportException(e);
			return;
		}
		AppPrefs prefs = AppPrefs.instance;
		if (data.containsKey("MID")) {
			// A non-numeric MID throws NumberFormatException here, outside the try.
			int mid = Integer.parseInt(data.get("MID"));
			// 通知キャンセル
			if (mid == 28001) {
				// Each SID acts once. A SID already in the last_sid list is ignored; otherwise it
				// is added, and notification id 3, which every alarm notification uses, is
				// cancelled.
				String sid = data.get("SID");
				if (!prefs.containsInList(sid, "last_sid")) {
					prefs.addToHistory(sid, "last_sid");
					android.app.NotificationManager notificationManager = (android.app.NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
					notificationManager.cancel(Integer.parseInt("3"));
				}
				return;
			} else if (mid == 22001) { // 重複通知OKの場合は、警報の通知を再度表示
				// Re-shows the first active alarm notification found, out-of-home text included,
				// without setting a sound on the builder. Setting ALMNEC to 1 in its stored
				// payload marks it, so a later 22001 for it does nothing. Example: an active 20001
				// alarm comes back with label_fire_detector_out as its body.
				String sid = data.get("SID");
				if (!prefs.containsInList(sid, "last_sid")) {
					prefs.addToHistory(sid, "last_sid");
					android.app.NotificationManager notificationManager = (android.app.NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
					for (StatusBarNotification sb : notificationManager.getActiveNotifications()) {
						if (sb.getPackageName().equals(appContext.getPackageName())) {
							Notification notification = sb.getNotification();
							Bundle extras = notification.extras;
							HashMap<String, String> notifyPayload = (HashMap<String, String>) extras.getSerializable("notifyPayload");
							if (notifyPayload != null && "3".equals(getNotifyId(notifyPayload))) {
								// すでに鳴動済みの場合は、通知させない。
								if (notifyPayload.containsKey("ALMNEC") && Integer.parseInt(notifyPayload.get("ALMNEC")) == 1) {
									return;
								}
								// notifyPayload に重複通知済み情報をセット
								notifyPayload.put("ALMNEC", String.valueOf(1));
								// 通知を表示
								showNotification(false, notifyPayload, false);
								return;
							}
						}
					}
				}
				return;
			}
			// Routes by notify_id. An empty id from an unknown MID matches no case, and the push
			// is dropped.
			String notify_id = getNotifyId(data);
			switch (notify_id) {
				case "1": // 通常通知と待受け
					// Calls without CID are dropped. CID 9 is never written to last_cid, so every
					// CID 9 push is queued; any other CID is queued only while it is absent from
					// last_cid.
					if (data.get("CID") != null) {
						String cid = data.get("CID");
						if (!prefs.containsInList(cid, "last_cid")) {
							if (!cid.equals("9")) {
								prefs.addToHistory(cid,
										"last_cid");
							}
							pendingNotices.add((HashMap<String, String>) data);
							requestInHomeJudge();
						}
					}
					break;
				case "2":
					// MID 20035 without a SID is queued every time. Any other id 2 push, and 20035
					// with a SID, falls through into the SID check of case 3.
					if (mid == 20035) {
						String sid = data.get("SID");
						if (sid == null) {
							pendingNotices.add((HashMap<String, String>) data);
							requestInHomeJudge(); // 処理中判定をやらないので必ず実行
							break;  // SIDがnullの場合のみ処理
						}
					}
				case "3":
					String sid = data.get("SID");
					// Queued only while the SID is absent from last_sid, and the SID is recorded
					// before queuing.
					if (!prefs.containsInList(sid, "last_sid")) {
						prefs.addToHistory(sid, "last_sid");
						//
						pendingNotices.add((HashMap<String, String>) data);
						requestInHomeJudge(); // 処理中判定をやらないので必ず実行
					}
					break;
			}
		}
	}

	/**
	 * Returns the notifyTable entry itself, or a new empty map when the MID is absent or unknown.
	 * A non-numeric MID throws NumberFormatException.
	 */
	public static Map<String, String> getNotifyParams(Map<String, String> data) {
		Map<String, String> map = new HashMap<>();
		if (data.containsKey("MID")) {
			String mid = data.get("MID");
			if (notifyTable.containsKey(Integer.parseInt(mid))) {
				map = notifyTable.get(Integer.parseInt(mid));
			}
		}
		return map;
	}

	public static String getLocalizedString(Context context, String resourceId) {
		// Resolves a resource name such as label_home to the string resource of the app package.
		// An empty name gives an empty string without any lookup.
		return resourceId.length() > 0 ? AppUtils.getString(context, context.getResources().getIdentifier(resourceId, "string", context.getPackageName())) : "";
	}

	/**
	 * Flattens the top-level keys into strings with String.valueOf, so numbers arrive as their
	 * decimal text and nested objects as JSON text. Exceptions from here, including the TMKIND
	 * handling below, reach onPushReceived, which reports them.
	 */
	public static Map<String, String> parseJson(JSONObject json) throws JSONException {
		Map<String, String> map = new HashMap<String, String>();
		if (json != JSONObject.NULL) {
			map = new HashMap<String, String>();
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				String value = String.valueOf(json.get(key));
				map.put(key, value);
			}
			// FCMで送信されてくるNULLはnullではなく@で来る
			if (map.containsKey("TMKIND")) {
				// For TMKIND 1 or 2, DSP1 and DSP2 must both be present, and a value of @ becomes
				// an empty string. Any other TMKIND keeps @ as it is.
				int termKind = Integer.valueOf(map.get("TMKIND"));
				if (termKind == 2 || termKind == 1) { // 端末種別 1, 2 なら「@」を削除
					if (map.get("DSP1").equals("@")) {
						map.put("DSP1", "");
					}
					if (map.get("DSP2").equals("@")) {
						map.put("DSP2", "");
					}
				}
			}
		}
		return map;
	}

	/**
	 * A field stays null when the payload has none of its source keys.
	 */
	public static class NotifyText {
		public String title;
		public String text;
	}

	/**
	 * Chooses payload text by the language preference, which defaults to en. ja reads TTL1 and
	 * TXT1, falling back to DSP1 for the body; any other language reads TTL2, TXT2 and DSP2.
	 */
	public static NotifyText buildTexts(Map<String, String> data) {
		NotifyText texts = new NotifyText();
		String language = (String) AppPrefs.instance.getPref("language", "en");
		if (language.equals("ja")) {
			if (data.containsKey("TTL1")) {
				texts.title = data.get("TTL1");
			}
			if (data.containsKey("TXT1")) {
				texts.text = data.get("TXT1");
			} else if (data.containsKey("DSP1")) {
				texts.text = data.get("DSP1");
			}
		} else {
			if (data.containsKey("TTL2")) {
				texts.title = data.get("TTL2");
			}
			if (data.containsKey("TXT2")) {
				texts.text = data.get("TXT2");
			} else if (data.containsKey("DSP2")) {
				texts.text = data.get("DSP2");
			}
		}
		return texts;
	}

	public final void startCallScreen(boolean isInHome, Map<String, String> push, boolean play_sound) {

		// Does nothing for non-call kinds, where buildIntent returns null.
		Intent intent = buildIntent(isInHome, push, play_sound);
		if (intent != null) {
			String notify_id = getNotifyId(push);
			switch (notify_id) {
				case "1": // 待受け
					// app is foreground
					if (push.containsKey("NOTFYTIME")) {
						String notfytime = push.get("NOTFYTIME");
						CallManager.getInstance().mDeleteNotifyID = Integer.parseInt(notfytime);
					}
					// While PlaybackActivity is on top, the call is not started directly. The
					// intent is parked, this controller becomes that screen's callback, and the
					// screen is told by a local broadcast.
					if (MyApplication.getTopActivityName().equals(PlaybackActivity.class.getSimpleName())) {
						playbackIntent = intent;
						PlaybackActivity.callbackHolder = this;
						androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent("ACTION_CALL_NOTIFY"));
						return;
					}
					break;
			}
			// The call starts only when the payload VER compares equal to the app version. On a
			// mismatch, if this app's package is on top a local ACTION_SHOW_VER_ERROR broadcast
			// carries the comparison result; otherwise the menu screen opens.
			VersionComparison ret = AppUtils.compareVersion(push.get("VER"));
			if (VersionComparison.VersionEqual == ret) {
				appContext.startActivity(intent);
			} else {
				ActivityManager am = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
				List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
				String topActivityName = taskInfo.get(0).topActivity.getClass().getSimpleName();
				String topPackageName = taskInfo.get(0).topActivity.getPackageName();
				if (topPackageName.equalsIgnoreCase(appContext.getPackageName())) {
					Intent showVer = new Intent("ACTION_SHOW_VER_ERROR");
					showVer.putExtra("DIFFERENCE", ret);
					androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(appContext).sendBroadcast(showVer);
				} else {
					Intent intentMenuActivity = new Intent(appContext, MenuActivity.class);
					intentMenuActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intentMenuActivity.putExtra("RequestRoomData", false);
					appContext.startActivity(intentMenuActivity);
				}
			}
		}
	}

	public static void applyInHome(PushController controller, boolean isInHome) {
		// Static entry used by inHomeReceiver; it only forwards the judgement to processStack.
		controller.processStack(isInHome);
	}

	/**
	 * Synchronized with onPushReceived on the controller. Trims old notifications, then builds
	 * title, body, sound and extras from notifyTable and the payload. It posts at once when no
	 * phone call is active, or retries every second until the line is idle.
	 */
	public synchronized void showNotification(boolean isInHome, HashMap<String, String> payload, boolean play_sound) {
		NotificationManager mNotifyMgr = (NotificationManager) appContext.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		{
			// count old notification
			StatusBarNotification[] notifications = mNotifyMgr.getActiveNotifications();

			// With 49 or more active notifications, one of this app's is removed before posting.
			// Example: 49 active and a new info push, so the oldest own notification is cancelled
			// and the count goes back to 49 after posting.
			int limitNum = 49;
			if (notifications.length >= limitNum) {
				int delNum = 1;
				// Sorted oldest first by post time, so the first own entry reached is the oldest.
				Arrays.sort(notifications, new Comparator() {
					public int compare(Object arg0, Object arg1) {
						return Long.compare(((StatusBarNotification) arg0).getPostTime(), ((StatusBarNotification) arg1).getPostTime());
					}
				});
				StatusBarNotification delSb = null;
				for (int i = 0; i < notifications.length && delNum > 0; i++) {
					StatusBarNotification sb = notifications[i];
					Notification notification = sb.getNotification();
					HashMap<String, String> notifyPayload;
					try {
						// An entry whose extras cannot be read is reported and skipped, so it is
						// never chosen for removal.
						notifyPayload = (HashMap<String, String>) notification.extras.getSerializable("notifyPayload");
					} catch (Exception e) {
						e.printStackTrace();
						CloudReporter.reportException(e);
						continue;
					}
					// A new alarm removes nothing while an alarm notification is active; otherwise
					// the oldest own notification is chosen. A non-alarm push stops at the first
					// own entry, while an alarm push scans every entry for an existing alarm.
					if (sb.getPackageName().equals(appContext.getPackageName())) {
						// 警報の通知がすでにある場合は削除しない
						if (getNotifyId(payload).equals("3") && notifyPayload != null && getNotifyId(notifyPayload).equals("3")) {
							delNum = 0;
							delSb = null;
							//
							continue;
						}
						if (delSb == null) { // 最も古い通知を削除対象にする
							delSb = sb;
							if (!getNotifyId(payload).equals("3")) { // 警報の時は、警報の通知がないか続けて確認する
								delNum--;
							}
						}

					}
				}
				if (delSb != null) {
					mNotifyMgr.cancel(delSb.getId());
				}
			}
		}
		Notification.Builder mBuilder = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String notify_id = getNotifyId(payload);
			// Both branches use the same channel.
			switch (notify_id) {
				case "1":
					mBuilder = new Notification.Builder(appContext, appContext.getString(R.string.notice_incoming_channel_id));
					break;
				default:
					mBuilder = new Notification.Builder(appContext, appContext.getString(R.string.notice_incoming_channel_id));
					break;
			}
		} else {
			//noinspection deprecation
			mBuilder = new Notification.Builder(appContext);
		}
		mBuilder.setTicker("");
		//
		Map<String, String> notifyParams = getNotifyParams(payload);
		// A non-empty notify_title wins; otherwise the payload title from buildTexts is used,
		// which may be null.
		if (notifyParams.containsKey("notify_title") && !notifyParams.get("notify_title").isEmpty()) {
			String title = getLocalizedString(appContext, notifyParams.get("notify_title"));
			mBuilder.setContentTitle(title);
			mBuilder.setTicker(title);
		} else {
			NotifyText texts = buildTexts(payload);
			mBuilder.setContentTitle(texts.title);
			mBuilder.setTicker(texts.title);
		}
		if (notifyParams.containsKey("notify_subtitle") && !notifyParams.get("notify_subtitle").isEmpty()) {
			String title = getLocalizedString(appContext, notifyParams.get("notify_subtitle"));
			mBuilder.setSubText(title);
		}
		// 通知バナーを展開することで、全テキストを表示
		Notification.BigTextStyle style = new Notification.BigTextStyle(mBuilder);
		//
		if (!isInHome && notifyParams.containsKey("notify_body_out") && !notifyParams.get("notify_body_out").isEmpty()) {
			String title = getLocalizedString(appContext, notifyParams.get("notify_body_out"));
			mBuilder.setContentText(title);
			style.bigText(title);
		} else if (notifyParams.containsKey("notify_body") && !notifyParams.get("notify_body").isEmpty()) {
			String title = getLocalizedString(appContext, notifyParams.get("notify_body"));
			mBuilder.setContentText(title);
			style.bigText(title);
		} else {
			NotifyText texts = buildTexts(payload);
			mBuilder.setContentText(texts.text);
			style.bigText(texts.text);
		}
		mBuilder.setStyle(style);

		String notify_id = getNotifyId(payload);
		// notify_id must be numeric, because an unknown MID gives an empty id and parseInt throws.
		// Ids 2 and 3 are used as they are, so each new info or alarm notification replaces the
		// previous one of its kind.
		int id = Integer.parseInt(notify_id);
		int sound = -1;
		switch (notify_id) {
			case "1":
				// CID 9 always uses id 9, so each new one replaces the previous one. Other calls
				// use the clock value truncated to int, for example 1700000000123 ms becomes a
				// distinct int per millisecond. Other notify_ids post with their notify_id as id
				// (2 info, 3 alarm), the id that 28001 cancels.
				if (payload.get("CID").equals("9")) {
					id = Integer.parseInt("9");
				} else {
					id = (int) System.currentTimeMillis();
				}
				// Written back into the payload before the payload is packed into extras and the
				// PendingIntent, so later cancellation by NOTFYTIME reaches this notification.
				payload.put("NOTFYTIME", String.valueOf(id));
				// The intercom_sound preference indexes the raw ringtone array; the default 0
				// picks its first entry.
				int selected = (int) AppPrefs.instance.getPref("intercom_sound", 0);
				int[] resources = RingtoneIds.getRawResources();
				sound = resources[selected];
				break;
			default:
				break;
		}

		Bundle extras = new Bundle();
		// The extras carry the payload, so onPushReceived and the trimming pass can read notify_id
		// and ALMNEC back from active notifications.
		extras.putSerializable("notifyPayload", (HashMap<String, String>) payload);
		mBuilder.setExtras(extras);

		if (play_sound) {
			// A selected ringtone becomes an android.resource URI built from its package, type and
			// entry names. Non-call notifications use the default notification sound. With
			// play_sound false, no sound is set on the builder.
			mBuilder.setSound((sound != -1) ? Uri.parse("android.resource" + "://" + appContext.getResources().getResourcePackageName(sound) + '/' + appContext.getResources().getResourceTypeName(sound) + '/' + appContext.getResources().getResourceEntryName(sound)) : RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		}
		mBuilder.setSmallIcon(R.drawable.icon_notify);

		Bitmap large = BitmapFactory.decodeResource(MyApplication.instance.getResources(), R.drawable.icon_notify_large);
		// Scaled to 156 by 156 pixels without filtering.
		Bitmap bitmap = Bitmap.createScaledBitmap(large, 156, 156, false);
		mBuilder.setLargeIcon(bitmap);
		mBuilder.setColor(androidx.core.content.ContextCompat.getColor(appContext.getApplicationContext(), R.color.colorAccent));

		// Call notifications stay after a tap and are removed by id, as with NOTFYTIME. Every
		// other kind clears when tapped.
		mBuilder.setAutoCancel(!notify_id.equals("1"));
		mBuilder.setShowWhen(true);

		Intent resultIntent = new Intent(appContext, NotificationService.class);
		resultIntent.putExtra("payload", payload);

		// The notification id doubles as the request code, so FLAG_UPDATE_CURRENT replaces only
		// the payload of the PendingIntent that has the same id.
		PendingIntent resultPendingIntent = PendingIntent.getService(appContext, id, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		mBuilder.setContentIntent(resultPendingIntent);

		mBuilder.setVibrate(vibrationPattern);
		mBuilder.setPriority(Notification.PRIORITY_HIGH);

		TelephonyManager telephonyManager;
		telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE); // 着信管理クラス
		if (telephonyManager != null) {
			// With no call active the notification is posted at once; during a call it is
			// deferred. A null TelephonyManager posts nothing.
			if (TelephonyManager.CALL_STATE_IDLE == telephonyManager.getCallState()) {

				try {
					mNotifyMgr.notify(id, mBuilder.build());
				} catch (Exception e) {
					e.printStackTrace();
					CloudReporter.reportException(e);
				}
				PowerManager pm = (PowerManager) appContext.getApplicationContext().getSystemService(Context.POWER_SERVICE);
				if (wakeLock == null || !wakeLock.isHeld()) {
					// Wakes the screen dimly for up to 65 seconds. Because the field is cleared
					// right after, each idle-line notification takes a new lock, which its timeout
					// releases.
					wakeLock = pm.newWakeLock((PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE), wakeLockTag);
					wakeLock.acquire((long) 65 * 1000); // 65秒間
					wakeLock = null;
				}

			} else {
				final TelephonyManager finalTelephonyManager = telephonyManager;
				final int finalId = id;
				final NotificationManager finalNotifyMgr = mNotifyMgr;
				final Notification.Builder finalMBuilder = mBuilder;
				//
				synchronized (lock) {//ロックをかける。
					final Timer timer = new Timer();
					// First check after one second, then every second. The timer keeps polling as
					// long as the call lasts, and cancels itself once it has posted on an idle
					// line.
					timer.schedule(new TimerTask() {
						public void run() {
							if (TelephonyManager.CALL_STATE_IDLE == finalTelephonyManager.getCallState()) { // 通話が終わったら通知
								try {
									finalNotifyMgr.notify(finalId, finalMBuilder.build());
								} catch (Exception e) {
									e.printStackTrace();
									CloudReporter.reportException(e);
								}
								timer.cancel();
							}
						}
					}, 1000, 1000); // 1000msec おきに確認
				}
			}
		}
	}

	/**
	 * With local true, starts the looping pattern unless the ringer is silent. With local false,
	 * stops whatever the static vibrator is doing, so a start must be followed by a matching stop.
	 */
	public static void vibrate(Context context, boolean local) {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		if (local) {
			if (audioManager != null) {
				if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
					vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
					if (vibrator != null) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
							// Repeat index 0 replays the whole pattern until cancel is called.
							VibrationEffect effect = VibrationEffect.createWaveform(vibrationPattern, 0);
							AudioAttributes attributes = new AudioAttributes.Builder()
									.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
									.setUsage(AudioAttributes.USAGE_NOTIFICATION)
									.build();
							vibrator.vibrate(effect, attributes);
						} else {
							vibrator.vibrate(vibrationPattern, 0);
						}
					}
				}
			}
		} else {
			if (vibrator != null) {
				vibrator.cancel();
			}
		}
	}
}
