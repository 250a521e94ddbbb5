/*
 * Runs the call screen for incoming calls, talks and monitoring of a terminal. Intents and
 * signalling replies move the status field from PREP_INCOMING or PREP_MONITOR on to INCOMING,
 * CALLING or MONITOR, and setLayout redraws the buttons, sliders, video surface and ringing for
 * whatever status is current. Media is started by the static onVideoSendStart, onVideoRecvStart
 * and startCalling helpers, which handler classes such as ReconnectHandler call with the activity.
 * Teardown goes through endCall or cleanupCall, which both set isRestarting under stateLock, and
 * ends in releaseCall, which detaches the CallManager handlers, stops video and finishes the task.
 * restartActivity instead relaunches the same intent once, marked TRIED_RESTARTING_ACTIVITY.
 */
package jp.co.ixtevan.josmartphone;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import common.log.LogBuilder;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import app.dialog.CallActivityTask;
import app.dialog.CallCancelAlertListener;
import app.dialog.CallEventHandler;
import app.dialog.CallFailureHandler;
import app.dialog.CallHandler;
import app.dialog.CallSignalHandler;
import app.dialog.CallStatusWaiter;
import app.dialog.CallViewHandler;
import app.dialog.ChoiceDialogController;
import app.dialog.ErrorDialog;
import app.dialog.MessageDialog;
import app.dialog.SpinnerTimeoutTask;
import app.dialog.SpinnerDialogFragment;
import app.prefs.AppPrefs;
import app.push.PushController;
import app.settings.CloudReporter;
import app.settings.SettingsTable;
import app.util.LocaleHelper;
import app.util.RingtoneIds;
import app.util.VersionComparison;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jp.co.ixtevan.aiacclibdef.AiaccLibSignalingPrm;
import jp.co.ixtevan.aiacclibjni.CallManager;
import jp.co.ixtevan.aiacclibjni.RelayManager;
import jp.co.ixtevan.aiacclibjni.RoomDataManager;
import jp.co.ixtevan.middle.audiounit.AudioSessionUtil;
import jp.co.ixtevan.middle.audiounit.IAudioController;
import jp.co.ixtevan.middle.videounit.VideoModule;
import jp.co.ixtevan.middle.videounit.VideoScrollView;
import jp.co.ixtevan.middle.videounit.VideoSurfaceView;
import jp.co.ixtevan.util.CommBroadcastReceiver;

/**
 * 通話画面
 */
public class CallActivity extends AppCompatActivity
		implements View.OnTouchListener,
					MessageDialog.ClickListener,
					VideoSurfaceView.SurfaceCreateCallback,
					RoomDataManager.Callback,
					CommBroadcastReceiver.CallStateCallback,
					SpinnerDialogFragment.SpinnerHost,
					VideoModule.VideoCallback,
					ErrorDialog.ErrorDialogCallback {
	/** TAG */
	public static final String TAG = CallActivity.class.getSimpleName();

	/** 通話画面表示済みフラグ */
	public boolean isInCallScreen;

	/** 終了時にレビュー表示を行うフラグ */
	public boolean shouldShowReview;

	/** 画面ロック解除済みフラグ */
	public boolean isUnlockDone = false;

	/** オプション出力済みフラグ */
	public boolean isOptionDone = false;

	/** 通話ステータス */
	public CallStatus status = CallStatus.DISCONNECT;

	/** 画面番号 */
	public String screenCode = "";

	/** タイムアウトタイマー ハンドラ */
	public Handler timerHandler = new Handler();

	/** タイムアウトタイマー ランナブル. */
	public Runnable timerRunnable = null;

	/** ダイアログ表示用のタイマー用のハンドラ */
	public Handler dialogHandler = new Handler();

	/** インターホンフラグ */
	public boolean isIntercom = false;

	/** 自動応答フラグ */
	public boolean isAutoAnswer = false;

	/** フロント画面準備完了フラグ */
	public boolean isReady;

	/** 応答ハンドラ */
	public Handler replyHandler;

	/** 計測: 被呼画面表示 */
	public Trace incomingTrace;

	/** 計測: 画面表示 */
	public Trace callTrace;

	/** 計測: ICE/DTLS区間 */
	public Trace iceDtlsTrace;

	/** 画面ロック解除スライダーの状態 */
	public SliderState slider1State = new SliderState();

	/** オプション出力スライダーの状態 */
	public SliderState slider2State = new SliderState();


	/** スクリーンオフ受信処理用組み込みクラス実装.
	 * <p>
	 * スクリーンオフの場合、通知IDが未設定であれば終了
	 *
	 */
	public BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (null != action) {
				if (action.equals(Intent.ACTION_SCREEN_OFF)) {
					// A zero mDeleteNotifyID ends the call on screen-off with no wait dialog; with
					// any other ID the call keeps running through screen-off.
					if (callManager.mDeleteNotifyID == 0) {
						endCall(false);
					}
				}
			}
		}
	};

	/** クリーンアップ受信処理用組み込みクラス実装.
	 * <p>
	 * 他画面遷移で、終了時の処理.
	 * 動画解像度変更時の処理.
	 *
	 */
	public BroadcastReceiver cleanupReceiver =  new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (null != action) {
				// ACTION_CLEANUP ends the call only when another activity is on top; when
				// CallActivity itself is the top activity the broadcast changes nothing.
				if (action.equals("ACTION_CLEANUP")) {
					// 自ActivityがTOPでなければ、終了。
					MyApplication.getTopActivityName();
					if (!MyApplication.getTopActivityName().equals(CallActivity.class.getSimpleName())) {
						endCall(false);
					}
				} else if (action.equals("ACTION_FORMAT_CHANGED")) {
					// 動画解像度変動
					int height = intent.getIntExtra("HEIGHT", 0);
					int width = intent.getIntExtra("WIDTH", 0);
					// Only a 4:3 frame passes: HEIGHT 480 and WIDTH 640 give 0.75, while 720 by
					// 1280 gives 0.5625 and is ignored. Missing extras default to 0 and never
					// match.
					if (0.75F == (float) height / (float) width) {
						dismissDialogsFromHelper(CallActivity.this);
						// isFormatChanged lets setLayout hide the black backdrop. The redraw
						// happens here only in MONITOR; other statuses pick the flag up on their
						// next setLayout.
						isFormatChanged = true;
						if (CallStatus.MONITOR == status) {
							setLayout();
						}
					}
				}

			}
		}
	};

	/** ネットワーク切断フラグ */
	public boolean isNetworkLost = false;

	/** 在宅判定結果 */
	public boolean isInHome = false;

	/** ネットワーク状態変更時処理用組み込みクラス実装 */
	public BroadcastReceiver networkReceiver = new NetworkChangeReceiver(this);

	/** 動画解像度変更フラグ */
	public boolean isIncoming = false;

	/** 動画解像度変更フラグ */
	public boolean isFormatChanged = false;

	/** CallManager */
	public CallManager callManager = CallManager.getInstance(this);

	/** エラー発生フラグ */
	public boolean isErrorState = false;

	/** 音声モードフラグ */
	public boolean isSpeakerOn = true;

	/** マイクミュートフラグ */
	public boolean isMicMuted = false;

	/** ボタン押下済みフラグ */
	public boolean isButtonClicked = true;

	/** 終了・再起動処理中フラグ */
	public boolean isRestarting = false;

	/**
	 * 動画再生中フラグ. ビデオスレッド生成完了を確認する変数
	 */
	public Boolean isVideoRunning = false;

	/** Activity再起動中フラグ */
	public boolean isRestartingActivity = false;

	/** 接続終了フラグ */
	public boolean isTerminated = false;

	/** ステータス更新ロック用オブジェクト */
	public final Object stateLock = new Object();

	/** 領域、レイアウトリスナー */
	public ViewTreeObserver.OnGlobalLayoutListener layoutListener;

	/** 動画スクロール、レイアウトリスナー */
	public ViewTreeObserver.OnGlobalLayoutListener videoLayoutListener;

	/** ボタン領域、レイアウトリスナー */
	public ViewTreeObserver.OnGlobalLayoutListener partsLayoutListener;

	/**
	 * 終了ボタン
	 */
	public ImageView finishButton;

	/**
	 * 応答ボタン
	 */
	public ImageView callButton;

	/**
	 * マイクミュートボタン
	 */
	public ImageView micmuteButton;

	/**
	 * スピーカーボタン
	 */
	public ImageView speakerButton;

	/**
	 * 解錠スライダーレイアウト
	 */
	public RelativeLayout slider1Layout;

	/**
	 * オプションスライダーレイアウト
	 */
	public RelativeLayout slider2Layout;


	/**
	 * 解錠 ベース
	 */
	public ImageView slideBar1;

	/**
	 * 解錠 矢印
	 */
	public ImageView arrow1;

	/**
	 * オプション ベース
	 */
	public ImageView slideBar2;

	/**
	 * オプション矢印
	 */
	public ImageView arrow2;

	/**
	 * 動画領域（暗転時黒表示用）
	 */
	public View blackView;

	/**
	 * 動画フレーム
	 */
	public FrameLayout frameLayout;

	/** ボタン、解錠、オプション領域パーツ */
	public LinearLayoutCompat partsLayout;

	/** 動画ビュー */
	public VideoSurfaceView videoSurfaceView;

	/** スクロールビュー */
	public VideoScrollView videoScrollView;

	/** RoomData情報取得用 */
	public RoomDataManager roomDataManager = new RoomDataManager();

	/** ダイアログタイマー */
	public SpinnerDialogFragment dialogTimer = new SpinnerDialogFragment();

	/**
	 * 通話応答ボタン押下
	 */
	private void didPressResponseButton() {
		// Ringing stops on every press, even a repeated one. isButtonClicked then blocks further
		// handling until the next setLayout clears it.
		stopRingtoneFromHelper(this);
		if (!isButtonClicked) {
			isButtonClicked = true;
			PushController.getInstance().cancelNotification(callManager.mDeleteNotifyID);
			switch (status) {
				// 着信
				case INCOMING:
					// 応答中計測開始
					callTrace.start();

					// After answering an incoming call the finish button is hidden while the reply
					// request is outstanding.
					finishButton.setVisibility(View.INVISIBLE);

					// インターホンの場合、1秒後にタスクを実行
					if (isIntercom) {
						// For intercom calls a CallActivityTask runs one second later on this
						// thread's handler, in parallel with the reply request below.
						Handler handler = new Handler();
						CallActivityTask task = new CallActivityTask(CallActivity.this);
						handler.postDelayed(task, 1000);
					}

					// 音声応答要求を行う
					showWaitDialog();
					// The reply result arrives on a CallViewHandler bound to this thread's looper.
					// The wait spinner shown just before stays up until a later setLayout or
					// dismissDialogs removes it.
					callManager.replyCallStart(new CallViewHandler(this, Looper.myLooper()));
					break;
				// 監視中
				case MONITOR:
					showWaitDialog();
					// While monitoring, the same button asks CallManager to change the connection,
					// and the result goes to a CallHandler.
					callManager.changeConnectionRequest(new CallHandler(CallActivity.this, Looper.myLooper()));
					break;
				default:
					// Any other status sends nothing, so the button is re-enabled at once.
					isButtonClicked = false;
					break;
			}
			// Firebase：通話用イベント
			CloudReporter.logSelectContent("操作",
					LogBuilder.start("通話: ").append(SettingsTable.CHANNEL_NAMES.get(Integer.valueOf(callManager.getTermKind()))).toString());
		}
	}

	/**
	 * 終話ボタン押下
	 */
	private void didPressFinishButton() {
		// A review can only follow when the user ends a call that reached CALLING, because
		// setLayout's CALLING branch is what sets isInCallScreen.
		if (isInCallScreen) {
			// 通話画面が開いていたら終了時にレビューを表示
			shouldShowReview = true;
		}
		stopRingtone();

		// endCall(true) keeps the spinner up for five seconds before releaseCall. isButtonClicked
		// makes repeated taps during that time do nothing.
		if (!isButtonClicked) {
			isButtonClicked = true;
			PushController.getInstance().cancelNotification(callManager.mDeleteNotifyID);
			endCall(true);
		}
	}

	/**
	 * マイクミュートボタン押下
	 */
	private void didPressMicMuteButton() {
		// The stored mute flag is what setMicrophoneMute returns, not the requested value, so the
		// icon reflects the state that was actually applied.
		boolean isMute = !isMicMuted;
		isMicMuted = AudioSessionUtil.getInstance().setMicrophoneMute(this, isMute);
		micmuteButton.setImageDrawable(getMicDrawable());
		micmuteButton.setVisibility(View.VISIBLE);
	}

	/**
	 * スピーカーボタン押下
	 */
	private void didPressSpeakerButton() {
		stopRingtoneFromHelper(this);
		// Same pattern as the mute button: the speaker flag takes the value AudioSessionUtil
		// reports after the toggle, and the icon is redrawn from it.
		isSpeakerOn = AudioSessionUtil.getInstance().
				setSpeakerphoneOn(this, !isSpeakerOn);
		updateSpeakerIcon();
	}


	/**
	 * 解錠スライダーを終端まで動かすと、解錠要求する。
	 * @param v 解錠矢印のビュー
	 * @param slide 解錠ベース
	 */
	private void didDragUnlockSlider(View v, ImageView slide) {
		ImageView bar = (ImageView)v;
		// A drag counts as complete when the arrow's right edge is within a quarter of its own
		// width of the base's right edge. For a 100 px arrow and a base ending at 600, any release
		// with the right edge at 575 or more triggers the unlock.
		if (bar.getRight() >= slide.getRight() - bar.getWidth()/4) {
			// The arrow snaps flush to the end of the base. The check in handleSliderTouch then
			// sees the right edges equal and does not send it back.
			slider1State.left = slide.getRight() - bar.getWidth();
			bar.layout(slider1State.left, slider1State.top,
					slider1State.left + bar.getWidth(), slider1State.top + bar.getHeight());
			isUnlockDone = true;
			// The unlock result comes back on replyHandler, the CallSignalHandler installed in
			// onCreate.
			callManager.unlockRequest(replyHandler);
			CloudReporter.logSelectContent("操作", "解錠");
			arrow2.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * オプションスライダーを終端まで動かすとアウトオプションリクエスト送信
	 * @param v オプション矢印のビュー
	 * @param slide オプションベース
	 */
	private void didDragOptionSlider(View v, ImageView slide) {
		ImageView bar = (ImageView)v;
		// 残り1/4以内まで動かした場合、アウトオプションリクエストを出す
		if (bar.getRight() >= slide.getRight() - bar.getWidth()/4) {
			// Uses the same quarter-width threshold and snapping as the unlock slider.
			// isOptionDone then stops onTouch from moving this arrow again.
			slider2State.left = slide.getRight() - bar.getWidth();
			bar.layout(slider2State.left, slider2State.top,
					slider2State.left + bar.getWidth(), slider2State.top + bar.getHeight());
			isOptionDone = true;
			// The reply goes to replyHandler. The unlock arrow stays hidden until
			// resetOptionSlider shows it again.
			callManager.outOptionRequest(replyHandler);
			CloudReporter.logSelectContent("操作", "オプション出力");
			arrow1.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * スライダー位置情報格納クラス
	 */
	public class SliderState {
		/** スライダー移動最終ポジション保持用 */
		public int lastX;
		/** スライダーレイアウト左上X座標 */
		public int left;
		/** スライダーレイアウト左上Y座標 */
		public int top;
	}

	/**
	 * スライダー矢印をベースの左端に配置
	 * @param arrow 矢印
	 * @param slide ベース
	 * @param top 上端Y座標
	 */
	public final void layoutSliderArrow(ImageView arrow, ImageView slide, int top) {
		// Keeps the arrow's current size and moves it to the base's left edge at the given top.
		// Used to undo a short drag and by the reset helpers.
		arrow.layout(slide.getLeft(), top, slide.getLeft() + arrow.getWidth(), top + arrow.getHeight());
	}

	/**
	 * スライダー領域タッチイベント処理
	 * @param event		発生イベント
	 * @param v			アロー矢印ImageView
	 */
	public final void handleSliderTouch(MotionEvent event, View v, SliderState state, ImageView slide) {
		// Raw screen X is used, so the drag delta does not depend on the arrow's own moving
		// position. Any touch on a slider also cancels the pending notification.
		int x = (int) event.getRawX();
		ImageView view = (ImageView)v;

		// 通知を取り消す
		PushController.getInstance().cancelNotification(callManager.mDeleteNotifyID);

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// DOWN records the arrow's position and the finger's X as the origin for the moves
				// that follow.
				state.left = view.getLeft();
				state.top = view.getTop();
				state.lastX = x;
				break;
			case MotionEvent.ACTION_MOVE:
				// スライド領域内のみ移動
				if (slide.getLeft() <= view.getLeft() &&
						view.getRight() <= slide.getRight()) {
					// The arrow moves only while it lies inside the base, and is clamped to it.
					// For example left 100, lastX 300 and x 340 give left 140, capped at the
					// base's right edge minus the arrow width.
					state.left -= state.lastX - x;
					if (state.left < slide.getLeft())
						state.left = slide.getLeft();
					if (state.left > slide.getRight() - view.getWidth())
						state.left = slide.getRight() - view.getWidth();
					view.layout(state.left, state.top,
							state.left + view.getWidth(), state.top + view.getHeight());
				}
				// lastX is updated even when the arrow was outside the base, so the next move uses
				// a fresh delta instead of a jump.
				state.lastX = x;
			    break;
			case MotionEvent.ACTION_UP:
				// UP first checks for completion. The arrow then returns to the start only if its
				// right edge is still short of the base's right edge, which after a snap it is
				// not.
				if (v.equals(arrow1))
					didDragUnlockSlider(view, slide);
				else
					didDragOptionSlider(view, slide);

				// 終端まで届かなかった場合は元の位置に戻す
				if (slide.getLeft() <= view.getLeft() &&
						view.getRight() < slide.getRight())
					layoutSliderArrow(view, slide, state.top);
				// performClick keeps accessibility click handling consistent with this touch
				// handling.
				v.performClick();
				break;
			default:
				break;
		}
	}

	// =====================================
	// Override(ライフサイクル）
	// - 初期化
	// - 破棄
	// - 開始
	// =====================================

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();

		// プッシュ通知からの起動時にはIntentにPAYROAD_FOR_BANNERが付いている
		if (intent.getSerializableExtra("PAYROAD_FOR_BANNER") instanceof HashMap) {
			// Only a HashMap payload under PAYROAD_FOR_BANNER is passed to
			// PushController.showNotification; the instanceof check skips any other type.
			HashMap hashMap = (HashMap) intent.getSerializableExtra("PAYROAD_FOR_BANNER");
			if (hashMap != null) {
				PushController.getInstance().showNotification(false, hashMap, true);
			}
		}

		//--- 通話状態を監視するCall設定
		CommBroadcastReceiver.callStateCallback = this;
		// This activity becomes the static call-state callback, so onCallState can end the call
		// when a phone call goes off-hook. releaseCall clears it again.
		new CommBroadcastReceiver(this);

		//--- 通話中の場合そのまま終了する
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// A phone call already in progress ends this screen before audio or video is set up, and
		// the rest of onCreate is skipped.
		if(TelephonyManager.CALL_STATE_OFFHOOK == telephonyManager.getCallState()) {
			endCall(false);
			return;
		}

		// The audio session and RTP unit are set up only after the phone-call check has passed.
		AudioSessionUtil.getInstance().initAudioSession(this);
		VideoModule.getInstance().initRtpUnit();

		// タブレットは横向き
		if (MyApplication.isTablet) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
		}

		// A repeat creation (releaseCall sets isFirstCreate to false) shows the wait spinner and
		// makes this activity its callback. The first creation arms the status timeout instead,
		// which for the initial DISCONNECT status is 5 seconds.
		if (!callManager.isFirstCreate()) {
			// 問い合わせダイアログ表示
			showWaitDialog();
			dialogTimer.callback = this;
		} else {
			// タイムアウトセット
			startTimeout();
		}

		// スリープ無効化
		setKeepScreenOn(true);

		// タブレット以外、かつ、横向きの場合
		if (!isPortrait() && !MyApplication.isTablet) {
			// Phones in landscape get the landscape layout. Tablets always use activity_call, even
			// when held in landscape.
			setContentView(R.layout.activity_call_land);
		} else {
			setContentView(R.layout.activity_call);
		}
		LogBuilder.start("-------> onCreate mStatus: ").append(status).toString();

		// 応答ハンドラ
		replyHandler = new CallSignalHandler(this, Looper.myLooper());

		// サーバーからの通知返信イベント
		callManager.setReceiveHandler((CallSignalHandler) replyHandler);

		// 再送不能
		callManager.setFailureHandler(new CallFailureHandler(this, Looper.myLooper()));

		// 画面にセットする要素取得
		initViews();

		// 計測準備
		incomingTrace = FirebasePerformance.getInstance().newTrace("被呼画面表示");
		// Traces are only created here. incomingTrace starts in handleIntent and stops in
		// setLayout's INCOMING branch; callTrace starts on answer and stops at CALLING.
		callTrace = FirebasePerformance.getInstance().newTrace("画面表示");
		iceDtlsTrace = FirebasePerformance.getInstance().newTrace("ICE/DTLS区間");

		// インテントフィルター生成
		androidx.localbroadcastmanager.content.LocalBroadcastManager localBroadcastManager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getApplicationContext());
		IntentFilter localIntentFilter = new IntentFilter();
		localIntentFilter.addAction("ACTION_CLEANUP");
		localIntentFilter.addAction("ACTION_FORMAT_CHANGED");
		// Cleanup and format-change broadcasts come through LocalBroadcastManager, so only senders
		// in this process reach cleanupReceiver. onDestroy unregisters it.
		localBroadcastManager.registerReceiver(cleanupReceiver, localIntentFilter);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		// Screen-off has to be registered at runtime, because the system does not deliver it to
		// manifest-declared receivers.
		registerReceiver(screenOffReceiver, intentFilter);

		// ネットワーク変化検出用フィルター生成
		IntentFilter networkFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
		// Connectivity changes go to NetworkChangeReceiver. Several error paths unregister it
		// early, so every later unregister catches IllegalArgumentException.
		registerReceiver(networkReceiver, networkFilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// ステータスを "接続なし" に変更
		if (!isRestartingActivity) {
			// A normal destroy resets status and stops audio. A restart keeps audio running and
			// relaunches its own intent marked TRIED_RESTARTING_ACTIVITY, so canRestartActivity
			// refuses any further attempt.
			status = CallStatus.DISCONNECT;
			AudioSessionUtil.getInstance().stopAudioSession(this);
			callManager.isDoingCleanupForRestartActivity = false;
		} else {
			// The relaunch happens here only for intents without FLAG_ACTIVITY_CLEAR_TASK.
			// restartActivity launches the other case itself before calling releaseCall, so each
			// case starts exactly one new instance.
			if (isNotFromHistory()) {
				getIntent().putExtra("TRIED_RESTARTING_ACTIVITY", true);
				startActivity(getIntent());
			}
		}

		isVideoRunning = false;

		// スリープ有効化
		setKeepScreenOn(false);

		androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(cleanupReceiver);
		// スクリーンオフ受信解除
		try {
			// This can throw when the receiver was never registered, for example when onCreate
			// returned early because a phone call was in progress.
			unregisterReceiver(screenOffReceiver);
		} catch (IllegalArgumentException e) {
			// 未登録の場合は無視。
		}

		// 接続状態受信解除
		try {
			unregisterReceiver(networkReceiver);
		} catch (IllegalArgumentException ignored) {
			// 未登録の場合は無視。
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and super is not called, so the default finish does not run. It ends
		// the call with the five-second wait dialog instead.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			LogBuilder.start("KEYCODE_BACK___isButtonClicked = ").append(isButtonClicked).append(" / mStatus = ").append(status).toString();
			PushController.getInstance().cancelNotification(callManager.mDeleteNotifyID);
			endCall(true);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onNewIntent(Intent intent) {
		// setIntent comes first, so later getIntent calls such as those in canRestartActivity and
		// restartActivity see the new extras. The layout is then redrawn for whatever status
		// handleIntent set.
		setIntent(intent);
		handleIntent(intent);
		setLayout();
	}

	@Override
	public void onPause() {
		super.onPause();

		VideoModule videoModule = VideoModule.getInstance();

		// 動画一時停止
		if(videoModule.getStatus() == VideoModule.EnumVideoModuleStatus.ACTIVE){
			// Only an ACTIVE video is paused and hidden. When the surface is created again,
			// surfaceCallback resumes a video left in PAUSE.
			videoModule.videoModulePause();
			videoSurfaceView.setVisibility(View.INVISIBLE);
		}

		// UDP受信中断
		videoModule.resMessageStop();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * 受信したIntentを処理する.
	 * <p>
	 * バージョンエラー、通信エラー、着信・監視のシグナリングを処理する。
	 * @param intent 受信Intent
	 */
	public final void handleIntent(Intent intent) {
		// A null intent is ignored. The checks run in order: version difference, error code, then
		// signalling; an error code stops before signalling is read.
		if (intent == null) {
			return;
		}
		// The DIFFERENCE extra is removed after it is read, so handling the same intent again does
		// not repeat the version error. setVersionError also skips if a VERS_ERROR dialog exists.
		if (intent.hasExtra("DIFFERENCE")) {
			VersionComparison difference = (VersionComparison) intent.getSerializableExtra("DIFFERENCE");
			intent.removeExtra("DIFFERENCE");
			setVersionError(difference);
		}
		// 999 marks a missing ERRORCODE. Any other value tears the call down and shows a
		// communication error with the MID extra, or -1 if MID is absent.
		int errorCode = intent.getIntExtra("ERRORCODE", 999);
		if (errorCode != 999) {
			dismissDialogs();
			setKeepScreenOn(false);
			try {
				unregisterReceiver(networkReceiver);
			} catch (IllegalArgumentException e) {
				// 未登録の場合は無視。
			}
			cleanupCall();
			int mid = intent.getIntExtra("MID", -1);
			showErrorDialog(getString(R.string.title_communication_error), mid, errorCode, "COMM_ERROR");
			isErrorState = true;
			return;
		}
		AiaccLibSignalingPrm signalingPrm = (AiaccLibSignalingPrm) intent.getParcelableExtra("SIGNALING_PRM");
		// Signalling is handled only when a SIGNALING_PRM parcel is present and MID is not -1.
		if (signalingPrm != null) {
			int mid = intent.getIntExtra("MID", -1);
			if (mid != -1) {
				if (mid == 23001) {
					// 着信
					// An incoming call whose CID matches an earlier cancel request is dropped
					// without showing the call screen.
					if (callManager.getCallCancelReqCID().equals(intent.getStringExtra("CID"))) {
						// キャンセル済みの着信
						endCall(false);
						return;
					}
					// The call fields are copied into CallManager. The room-data and in-home flags
					// are reset, so checkCompleteData waits for both again before moving to
					// INCOMING.
					status = CallStatus.PREP_INCOMING;
					callManager.setCallId(intent.getStringExtra("CID"));
					callManager.setCorCliId(intent.getStringExtra("COR_CLIID"));
					callManager.setCallKind(signalingPrm.getnCallKind());
					callManager.setTermKind(signalingPrm.getnTermKind());
					callManager.setTermId(signalingPrm.getnTermId());
					callManager.addReceiveMsgHistory(mid, 0);
					callManager.setCallReqCID(intent.getStringExtra("CID"));
					callManager.setDidSetRoomData(false);
					callManager.setDidInHomeJudge(false);
					if (status == CallStatus.PREP_INCOMING) {
						incomingTrace.start();
					}
					// The notification count is reset and the pending status timeout is cancelled.
					// Then CallManager is asked to register the receiving user, and its reply goes
					// to replyHandler.
					PushController.getInstance().notificationCount = 0;
					cancelTimeout();
					callManager.replyAddReceiveSendUser(replyHandler);
				} else if (mid == 30001) {
					// 監視
					if (callManager.status == RelayManager.Status.MONITOR) {
						// 30001 moves to PREP_MONITOR only when CallManager's relay status is
						// already MONITOR; otherwise status stays as it was.
						status = CallStatus.PREP_MONITOR;
					}
					LogBuilder.start("=== mStatus更新 === mStatus:").append(status).toString();
				}
				// This runs for any MID other than -1, so an unknown MID still refreshes
				// screenCode from the unchanged status.
				updateScreenCode(status);
			}
		}
	}

	/**
	 * スクリーン幅高さ判定.
	 * <p>
	 * 横幅より縦幅が長ければ縦向きと判定する。
	 *
	 * @return 縦向きの場合 true
	 */
	public final boolean isPortrait(){
		// Compares the default display's width and height, so a square display counts as
		// landscape.
		Display display = getWindowManager().getDefaultDisplay();
		Point point = new Point();
		display.getSize(point);
		return point.x < point.y;
	}

	/** スリープ設定を変更する.
	 *
	 * @param keepScreenOn
	 */
	public final void setKeepScreenOn(boolean keepScreenOn) {
		if (keepScreenOn) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	/**
	 * バイブレーションと着信音/インターホン音を停止する.
	 */
	public final void stopRingtone() {
		// Vibration is always switched off; the media player is stopped only while something is
		// playing.
		PushController.vibrate(this, false);

		if (AudioSessionUtil.getInstance().isMediaPlaying()) {
			AudioSessionUtil.getInstance().stopMediaPlayer();
		}
	}

	/** 画面描画セットアップ.
	 *
	 */
	public final void initViews() {
		// フルスクリーン設定
		setFullscreen();

		// View要素のセット
		finishButton 			= (ImageView)findViewById(R.id.finishButton);
		callButton				= (ImageView)findViewById(R.id.callButton);
		micmuteButton 			= (ImageView)findViewById(R.id.micmuteButton);
		speakerButton 			= (ImageView)findViewById(R.id.speakerButton);
		// Each listener only forwards to its didPress method. When initViews runs again after a
		// configuration change, fresh listeners are bound to the newly inflated views.
		speakerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				didPressSpeakerButton();
			}
		});
		finishButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				didPressFinishButton();
			}
		});
		callButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				didPressResponseButton();
			}
		});
		micmuteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				didPressMicMuteButton();
			}
		});
		slider1Layout 			= (RelativeLayout)findViewById(R.id.slider1);
		slider2Layout 			= (RelativeLayout)findViewById(R.id.slider2);

		slideBar1 				= (ImageView)findViewById(R.id.slideBar1);
		// 解錠スライダー用の矢印
		arrow1 					= (ImageView)findViewById(R.id.arrow1);
		// Both arrows share this activity's onTouch, which tells them apart by comparing with
		// arrow1.
		arrow1.setOnTouchListener(this);
		slideBar2 				= (ImageView)findViewById(R.id.slideBar2);
		// オプションスライダー用の矢印
		arrow2 					= (ImageView)findViewById(R.id.arrow2);
		arrow2.setOnTouchListener(this);
		blackView = findViewById(R.id.black);

		frameLayout = (FrameLayout) findViewById(R.id.frame);

		if(isPortrait() || MyApplication.isTablet) {
            partsLayout = (LinearLayoutCompat)findViewById(R.id.parts);
        }

		videoSurfaceView = (VideoSurfaceView) findViewById(R.id.video_surface_view);

		// The surface starts hidden. updateVideoSurface makes it visible, and the surface's
		// creation then reaches surfaceCallback.
		videoSurfaceView.setCallback(this);
		videoSurfaceView.setVisibility(View.INVISIBLE);

		videoScrollView = (VideoScrollView) findViewById(R.id.scroll);
		videoScrollView.mVideoView = videoSurfaceView;
	}

	/**
	 * フルスクリーン対応
	 * <p>
	 * タブレット以外の縦向き時はステータスバーを表示.
	 * タブレット、又は、横向き時はフルスクリーン.
	 */
	public final void setFullscreen() {
		if (!MyApplication.isTablet && isPortrait()) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	/**
	 * Redraws the screen for the current status: per-status button visibility, ringing and video
	 * first, then both sliders, and finally dismisses the wait spinner unless updateVideoSurface
	 * has just started the video-wait spinner. It also resets isButtonClicked, so every redraw
	 * re-enables the buttons and sliders.
	 */
	public final void setLayout() {

		setFullscreen();

		// ボタン押下状態を初期化
		isButtonClicked = false;

		LogBuilder.start("======== setLayout ======= mStatus:").append(status).toString();

		// This stays true for statuses that never call updateVideoSurface, so their spinner is
		// always dismissed at the end.
		boolean isNeedDissmissDialog = true;

		switch (status) {
			// プロセス準備中
			case PREP_INCOMING :
				// 背景を黒く
				blackView.setVisibility(View.VISIBLE);

				// 音声モードボタン非表示
				speakerButton.setVisibility(View.INVISIBLE);

				// マイクミュートボタン非表示
				micmuteButton.setVisibility(View.INVISIBLE);
				break;
			case INCOMING :
				// 被呼画面表示計測終了
				incomingTrace.stop();

				// The incoming-screen trace started in handleIntent ends here. updateVideoSurface
				// only sets isFormatChanged in this status, so the black backdrop is hidden just
				// below.
				isNeedDissmissDialog = updateVideoSurface();

				if (isFormatChanged) {
					// 黒背景を消す
					blackView.setVisibility(View.GONE);
				}
				// 音声モードボタン非表示
				speakerButton.setVisibility(View.INVISIBLE);
				// マイクミュートボタン非表示
				micmuteButton.setVisibility(View.INVISIBLE);

				// 自動応答以外は応答ボタン非表示
				if (!isAutoAnswer) {
					callButton.setVisibility(View.INVISIBLE);
				}

				//バイブレーション＆メディア再生を行う
				if (! AudioSessionUtil.getInstance().isMediaPlaying()) {
					// The ringtone is chosen by using the intercom_sound preference as an index
					// into RingtoneIds' raw resources, with index 0 when unset.
					int soundId = RingtoneIds.getRawResources()[((Integer) AppPrefs.instance.getPref("intercom_sound", 0)).intValue()];

					boolean isVibrate = true;
					boolean isMediaPlaying = true;
					// On API 26 and later the incoming notification channel decides. LOW or MIN
					// importance silences both sound and vibration; otherwise vibration follows
					// the channel's own vibrate setting.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						// 着信のNotificationChannel取得
						NotificationChannel notificationChannel = getSystemService(NotificationManager.class)
									.getNotificationChannel(getString(R.string.notice_incoming_channel_id));
						int importance = notificationChannel.getImportance();
						// 重要度が低い場合
						if (NotificationManager.IMPORTANCE_LOW == importance || NotificationManager.IMPORTANCE_MIN == importance) {
							isMediaPlaying = false;
							isVibrate = false;
						} else {
							if (!notificationChannel.shouldVibrate()) {
								isVibrate = false;
							}
						}
					}

					// サイレントモード チェック
					AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

					// Sound plays only in normal ringer mode. Silent and vibrate modes skip the
					// ringtone, but vibration still follows isVibrate.
					if ((null != audioManager)
							&& (AudioManager.RINGER_MODE_SILENT != audioManager.getRingerMode()
							&& AudioManager.RINGER_MODE_VIBRATE != audioManager.getRingerMode())) {
						// Builds an android.resource URI from the resource ID's package, type and
						// entry names, and plays it on the ring stream.
						Uri audio = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
								getResources().getResourcePackageName(soundId) + '/' +
								getResources().getResourceTypeName(soundId) + '/' +
								getResources().getResourceEntryName(soundId));

						if (isMediaPlaying) {
							AudioSessionUtil.getInstance().startMediaPlayer(this, audio, true, AudioManager.STREAM_RING);
						}
					}

					if (isVibrate) {
						PushController.vibrate(this, true);
					}
				}

				break;
			case CALLING :
				// Reaching CALLING marks the call screen as shown and counts a success.
				// releaseCall asks for a review once success_counter reaches 3.
				isInCallScreen = true;
				AppPrefs.instance.incrementSuccessCounter();

				// 応答中計測終了
				callTrace.stop();

				// 黒背景を消す
				blackView.setVisibility(View.GONE);

				isNeedDissmissDialog = updateVideoSurface();

				// スピーカーボタン設定
				updateSpeakerIcon();

				// マイクミュート設定
				micmuteButton.setImageDrawable(getMicDrawable());
				micmuteButton.setVisibility(View.VISIBLE);

				// 応答ボタン消去
				callButton.setVisibility(View.INVISIBLE);
				break;
			case PREP_MONITOR :
				// スピーカーボタン設定
				updateSpeakerIcon();

				// マイクミュートボタン消去
				micmuteButton.setVisibility(View.INVISIBLE);
				break;
			case MONITOR :
				if (isFormatChanged) {
					// 黒背景を消す
					blackView.setVisibility(View.GONE);
				}

				isNeedDissmissDialog = updateVideoSurface();

				// スピーカーボタン設定
				updateSpeakerIcon();

				// マイクミュートボタン消去
				micmuteButton.setVisibility(View.INVISIBLE);
				break;
			default:
				break;
		}

		// 画面ロック解除スライダー表示制御
		layoutSlider(1, slider1Layout, arrow2, isUnlockDone);

		// オプション出力スライダー表示制御
		layoutSlider(2, slider2Layout, arrow1,  isOptionDone);

		if (isNeedDissmissDialog) {
			// ダイアログ解除
			dismissDialogs();
		}
	}

	/**
	 * 画面ロック解除、オプション出力スライダーのレイアウトを設定.
	 *
	 * <br>
	 * タブレット以外の横向き時は横向き用の矢印サイズを使う。
	 *
	 * @param index 1: 画面ロック解除  2: オプション出力
	 * @param parent 画面ロック解除、オプション出力スライダー レイアウト
	 * @param belowItem もう一方のスライダーの矢印：処理済みの場合は非表示にする。
	 * @param isDone 解除、又は、オプション済みならば、true
	 */
	public final void layoutSlider(int index, RelativeLayout parent, ImageView belowItem, boolean isDone) {

		// 有効なとき
		String key = index == 1 ? "slider_unlock" : "slider_option";
		// A slider is shown only when its preference is true; a missing preference means hidden.
		if ((Boolean) AppPrefs.instance.getPref(key, Boolean.FALSE)) {
			parent.setVisibility(View.VISIBLE);

			// Phones in landscape use the landscape arrow size. getDimension returns pixels, which
			// are truncated to int.
			int sizeRes = (!isPortrait() && !MyApplication.isTablet) ? R.dimen.slider_arrow_size_land
					: R.dimen.slider_arrow_size;
			int size = (int)getResources().getDimension(sizeRes);

			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(size, size);

			// 縦中央
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, parent.getChildAt(3).getId());

			// This relies on child order in the slider layout. Child 3 is the vertical anchor and
			// end side, child 0 the start side, and child 2 is the view that receives these
			// parameters.
			if (isDone) {
				// 処理済みのため、終端側へ配置
				layoutParams.addRule(RelativeLayout.START_OF, parent.getChildAt(3).getId());
				// Once this slider is done, the other slider's arrow is hidden, which matches what
				// the drag handlers do.
				belowItem.setVisibility(View.INVISIBLE);
			} else {
				// 開始側へ配置
				layoutParams.addRule(RelativeLayout.END_OF, parent.getChildAt(0).getId());
			}
			parent.getChildAt(2).setLayoutParams(layoutParams);
		} else {
			parent.setVisibility(View.GONE);
		}
	}

	/** スピーカーアイコンを更新.
	 *
	 * <br>
	 * タブレットの場合、スピーカーアイコンを非表示。
	 */
	public final void updateSpeakerIcon() {

		// タブレットの場合、スピーカーアイコンを非表示。
		if (MyApplication.isTablet) {
			speakerButton.setVisibility(View.INVISIBLE);
			return;
		}
        int id;
        Drawable drawable;
		if(isPortrait()) {
		    id = isSpeakerOn ? R.drawable.btn_speaker_on_port : R.drawable.btn_speaker_off_port;
			drawable = getDrawable(id);
		}else{
            id = isSpeakerOn ? R.drawable.btn_speaker_on_land : R.drawable.btn_speaker_off_land;
			drawable = getDrawable(id);
		}
		speakerButton.setImageDrawable(drawable);
		speakerButton.setVisibility(View.VISIBLE);
	}

	/**
	 * マイクミュートボタンの画像を取得.
	 * @return ミュート状態と画面向きに応じた画像
	 */
	public final Drawable getMicDrawable() {
		if (MyApplication.isTablet) {
			return getDrawable(isMicMuted ? R.drawable.btn_micmute_on : R.drawable.btn_micmute_off);
		}
		if (isPortrait()) {
			return getDrawable(isMicMuted ? R.drawable.btn_micmute_on_port : R.drawable.btn_micmute_off_port);
		}
		return getDrawable(isMicMuted ? R.drawable.btn_micmute_on_land : R.drawable.btn_micmute_off_land);
	}

    /**
     * 動画の表示準備
     * <p>
     * 着信、通話以外で動画未表示の場合は動画受信待ちタイマーを開始する。
     * @return ダイアログを解除する必要がある場合 true
     */
    public final boolean updateVideoSurface() {
        boolean isNeedDismissDialog = true;
        // Without an available video codec nothing is armed: the surface is simply shown and the
        // method returns true.
        if (callManager.isAvailableVideoCodec())
        {
            // In INCOMING and CALLING only isFormatChanged is set, which lets setLayout hide the
            // black backdrop.
            if (CallStatus.INCOMING == status || CallStatus.CALLING == status) {
                isFormatChanged = true;

            } else {

                // Other statuses with the surface still hidden start a 65-second spinner. On
                // expiry the activity restarts once if canRestartActivity allows it; otherwise an
                // error with result code 52 is shown, tagged activityFinish so its button calls
                // releaseCall.
                if (videoSurfaceView.getVisibility() != View.VISIBLE) {
                    // 動画受信中タイマー開始
                    dialogTimer.showSpinner(getSupportFragmentManager(), new Runnable() {
                        @Override
                        public void run() {
                            dismissDialogsFromHelper(CallActivity.this);

                            if (canRestartActivity(CallActivity.this)) {
                                restartActivity(CallActivity.this);
                            } else {
                                // 動画受信タイムアウトのエラー表示
                                showErrorDialog(getString(R.string.title_communication_error), 0,
                                        52, "activityFinish");
                            }

                        }
                    }, 65000);
                    // The video-wait spinner must stay up, so setLayout skips dismissDialogs.
                    isNeedDismissDialog = false;
                }
            }

            LogBuilder.start("sub_setLayout_videoSurface() VideoModule.getInstance().getStatus() = ")
                    .append(VideoModule.getInstance().getStatus()).toString();

            // 再生中の場合、受信時刻を更新
            if(VideoModule.getInstance().getStatus().equals(VideoModule.EnumVideoModuleStatus.ACTIVE)) {
                // An ACTIVE stream gets its UDP last-receive time refreshed on every redraw.
                VideoModule.getInstance().mUdpUnit.updateLastRecvTime();
            }
        }

        // The surface is made visible in every case, which lets its surface be created and reach
        // surfaceCallback.
        videoSurfaceView.setVisibility(View.VISIBLE);

        return isNeedDismissDialog;

    }

	/**
	 * Activityの再起動を許可するかどうかチェックする.
	 * <p>
	 * TRIED_RESTARTING_ACTIVITY が付与されている場合は再起動不可.<br>
	 * ステータスが着信準備中・着信の場合で、
	 * 接続終了前、または自動応答かつインターホン以外の場合に再起動可.
	 *
	 * @return Activityの再起動可能な場合は true 再起動不可の場合は false
	 */
	public static boolean canRestartActivity(CallActivity activity) {
		final Intent intent = activity.getIntent();
		boolean canRestart = false;
		// 一度再起動済みの場合は再起動出来ない
		if (!intent.getBooleanExtra("TRIED_RESTARTING_ACTIVITY", false)) {
			boolean isValidStatus;
			// ステータスチェック
			switch (activity.status) {
				case PREP_INCOMING:
				case INCOMING:
					isValidStatus = true;
					LogBuilder.start("再起動可能なステータスか判定 : 可能(ステータス ").append(activity.status).append(" )").toString();
					break;
				default:
					isValidStatus = false;
					LogBuilder.start("再起動可能なステータスか判定 : 不可(ステータス ").append(activity.status).append(" )").toString();
					break;
			}

			// Example: INCOMING with isTerminated true restarts only for an auto-answer call that
			// is not an intercom. PREP_INCOMING with isTerminated false always restarts, but only
			// once.
			if (isValidStatus && (!activity.isTerminated || (activity.isAutoAnswer && !activity.isIntercom))) {
				canRestart = true;
			}
		}

		return canRestart;
	}

	/**
	 * Activityを作り直す.
	 * <p>
	 * CallManager をクリーンアップし、同じIntentでActivityを再起動する.
	 */
	public static void restartActivity(CallActivity activity) {
		// Because this runs under stateLock and checks isRestarting, a restart happens at most
		// once. It also never runs after endCall or cleanupCall, which set the same flag.
		synchronized (activity.stateLock) {
			if (!activity.isRestarting) {
				activity.isRestartingActivity = true;
				activity.isRestarting = true;

				// The flag stays set through this instance's onDestroy, which clears it only on a
				// normal destroy.
				activity.callManager.isDoingCleanupForRestartActivity = true;

				// CallManager からクリーンアップを行う
				activity.callManager.cleanupForRestartActivity();

				// Intents with FLAG_ACTIVITY_CLEAR_TASK are relaunched here without the banner
				// payload, so onCreate does not show the notification again. Other intents are
				// relaunched from onDestroy.
				if (!activity.isNotFromHistory()) {
					final Intent intent = activity.getIntent();
					intent.removeExtra("PAYROAD_FOR_BANNER");
					intent.putExtra("TRIED_RESTARTING_ACTIVITY", true);
					activity.startActivity(intent);
				}
				// releaseCall finishes the task. Because isRestartingActivity is set, ringing and
				// vibration keep running across the relaunch.
				activity.releaseCall();
			}
		}
	}

	/** 起動IntentにFLAG_ACTIVITY_CLEAR_TASKが付いていない場合 true.
	 *
	 * @return
	 */
	public final boolean isNotFromHistory() {
		return ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) == 0);
	}

	/**
	 * 音声開始
	 */
	public static void startCalling(CallActivity activity) {
		VideoModule videoModule = VideoModule.getInstance();
		// For monitoring, onVideoRecvStart has already started audio. Only calls start the audio
		// session and speaker here.
		if (activity.status != CallStatus.MONITOR) {
			//--- オーディオの初期化 ---
			AudioSessionUtil.getInstance().startAudioSession(activity);
			// スピーカ設定
			activity.isSpeakerOn = AudioSessionUtil.getInstance().initSpeakerphone(activity);
			videoModule.addStartSperker();
		}
		// ステータス変化
		activity.status   = CallStatus.CALLING;
		activity.updateScreenCode(activity.status);

		// UIを更新
		activity.setLayout();

		// タイマーもキャンセルし新しく始める
		activity.cancelTimeout();
		// With status now CALLING, the new timeout is 200 seconds.
		activity.startTimeout();

		// マイクミュート設定
		boolean isMicMuted = activity.isMicMuted;
		// Applies the user's mute choice to the new audio session again and stores the state that
		// was actually set.
		activity.isMicMuted = AudioSessionUtil.getInstance().setMicrophoneMute(activity, isMicMuted);

		// 音声送信
		videoModule.setAudioParam(IAudioController.EnumAudioParam.MIC_GAIN,-12);
		videoModule.setAudioParam(IAudioController.EnumAudioParam.SP_GAIN,0);

		videoModule.micDataSendStart();
	}

	/**
	 * 本Activity終了時コール
	 * <p>
	 * スレッドとリスナーをクリア
	 */
	public void releaseCall() {

		/** 初回終了フラグを更新 */
		callManager.setFirstCreate(false);

		/** すべてのタイマーを無効として更新する */
		callManager.disableAllWaitTimers();

		// ステータスを"未接続"に変更
		status = CallStatus.DISCONNECT;

		VideoModule videoModule = VideoModule.getInstance();
		// 動画再生中の場合
		if (videoModule.getStatus() != VideoModule.EnumVideoModuleStatus.NOTACTIVE) {
			videoModule.videoModuleStop(true);
			isVideoRunning = false;
		}

		VideoModule.getInstance().resMessageStop();

		if (!isRestartingActivity) {
			AudioSessionUtil.getInstance().stopMediaPlayer();
			PushController.vibrate(this, false);
		}

		// 応答ハンドラー除去
		if (replyHandler != null) {
			replyHandler = null;
		}

		// After these are cleared, late server replies no longer reach any handler of this
		// activity.
		callManager.setSendHandler(null);
		callManager.setReceiveHandler(null);
		callManager.setFailureHandler(null);

		// Both timer fields end up null. cancelTimeout checks for that, but startTimeout posts to
		// timerHandler directly, so it must not be called on this instance afterwards.
		if(timerRunnable != null && timerHandler != null) {
			// タイマーイベント処理の取り消し
			cancelTimeout();
			timerHandler = null;
			timerRunnable  = null;
		}

		if (CommBroadcastReceiver.screenOffListener != null){
			CommBroadcastReceiver.screenOffListener = null;
		}

		if (CommBroadcastReceiver.callStateCallback != null){
			CommBroadcastReceiver.callStateCallback = null;
		}

		// ダイアログ解除
		dismissDialogs();
		dialogTimer.callback = null;

		// A review is requested only when the finish button set shouldShowReview, display_review
		// is true (the default) and success_counter is at least 3. For example, a third successful
		// call ended with the finish button qualifies.
		if (shouldShowReview &&
				(Boolean) AppPrefs.instance.getPref("display_review", Boolean.TRUE) &&
				((Integer) AppPrefs.instance.getPref("success_counter", 0)).intValue() >= 3) {
			AppPrefs.instance.requestReview(this, TAG);
			// If the app had just returned to the foreground, MenuActivity is started before this
			// activity finishes.
			if (MyApplication.lifecycleState == MyApplication.LifecycleState.RETURND_TO_FOREGROUND) {
				Intent intent = new Intent(getApplicationContext(), MenuActivity.class);
				startActivity(intent);
			}
			finish();
		}
		// 本アクティビティを終了
		finishAndRemoveTask();
	}

	/**
	 * 着信画面への遷移条件チェック
	 * @param isNeedRefresh
	 */
	public final void checkCompleteData(final boolean isNeedRefresh) {
		// Works on a copy of status, so screen code and redraw change only when the status
		// actually moves. The only move is from PREP_INCOMING to INCOMING, once room data, the
		// in-home judgement and isIncoming are all true.
		CallStatus wkStatus = status;
		if (CallStatus.PREP_INCOMING == wkStatus &&
				callManager.isDidSetRoomData() &&
				callManager.isDidInHomeJudge() &&
				isIncoming) {
			// RoomData取得完了かつ在宅判定完了かつ着信の場合は画面遷移
			wkStatus = CallStatus.INCOMING;
		}
		if (wkStatus != status) {
			status = wkStatus;
			updateScreenCode(status);
			// The redraw is posted to the UI thread. With isNeedRefresh false, only status and
			// screen code change.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if ( isNeedRefresh ){
						refreshLayoutFromUi(CallActivity.this);
					}
				}
			});
		}
	}

	@Override
	public void didSetRoomData(int reqCode, int rsltCode){

		// The callback is detached before the result is handled, so any later result needs it set
		// again.
		roomDataManager.setCallback(null);
		// サーバー状態判別

		switch(rsltCode){
			// 200 marks room data as received and lets checkCompleteData advance an incoming call.
			// When monitoring, it then looks for a terminal to watch.
			case 200:
				callManager.setDidSetRoomData(true);
				checkCompleteData(true);

				if (status == CallStatus.PREP_MONITOR) {

					HashMap<Integer, HashMap<String, Object>> termInfList =
							(HashMap<Integer, HashMap<String, Object>>) roomDataManager.getRoomData().get("TERM_INF");
					// Monitors the first terminal whose CMR_STS is 1 and TERM_KIND is 5. HashMap
					// iteration order decides which one when several match.
					if (null != termInfList && termInfList.size() > 0) {
						for (Map.Entry<Integer, HashMap<String, Object>> entry : termInfList.entrySet()) {
							HashMap<String, Object> termInf = entry.getValue();
							// TERM_KIND is read before the CMR_STS and TERM_KIND test, so the
							// chosen terminal's kind can be copied into the monitor request.
							int termKind = (Integer) termInf.get("TERM_KIND");

							// カメラ状態1かつ端末種別5の端末を監視対象とする
							if (((Integer) termInf.get("CMR_STS")).intValue() == 1
									&& ((Integer) termInf.get("TERM_KIND")).intValue() == 5) {
								// 監視対象TermId準備
								AiaccLibSignalingPrm aiaccLibSignalingPrm = new AiaccLibSignalingPrm();
								aiaccLibSignalingPrm.setnTermId(entry.getKey());
								aiaccLibSignalingPrm.setnTermKind(termKind);

								// 親機監視接続要求
								callManager.monitorRequest(aiaccLibSignalingPrm, new CallEventHandler(this, Looper.getMainLooper()));
								// Returns after the first request, so at most one monitor
								// connection is requested.
								return;
							}
						}
					}

					// The in-use dialog is reached when no terminal can be monitored.
					setKeepScreenOn(false);

					try {
						unregisterReceiver(networkReceiver);
					} catch (IllegalArgumentException e) {
						// 未登録の場合は無視。
					}

					// cleanupCall sets isRestarting. The in-use dialog's OK therefore goes through
					// onPositive's MONITOR_FINISH case straight to releaseCall.
					cleanupCall();

					// 使用中ダイアログ表示
					MessageDialog.Params params = new MessageDialog.Params();
					params.okText = getString(R.string.btn_ok);
					params.layoutMode = ChoiceDialogController.DialogType.ERROR;
					params.callback = this;

					MessageDialog dialog = MessageDialog.newInstance(params);
					CallCancelAlertListener cancelListener = new CallCancelAlertListener(this);
					if (dialog.cancelListener == null) {
						dialog.cancelListener = cancelListener;
					}

					params.title = getString(R.string.title_in_use);
					params.message = getString(R.string.msg_in_use);
					dialog.show(getSupportFragmentManager(), "MONITOR_FINISH");
				}
				break;
			case 410:
				// 410 returns to the menu with mid 80001, passing the room data manager's own
				// result code rather than rsltCode.
				returnToMenu(80001, roomDataManager.mRsltCd);
				break;
			case 451:
				dismissDialogs();
                // 451 shows a EULA failure with the request code as mid. Any other code shows a
                // communication error with mid 80001.
                showErrorDialog(getString(R.string.title_eula_failed), reqCode, rsltCode, "EULA_FAILED");
				isErrorState = true;
				break;
			default:
				dismissDialogs();
				showErrorDialog(getString(R.string.title_communication_error), 80001, rsltCode, "COMM_ERROR");
				break;
		}
	}

	/**
	 * 解錠・オプション出力の結果表示
	 * @param result 結果 0: 成功 2: メニューへ戻る その他: 失敗
	 * @param kind 1: 解錠 その他: オプション出力
	 */
	public void showUnlockResult(int result, int kind) {
		ChoiceDialogController.DialogType errorType = ChoiceDialogController.DialogType.ERROR;
		setKeepScreenOn(false);
		ErrorDialog.ErrorParams errorParams = new ErrorDialog.ErrorParams();
		MessageDialog.Params params = new MessageDialog.Params();
		params.okText = getString(R.string.btn_ok);
		params.layoutMode = errorType;
		params.callback = this;
		errorParams.positiveButton = getString(R.string.btn_ok);
		errorParams.type = errorType;
		// 0 shows a success message; 2 returns to the menu with mid 27021 for unlock or 27121 for
		// option output; any other value shows a failure dialog. Both dialogs close themselves
		// after 3 seconds.
		if (result != 0) {
			if (result == 2) {
				returnToMenu(kind != 1 ? 27121 : 27021, result);
				return;
			}
			errorParams.title = getString(kind == 1 ? R.string.title_unlock_failed : R.string.title_option_failed);
			errorParams.message = getString(kind == 1 ? R.string.msg_unlock_failed : R.string.msg_option_failed);
			final ErrorDialog dialog = ErrorDialog.newInstance(errorParams, screenCode,
					String.valueOf(kind != 1 ? 27121 : 27021), result, this);
			DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialogInterface) {}
			};
			if (dialog.cancelListener == null) {
				dialog.cancelListener = cancelListener;
			}
			dialog.show(getSupportFragmentManager(), "UNLOCK_FAILED");
			// 3秒後に自動で閉じる
			dialogHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// The auto-close runs only while the dialog still has a fragment manager and
					// is marked attached. Pressing its button removes every dialogHandler
					// callback, which cancels this close.
					if (dialog.getFragmentManager() != null) {
						if (dialog.attached) {
							dialog.attached = false;
							dialog.dismissAllowingStateLoss();
						}
					}
				}
			}, 3000L);
		} else {
			params.title = getString(kind == 1 ? R.string.title_unlock_successfully : R.string.title_option_successfully);
			final MessageDialog dialog = MessageDialog.newInstance(params);
			DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialogInterface) {}
			};
			if (dialog.cancelListener == null) {
				dialog.cancelListener = cancelListener;
			}
			dialog.showDialog(getSupportFragmentManager(), "UNLOCK_SUCCESS", null, MessageDialog.Priority.LOW);
			// 3秒後に自動で閉じる
			dialogHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Same auto-close for the success dialog. It needs only a fragment manager,
					// then resets the dialog and clears its shown flag.
					if (dialog.getFragmentManager() != null) {
						dialog.resetAndDismiss();
						dialog.shown = false;
					}
				}
			}, 3000L);
		}
	}

	/**
	 * エラーダイアログ表示
	 * @param title
	 * @param mid 問題番号
	 * @param rsltCode 結果コード
	 */
	public final void showErrorDialog(String title, int mid, int rsltCode, String tag) {
		// Tears everything down before showing the dialog: keep-screen-on off, network receiver
		// removed, call cleaned up and ringing stopped. The tag selects the onPositive or
		// onNegative branch that runs afterwards.
		setKeepScreenOn(false);

		try {
			unregisterReceiver(networkReceiver);
		} catch (IllegalArgumentException e) {
			// 未登録の場合は無視。
		}

		cleanupCall();

		ErrorDialog.ErrorParams params = new ErrorDialog.ErrorParams();
		params.title = title;
		params.message = "" ;
		// 問題番号が0の場合は"00000"とする
		String code = mid == 0 ? "00000" : String.valueOf(mid);
		params.positiveButton = getString(R.string.btn_ok);
		params.type = ChoiceDialogController.DialogType.ERROR;

		stopRingtone();

		ErrorDialog dialog = ErrorDialog.newInstance(params, screenCode, code, rsltCode, this);

		dialog.show(getSupportFragmentManager(), tag);
	}

	/** クリーンアップ.
	 *
	 * 終了処理中フラグを上げて、クリーンアップ.
	 */
	public final void cleanupCall() {
		// Unlike endCall, no completion handler is passed, so the activity stays open until a
		// dialog callback calls releaseCall. isRestarting sends those callbacks down that path and
		// also blocks restartActivity.
		synchronized (stateLock) {
			isRestarting = true;
			VideoModule.getInstance().resMessageStop();
			// 動画再生中の場合
			if (VideoModule.getInstance().getStatus() != VideoModule.EnumVideoModuleStatus.NOTACTIVE) {
				isVideoRunning = false;
				VideoModule.getInstance().videoModuleStop(true);
			}

			callManager.cleanup(null, false);
		}
	}

	/**
	 * 通話終了.
	 *
	 * @param needWaitDialog true: 待機ダイアログを表示し5秒後に終了, false: クリーンアップ完了後に終了
	 */
	public final void endCall(final boolean needWaitDialog) {
		// Setting isRestarting under stateLock stops restartActivity from running afterwards.
		synchronized (stateLock) {
			isRestarting = true;

			// With the wait dialog, releaseCall runs when the 5-second spinner expires, whether or
			// not cleanup has finished. Without it, releaseCall waits for CallManager to report
			// cleanup with what 91001.
			if (needWaitDialog) {
				// 待機ダイアログ表示 5秒後に終了
				dialogTimer.showSpinner(getSupportFragmentManager(), new Runnable() {
					@Override
					public void run() {
						releaseCall();
					}
				}, 5000);
			}
			VideoModule.getInstance().resMessageStop();
			// 動画再生中の場合
			if (VideoModule.getInstance().getStatus() != VideoModule.EnumVideoModuleStatus.NOTACTIVE) {
				isVideoRunning = false;
				VideoModule.getInstance().videoModuleStop(true);
			}

			// The handler is bound to the calling thread's looper, so endCall must run on a thread
			// that has a Looper, such as the main thread.
			callManager.cleanup(new Handler(Looper.myLooper()) {
				@Override
				public void handleMessage(Message message) {
					// クリーンアップ完了
					if (message.what == 91001) {
						if (!needWaitDialog) {
							releaseCall();
						}
					}
				}
			}, false);
		}
	}

	/**
	 * アクティビティ終了前リスナー（ホームボタンで終了時に利用）
	 *
	 */
	@Override
	public void onUserLeaveHint() {
		// Leaving through the Home button is treated like Back: the notification is cancelled and
		// the call ends with the wait dialog.
		PushController.getInstance().cancelNotification(callManager.mDeleteNotifyID);
		endCall(true);
	}

	/**
	 * 通話ステータス
	 */
	public enum CallStatus {
		// 着信準備中
		PREP_INCOMING,
		// 着信応答可
		INCOMING,
		// 通話中
		CALLING,
		// モニター準備中
		PREP_MONITOR,
		// モニター中
		MONITOR,
		// 接続なし
		DISCONNECT
	}

	/**
	 * タイムアウト時間設定
	 */
	public final void startTimeout() {

		// timerRunnable is replaced even when nothing is posted. Calling this twice without
		// cancelTimeout in between leaves the first runnable posted and out of cancelTimeout's
		// reach.
		int milliSec;
		switch (status) {
			case INCOMING : // 着信、65秒
				milliSec = 65000;
				break;
			case CALLING : // 通話、200秒
				milliSec = 200000;
				break;
			case MONITOR : // 監視、80秒
				milliSec = 80000;
				break;
			case DISCONNECT : // 未接続、5秒
				milliSec = 5000;
				break;
			default:
				// タイマーなし
				milliSec = 0;
				break;
		}

		// タイムアウト時は通話終了
		timerRunnable  = new Runnable() {
			@Override
			public void run() {
				// When the timer expires the call ends without the wait dialog.
				endCall(false);
		    }
		};
		if (milliSec != 0) {
			timerHandler.postDelayed(timerRunnable, milliSec);
		}
	}

	/**
	 * タイムアウト予約をキャンセル.
	 *
	 */
	public final void cancelTimeout() {
		// The null checks cover the state after releaseCall, which clears both fields.
		if (timerHandler != null && timerRunnable != null) {
			timerHandler.removeCallbacks(timerRunnable);
		}
	}

	/**
	* 動画・音声の送信を開始する
	* @param msg ハンドラから受け取るメッセージ
	*/
	public static void onVideoSendStart(CallActivity activity, Message msg) {
		// UDP送信準備
		{
			// msg.obj must be a HashMap keyed by strings. Any missing entry falls back to its
			// default before the send is started.
			HashMap<String, Object> audioVideoPrm = (HashMap<String, Object>) msg.obj;

			byte[] encKey = new byte[0];

			if (null != audioVideoPrm.get("ENC_KEY_BIN")) {
				encKey        = (byte[]) audioVideoPrm.get("ENC_KEY_BIN");
			}

			int sessionAudioSSRC   = 0;
			if (null != audioVideoPrm.get("SEND_AUDIO_SSRC")) {
				sessionAudioSSRC       = ((Integer) audioVideoPrm.get("SEND_AUDIO_SSRC")).intValue();
			}

			int sockFd = 0;
			if (null != audioVideoPrm.get("SOCK_FD")) {
				sockFd  = ((Integer) audioVideoPrm.get("SOCK_FD")).intValue();
			}
			int sockFd6 = 0;
			if (null != audioVideoPrm.get("SOCK_FD6")) {
				sockFd6  = ((Integer) audioVideoPrm.get("SOCK_FD6")).intValue();
			}

			VideoModule videoModule = VideoModule.getInstance();
			videoModule.videoModuleSendStart(encKey, sessionAudioSSRC, sockFd, sockFd6);

			// ICEソケットFDをリセット
			activity.callManager.mIceSockfd4 = -1;
			// Both ICE descriptor fields go back to -1 once the sockets have been handed to the
			// video module.
			activity.callManager.mIceSockfd6 = -1;
		}
	}
	
	/**
	 * 受信パラメータをセットして動画・音声の受信を開始する
	 * @param msg
	 */
	public static void onVideoRecvStart(CallActivity activity, Message msg) {

		// Every entry missing from msg.obj falls back to 0 or an empty key.
		HashMap<String, Object> audioVideoPrm = (HashMap<String, Object>) msg.obj;

		byte[] decKey = new byte[0];

		if (null != audioVideoPrm.get("DEC_KEY_BIN")) {
			decKey        = (byte[]) audioVideoPrm.get("DEC_KEY_BIN");
		}

		int audioPT = 0;
		if (null != audioVideoPrm.get("AUDIO_PAYLOAD_TYPE")) {
			audioPT = (int)audioVideoPrm.get("AUDIO_PAYLOAD_TYPE");
		}     // 音声ペイロードタイプ

		int videoPT = 0;
		if (null != audioVideoPrm.get("VIDEO_PAYLOAD_TYPE")) {
			videoPT = (int)audioVideoPrm.get("VIDEO_PAYLOAD_TYPE");
		}		// 映像ペイロードタイプ

		int fecPT = 0;
		if (null != audioVideoPrm.get("FEC_PAYLOAD_TYPE")) {
			fecPT = (int)audioVideoPrm.get("FEC_PAYLOAD_TYPE");
		}

		int audioSSRC = 0;
		if (null != audioVideoPrm.get("RECV_AUDIO_SSRC")) {
			audioSSRC = (int)audioVideoPrm.get("RECV_AUDIO_SSRC");
		}      	// 受信オーディオSSRC

		int videoSSRC = 0;
		if (null != audioVideoPrm.get("RECV_VIDEO_SSRC")) {
			videoSSRC = (int)audioVideoPrm.get("RECV_VIDEO_SSRC");
		}     	// 受信ビデオSSRC

		int sockFd = 0;
		if (null != audioVideoPrm.get("SOCK_FD")) {
			sockFd  = (int)audioVideoPrm.get("SOCK_FD");
		}

		int sockFd6 = 0;
		if (null != audioVideoPrm.get("SOCK_FD6")) {
			sockFd6  = (int)audioVideoPrm.get("SOCK_FD6");
		}

		//--- 動画受信の判定の準備　---
		boolean isMonitor = false;

		// Monitoring has no startCalling step, so audio and speaker are set up here and the
		// receive starts in monitor mode.
		if (activity.status == CallStatus.MONITOR) {
			//--- オーディオの初期化 ---
			AudioSessionUtil.getInstance().startAudioSession(activity);
			// スピーカ設定
			activity.isSpeakerOn = AudioSessionUtil.getInstance().initSpeakerphone(activity);
			isMonitor = true;
		}

		VideoModule videoModule = VideoModule.getInstance();
		// The activity becomes the video callback, which is how videoViewRestart reaches it.
		videoModule.setCallback(activity);

		videoModule.videoModuleRecvStart(decKey, audioPT, videoPT, fecPT, audioSSRC, videoSSRC, isMonitor, sockFd, sockFd6, true);

		// ICEソケットFDをリセット
		activity.callManager.mIceSockfd4 = -1;
		activity.callManager.mIceSockfd6 = -1;

		// スレッドの生成を待機
		if( ! activity.isVideoRunning) {
			// A CallStatusWaiter thread is started only while isVideoRunning is false.
			// releaseCall, cleanupCall and endCall reset that flag to false.
			new Thread(new CallStatusWaiter(activity)).start();
		}
	}

	/**
	 * 受信開始後の画面更新.
	 * <p>
	 * 受信を開始したので、現在のステータスで画面を表示する.
	 */
	public final void afterVideoRecvStart() {
		isReady = true;
		setLayout();
	}

	/**
	 * アラートからのコールバック.
	 * @param viewTag ダイアログのタグ
	 */
	@Override
    public void onPositive(String viewTag) {
        // Error tags end the call. If teardown has already begun (isRestarting), they go straight
        // to releaseCall; otherwise they go through endCall with the wait dialog.
        switch(viewTag) {
			case "PERMISSION_NOT_GRANTED" :
			case "OUTGOING_BUSY" :
			case "OUTGOING_ERROR" :
            case "COMM_ERROR" :
            case "MONITOR_FINISH" :
			case "EULA_FAILED":
                // 終了処理中の場合は、releaseCallに進む
                if (isRestarting) {
                    releaseCall();
                    break;
                }
                endCall(true);
                break;
            // CANCEL_PLAY stops message reception and re-enables the buttons and sliders.
            case "CANCEL_PLAY":
                VideoModule videoModule = VideoModule.getInstance();
                videoModule.resMessageStop();

				isButtonClicked = false;
                break;
				case "UNREGISTERTED_ERROR" :
					// EulaConfActivity is opened and the call released only after CallManager
					// reports cleanup with what 91001.
					Handler handler = new Handler(Looper.myLooper()) {
						@Override
						public void handleMessage(Message message) {
							// クリーンアップ完了
							if (message.what == 91001) {
								Intent eulaIntent = new Intent(getApplicationContext(), EulaConfActivity.class);
								startActivity(eulaIntent);
								releaseCall();
							}
						}
					};

					callManager.cleanup(handler, false);
					break;
				case "UNLOCK_SUCCESS":
				case "UNLOCK_FAILED":
					// Removing every dialogHandler callback also drops the 3-second auto-close of
					// the unlock result dialog.
					dialogHandler.removeCallbacksAndMessages(null);
					break;
				case "activityFinish" :
					releaseCall();
					break;
				default:
					break;
		}
    }

	/**
	 * アラートからのコールバック.
	 */
	@Override
	public void onPositiveClicked(String viewTag) {}

	@Override
	public void onNegative(String viewTag) {
		// Mirrors onPositive, except that PERMISSION_NOT_GRANTED falls to the default case here
		// and does nothing.
		switch(viewTag) {
			case "OUTGOING_BUSY" :
			case "OUTGOING_ERROR" :
			case "COMM_ERROR":
			case "MONITOR_FINISH" :
			case "EULA_FAILED":
				// 終了処理中の場合は、releaseCallに進む
				if (isRestarting) {
					releaseCall();
					break;
				}
				endCall(true);
				break;
			case "CANCEL_PLAY":
				VideoModule videoModule = VideoModule.getInstance();
				videoModule.resMessageStop();
				isButtonClicked = false;
				break;
			case "UNREGISTERTED_ERROR" :
				Handler handler = new Handler(Looper.myLooper()) {
					@Override
					public void handleMessage(Message message) {
						// クリーンアップ完了
						if (message.what == 91001) {
							Intent eulaIntent = new Intent(getApplicationContext(), EulaConfActivity.class);
							startActivity(eulaIntent);
							releaseCall();
						}
					}
				};
				callManager.cleanup(handler, false);
				break;
			case "UNLOCK_SUCCESS":
			case "UNLOCK_FAILED":
				dialogHandler.removeCallbacksAndMessages(null);
				break;
			case "activityFinish" :
				releaseCall();
				break;
			default:
				break;
		}
	}

    /**
     * 待機ダイアログを非表示にする
     */
    public final void dismissDialogs(){
        dialogTimer.dismissWhenReady(getSupportFragmentManager());
    }

	@Override
	public void attachBaseContext(Context newBase) {
		// Wrapping the base context applies the saved app locale before this activity loads any
		// resources.
		super.attachBaseContext(LocaleHelper.wrapWithSavedLocale(newBase));
	}

	@Override
	public void surfaceCallback(SurfaceHolder holder, int width, int height) {
		videoScrollView.setCreateSize(width, height);

		// A paused video resumes on the new surface, and a ready one starts.
		VideoModule.EnumVideoModuleStatus videoStatus = VideoModule.getInstance().getStatus();
		if (videoStatus == VideoModule.EnumVideoModuleStatus.PAUSE) {
			// SurfaceView再作成時は動画を再開
			VideoModule.getInstance().videoModuleResume(holder);
		} else if (videoStatus == VideoModule.EnumVideoModuleStatus.READY) {
			VideoModule.getInstance().videoModuleVideoStart(holder);
		}
	}

	@Override
	public void videoViewRestart() {
		// Hiding and then showing the surface on the UI thread recreates it, which leads back into
		// surfaceCallback.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 一時的に非表示
				videoSurfaceView.setVisibility(View.INVISIBLE);
				// 再表示
				videoSurfaceView.setVisibility(View.VISIBLE);
			}
		});
	}

	// 通話状態が通話中になった場合は終了する
	@Override
	public void onCallState(int state) {
		// Only OFFHOOK ends the call; ringing and idle states are ignored.
		if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
			endCall(false);
		}
	}

	/**
	 * 画面の向きなどの変更に伴ったイベント.
	 * <p>
	 * 言語設定を適用して画面を作り直し、要素のサイズなどを設定いたします。
	 * @param newConfig 新しい設定
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// タブレットで動画非表示の場合は、無視する。
		if (MyApplication.isTablet) {
			// On tablets, a configuration change while video is hidden leaves the current views
			// untouched.
			if (videoSurfaceView.getVisibility() == View.INVISIBLE) {
				return;
			}
		}

		if (status == CallStatus.DISCONNECT) {
			// 呼が切れているので何もしない
		} else {
			VideoModule videoModule = VideoModule.getInstance();

			// An active video is paused. The surface from the re-inflated layout resumes it
			// through surfaceCallback.
			if (videoModule.getStatus() == VideoModule.EnumVideoModuleStatus.ACTIVE) {
				videoModule.videoModulePause();
			}

			android.os.Handler h = new Handler();
			// After 200 ms the saved language is applied again and the layout is inflated and
			// bound again. 100 ms after that, the size listeners and setLayout run on the new
			// views.
			h.postDelayed(new Runnable() {
				@Override
				public void run() {
					// 保存された言語設定を適用
					Configuration conf = getResources().getConfiguration();
					// The language preference, "en" when unset, also becomes the JVM default
					// locale.
					Locale locale = new Locale(AppPrefs.instance.getPref("language", "en").toString());
					Locale.setDefault(locale);
					conf.setLocale(locale);
					getResources().updateConfiguration(conf, null);

					if (!(checkPortrait(CallActivity.this)) && !MyApplication.isTablet) {
						// 横向き (タブレットは縦と同じにする)
						setContentView(R.layout.activity_call_land);
					} else {
						setContentView(R.layout.activity_call);
					}

					initViews();

					android.os.Handler h = new Handler();
					h.postDelayed(new Runnable() {
						@Override
						public void run() {
							setupLayoutListenersFromHelper(CallActivity.this);

							setLayout();

							FragmentManager fragmentManager = getSupportFragmentManager();
							FragmentTransaction ft = fragmentManager.beginTransaction();
							boolean isMessageDialog = false;
							for (Fragment f : getSupportFragmentManager().getFragments()) {
								if (f instanceof MessageDialog) {
									isMessageDialog = true;
								}
							}
							ft.commit();

							// If any MessageDialog fragment is open, no spinner is added.
							// Otherwise the wait spinner is shown for every status except INCOMING
							// and CALLING.
							if (!isMessageDialog) {
								if (status != CallStatus.INCOMING && status != CallStatus.CALLING) {
									showWaitDialog();
								}
							}
						}
					},100);
				}
			}, 200);
		}
	}

	/**
	 * 縦向き判定
	 *
	 * @return 縦向きの場合 true
	 */
	public static boolean checkPortrait(CallActivity activity) {
		return activity.isPortrait();
	}

	/**
	 * レイアウトリスナーを設定
	 */
	public static void setupLayoutListenersFromHelper(CallActivity activity) {
		activity.setupLayoutListeners();
	}

	/**
	 * UIスレッドから画面レイアウトを更新
	 */
	public static void refreshLayoutFromUi(CallActivity activity) {
		activity.setLayout();
	}

	/**
	 * 通話終了
	 */
	public static void endCallFromHelper(CallActivity activity, boolean needWaitDialog) {
		activity.endCall(needWaitDialog);
	}

	/**
	 * タイムアウトをキャンセル
	 */
	public static void cancelTimeoutFromHelper(CallActivity activity) {
		activity.cancelTimeout();
	}

	/**
	 * ダイアログを非表示
	 */
	public static void dismissDialogsFromHelper(CallActivity activity) {
		activity.dismissDialogs();
	}

	/**
	 * 着信音・バイブレーションを停止
	 */
	public static void stopRingtoneFromHelper(CallActivity activity) {
		activity.stopRingtone();
	}

	/**
	 * 解錠スライダーの矢印を初期位置に戻し、オプション矢印を表示する
	 */
	public static void resetUnlockSlider(CallActivity activity) {
		// Uses the arrow's current top as its row, puts it back at the start of the base and shows
		// the option arrow again. isUnlockDone is left unchanged, so onTouch keeps ignoring this
		// slider while it is true.
		activity.slider1State.top = activity.arrow1.getTop();
		activity.layoutSliderArrow(activity.arrow1, activity.slideBar1, activity.slider1State.top);
		activity.arrow2.setVisibility(View.VISIBLE);
	}

	/**
	 * オプションスライダーの矢印を初期位置に戻し、解錠矢印を表示する
	 */
	public static void resetOptionSlider(CallActivity activity) {
		// Same reset for the option slider. isOptionDone is left unchanged.
		activity.slider2State.top = activity.arrow2.getTop();
		activity.layoutSliderArrow(activity.arrow2, activity.slideBar2, activity.slider2State.top);
		activity.arrow1.setVisibility(View.VISIBLE);
	}

	/** バージョンエラー画面.
	 *
	 * <br>
	 * バージョンチェックのエラー時に、結果をセットして終了する.
	 * @param differ
	 */
	public final void setVersionError(VersionComparison differ) {
		// A VERS_ERROR fragment that is already present makes this a no-op.
		if (getSupportFragmentManager().findFragmentByTag("VERS_ERROR") != null) {
			// 既に表示済み
			return;
		}

		isErrorState = true;
		setKeepScreenOn(false);

		try {
			unregisterReceiver(networkReceiver);
		} catch (IllegalArgumentException e) {
			// 未登録の場合は無視。
		}

		// The call ends without the wait dialog. Result 2 carries ACTION_SHOW_VER_ERROR and the
		// difference back to the launching activity.
		endCall(false);
		Intent intent = new Intent("ACTION_SHOW_VER_ERROR");
		intent.putExtra("DIFFERENCE", differ);
		setResult(2, intent);
	}

	/**
	 * スライダーのタッチ処理
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// While isButtonClicked is true the event is not consumed. Otherwise every touch on either
		// arrow is consumed, even on a finished slider.
		if (isButtonClicked) return false;

		if (v.equals(arrow1)) {
			// 画面ロック解除
			if (!isUnlockDone) {
				handleSliderTouch(event, v, slider1State, slideBar1);
			}
		} else {
			// オプション出力
			if (!isOptionDone) {
				handleSliderTouch(event, v, slider2State, slideBar2);
			}
		}
		return true;
	}

	/** 待機ダイアログ表示.
	 *
	 * スピンナーダイアログとタイムアウト時処理.
	 */
	public final void showWaitDialog() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		// A delay of 0 with SpinnerTimeoutTask has no expiry action.
		dialogTimer.showSpinner(fragmentManager, new SpinnerTimeoutTask(dialogTimer, 0, fragmentManager), 0);
	}

	/**
	 * メニュー画面へ戻る.
	 * @param mid 問題番号
	 * @param rsltCode 結果コード
	 */
	public void returnToMenu(int mid, int rsltCode) {

		// Cleanup is requested without a completion handler. MenuActivity is started with
		// CLEAR_TOP and SINGLE_TOP, so an existing menu instance is reused, and then releaseCall
		// finishes this task.
		callManager.cleanup(null, false);

		Intent intent = new Intent(getApplicationContext(), MenuActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("UnRegistErrCode", "");
		intent.putExtra("RequestRoomData", false);
		startActivity(intent);

		releaseCall();
	}

	/**
	 * 画面番号を更新.
	 *
	 * @param newStatus ステータス
	 */
	public void updateScreenCode(CallStatus newStatus) {
		// ステータスに応じた画面番号設定
		switch (newStatus) {
			// DISCONNECT keeps the previous screen code, so error dialogs shown after teardown
			// still report the last screen.
			case PREP_INCOMING :
			case INCOMING :
				// 着信
				screenCode = "0601";
				break;
			case CALLING :
				// 通話
				screenCode = "0701";
				break;
			case MONITOR :
			case PREP_MONITOR :
				// 親機監視
				screenCode = "0801";
				break;
			default:
				break;
		}
	}

	/** 領域、レイアウト変更時のイベントリスナー.
	 *
	 * 画面向きごとのレイアウトリスナーの動作指定。
	 */
	public final void setupLayoutListeners() {

		// The display's height and width are captured once, and every listener below uses them.
		Display display = getWindowManager().getDefaultDisplay();
		Point displaySize = new Point();
		display.getSize(displaySize);
		final int height = displaySize.y;
		final int width = displaySize.x;

		// Phones size the video to 4:3 and give the remaining height to the button area. Tablets
		// in portrait do the same with buttons a quarter of the width; tablets in landscape size
		// everything from a sixth of the width.
		if (!MyApplication.isTablet) {

			if (isPortrait()) {
				layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
					// Frame height is width × 0.75, so a 1080 px wide frame gets 810 px. This
					// listener removes itself after one pass.
					@Override
					public void onGlobalLayout() {
						// 4:3
						frameLayout.getLayoutParams().height = (int)(frameLayout.getWidth() * 0.75F);
						frameLayout.requestLayout();
						frameLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
				};
				if (frameLayout != null) {
					frameLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
				}
			}

			videoLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// The scroll view gets the full display height, and the surface gets a 4:3 box
					// as wide as the scroll view.
					videoScrollView.getLayoutParams().height = height;

					videoSurfaceView.getLayoutParams().width = videoScrollView.getWidth();
					videoSurfaceView.getLayoutParams().height = (int) (videoScrollView.getWidth() * 0.75F);
					videoSurfaceView.requestLayout();
					videoScrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
			};
			videoScrollView.getViewTreeObserver().addOnGlobalLayoutListener(videoLayoutListener);

			if (isPortrait()) {
				partsLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// The parts area takes what the display height leaves after the scroll
						// view. Each button's height is its measured width divided by 1.1, so 330
						// px wide gives 300 px.
						partsLayout.getLayoutParams().height = height - videoScrollView.getHeight();
						partsLayout.requestLayout();

						// 上下の領域を5:5に設定
						LinearLayoutCompat.LayoutParams layoutParams = (LinearLayoutCompat.LayoutParams)
								((LinearLayoutCompat) findViewById(R.id.top))
								.getLayoutParams();
						layoutParams.weight = 5.0F;
						layoutParams = (LinearLayoutCompat.LayoutParams)
									((LinearLayoutCompat) findViewById(R.id.bottom))
											.getLayoutParams();
						layoutParams.weight = 5.0F;

						// ボタンの高さを幅に合わせる
						finishButton.getLayoutParams().height = (int)(finishButton.getMeasuredWidth()/  1.1F);
						callButton.getLayoutParams().height = (int)(callButton.getMeasuredWidth()/  1.1F);
						speakerButton.getLayoutParams().height = (int)(speakerButton.getMeasuredWidth()/ 1.1F);
						micmuteButton.getLayoutParams().height = (int)(micmuteButton.getMeasuredWidth()/ 1.1F);

						// Removing all three listeners needs partsLayout, which initViews looked
						// up because this branch is portrait.
						removeLayoutListeners(CallActivity.this);
					}
				};
				partsLayout.getViewTreeObserver().addOnGlobalLayoutListener(partsLayoutListener);
			}
		} else if (isPortrait()) {
			layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
				// Unlike the phone branch, this listener does not remove itself.
				// removeLayoutListeners in the parts listener detaches it.
				@Override
				public void onGlobalLayout() {
					// 4:3
					frameLayout.getLayoutParams().height = (int)(frameLayout.getWidth() * 0.75F);
					frameLayout.requestLayout();
				}
			};
			frameLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

			videoLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					videoScrollView.getLayoutParams().height = height;

					videoSurfaceView.getLayoutParams().width = videoScrollView.getWidth();
					videoSurfaceView.getLayoutParams().height = (int) (videoScrollView.getWidth() * 0.75F);
					videoSurfaceView.requestLayout();
				}
			};
			videoScrollView.getViewTreeObserver().addOnGlobalLayoutListener(videoLayoutListener);

			partsLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// The parts area gets what the 4:3 frame leaves. Buttons use a quarter of the
					// display width scaled by 0.85714287: 1600 px gives 400, then 342 px high.
					partsLayout.getLayoutParams().height = height - frameLayout.getLayoutParams().height;
					partsLayout.requestLayout();
					// ボタン幅は画面幅の1/4
					int buttonWidth = width/4 * 1;
					finishButton.getLayoutParams().height = (int)(buttonWidth * 0.85714287F);
					callButton.getLayoutParams().height = (int)(buttonWidth * 0.85714287F);
					micmuteButton.getLayoutParams().height = (int)(buttonWidth * 0.85714287F);
					removeLayoutListeners(CallActivity.this);
				}
			};
			partsLayout.getViewTreeObserver().addOnGlobalLayoutListener(partsLayoutListener);
		} else {
			partsLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
				// Each button and blank spacer is a sixth of the display width, so 2560 px gives
				// 426 px wide by 365 px high. The parts area takes that height, the frame and
				// scroll view take the rest, and the surface is 4:3 across the full width.
				@Override
				public void onGlobalLayout() {

				// ボタン幅は画面幅の1/6
				int buttonWidth = width/6 * 1;
				finishButton.getLayoutParams().width = buttonWidth;
				finishButton.getLayoutParams().height = (int)(buttonWidth * 0.85714287F);
				callButton.getLayoutParams().width = buttonWidth;
				callButton.getLayoutParams().height = (int)(buttonWidth * 0.85714287F);
				micmuteButton.getLayoutParams().width = buttonWidth;
				micmuteButton.getLayoutParams().height = (int)(buttonWidth * 0.85714287F);
				speakerButton.getLayoutParams().width = buttonWidth;
				speakerButton.getLayoutParams().height = (int)(buttonWidth * 0.85714287F);
				// 余白調整
				View view = CallActivity.this.findViewById(R.id.btnBlank1);
				if (null != view) {
					view.getLayoutParams().width = buttonWidth;
					view.getLayoutParams().height = (int)(buttonWidth * 0.85714287F);
				}
				view = CallActivity.this.findViewById(R.id.btnBlank2);
				if (null != view) {
					view.getLayoutParams().width = buttonWidth;
					view.getLayoutParams().height = (int)(buttonWidth * 0.85714287F);
				}
				partsLayout.getLayoutParams().height = (int)(buttonWidth * 0.85714287F);
				partsLayout.requestLayout();
				frameLayout.getLayoutParams().height = height - partsLayout.getLayoutParams().height;
				frameLayout.requestLayout();

				videoScrollView.getLayoutParams().height = frameLayout.getLayoutParams().height;

				videoSurfaceView.getLayoutParams().width = width;
				videoSurfaceView.getLayoutParams().height = (int) (width * 0.75F);
				videoSurfaceView.requestLayout();
					removeLayoutListeners(CallActivity.this);
				}
			};
			partsLayout.getViewTreeObserver().addOnGlobalLayoutListener(partsLayoutListener);
		}
	}

	/**
	 * 登録したレイアウトリスナーをすべて解除する.
	 */
	public static void removeLayoutListeners(CallActivity activity) {
		// Called from each parts listener once its sizes are applied, so it also stops the tablet
		// frame and video listeners that never remove themselves.
		activity.frameLayout.getViewTreeObserver().removeOnGlobalLayoutListener(activity.layoutListener);
		activity.videoScrollView.getViewTreeObserver().removeOnGlobalLayoutListener(activity.videoLayoutListener);
		activity.partsLayout.getViewTreeObserver().removeOnGlobalLayoutListener(activity.partsLayoutListener);
	}

}
