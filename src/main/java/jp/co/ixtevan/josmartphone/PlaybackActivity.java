/*
 * Plays back a recording chosen by the "index" extra of the launching intent. Tapping play
 * registers handlers on the shared CallManager, shows a spinner and requests the recording; the
 * video module then draws into a surface inside a scroll view, starting or resuming once that
 * surface reports its size. Teardown runs through cleanupCall, which asks CallManager to clean up
 * and then either finishes the activity or keeps it open, using discStatus and a delayed resume
 * task. finishWithResult is the exit path that stops video, detaches handlers and static
 * listeners, and returns the success flag. Receivers registered in onCreate are released in
 * onDestroy, and layout sizes are applied by global-layout listeners that remove themselves after
 * one pass.
 */
package jp.co.ixtevan.josmartphone;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.dialog.ChoiceDialogController;
import app.dialog.ErrorDialog;
import app.dialog.KeepScreenOnTask;
import app.dialog.MessageDialog;
import app.dialog.PlaybackEventHandler;
import app.dialog.PlaybackResumeTask;
import app.dialog.SpinnerTimeoutTask;
import app.dialog.SpinnerDialogFragment;
import app.prefs.AppPrefs;
import app.push.PushController;
import app.settings.CloudReporter;
import app.util.LocaleHelper;
import app.util.MqttMessages;

import java.util.HashMap;

import jp.co.ixtevan.aiacclibjni.CallManager;
import jp.co.ixtevan.middle.audiounit.AudioSessionUtil;
import jp.co.ixtevan.middle.videounit.VideoModule;
import jp.co.ixtevan.middle.videounit.VideoScrollView;
import jp.co.ixtevan.middle.videounit.VideoSurfaceView;
import jp.co.ixtevan.util.CommBroadcastReceiver;

/**
 * Serves as its own listener for dialog buttons, surface creation, screen on/off and call-state
 * notices, video module callbacks and error dialogs, so those components call back into this
 * instance directly.
 */
public class PlaybackActivity extends AppCompatActivity implements MessageDialog.ClickListener, VideoSurfaceView.SurfaceCreateCallback, CommBroadcastReceiver.ScreenOffCallback, CommBroadcastReceiver.ScreenOnCallback, CommBroadcastReceiver.CallStateCallback, VideoModule.VideoCallback, ErrorDialog.ErrorDialogCallback {

    /**
     * Passed to the review request when Close is tapped after a successful playback.
     */
    public final String tag = PlaybackActivity.class.getSimpleName();
    
    /**
     * Filled from the singleton in setupCallManager. onCreate calls that before any view exists,
     * so cleanupCall and onPositive can rely on it being set.
     */
    public CallManager callManager;
    public Handler handler;
    public View playButton;
    public View finishButton;
    /**
     * A single spinner fragment serves the whole activity. Play, exitPlayback and orientation
     * changes show it; finishWithResult, cleanupCall, the failure handler and the format receiver
     * dismiss it through dismissWhenReady.
     */
    public SpinnerDialogFragment dialogController = new SpinnerDialogFragment();
    public CommBroadcastReceiver commReceiver;
    
    public LinearLayoutCompat partsLayout;
    public FrameLayout frameLayout;
    public VideoScrollView scrollView;
    public VideoSurfaceView videoSurfaceView;
    /**
     * The three listeners are kept in fields so each onGlobalLayout can remove itself by
     * reference. landLayoutListener holds the tablet sizing on tablets and the portrait button
     * sizing on phones.
     */
    public ViewTreeObserver.OnGlobalLayoutListener portraitLayoutListener;
    public ViewTreeObserver.OnGlobalLayoutListener scrollLayoutListener;
    public ViewTreeObserver.OnGlobalLayoutListener landLayoutListener;

    /**
     * Keeps the play button hidden and the surface visible when views are rebound after a
     * rotation; showPlayButton resets it to false.
     */
    public boolean playing = false;
    /**
     * Cleared by cleanupCall, finishWithResult and onDestroy.
     */
    public boolean active = false;

    /**
     * Returned as the "result" extra by finishWithResult, and required before Close may ask for a
     * review.
     */
    public boolean successful = false;

    /**
     * Written only by networkReceiver.
     */
    public boolean offline = false;

    /**
     * Has no methods, but onDestroy casts callbackHolder to PushController, so anything stored
     * there must be a PushController.
     */
    public static interface ResultCallback {

    }

    public static ResultCallback callbackHolder = null;

    /**
     * Follows CONNECTIVITY_ACTION: no active network sets offline, any active network clears it.
     * If the ConnectivityManager is unavailable, the flag keeps its last value.
     */
    public BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager != null) {
                NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
                if (activeNetwork == null) {
                    //offline
                    offline = true;
                } else {
                    //connected
                    offline = false;
                }
            }
        }
    };

    // 切断シーケンスステータス
    public enum DiscStatus {
        /**
         * No disconnect is in progress; set when play starts and after a delayVideo exit.
         */
        normal,
        /**
         * Set when the receive handler gets message 23003, just before cleanupCall(false). The
         * cleanup handler then leaves the spinner up, and exitPlayback only resets the state to
         * normal.
         */
        delayVideo,
        stopButton,
        discSeqFin, // 切断シーケンス完了
    }

    /**
     * Prefixes the codes shown in error dialogs and reported to CloudReporter, for example
     * "1102-24041(410)".
     */
    public String sessionCode = "1102";
    public DiscStatus discStatus = DiscStatus.normal;
    /**
     * Created during field initialisation, so it posts to the looper of the thread that builds the
     * activity.
     */
    public Handler delayHandler = new Handler();
    /**
     * Holds only the most recent PlaybackResumeTask, so cancelDelayedTask can remove it from
     * delayHandler.
     */
    public Runnable delayedTask = null;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /** 画面OFFを受信したらこのActivityを閉じるためのBroadcastReceiver */
    public BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals(Intent.ACTION_SCREEN_OFF)) {
                cleanupCall(true);
            }
        }
    };

    /** 着信を受信してこの動画を閉じるためのBroadcastReceiver */
    public BroadcastReceiver callNotifyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equals("ACTION_CALL_NOTIFY")) {
                // 殺しておくべきSequenceをまず殺す
                // キャンセル
                cancelDelayedTask();
                // ここではプレイボタンが表示された状態で終了させる。
                showPlayButton();

                // Finishes at once without a CallManager cleanup, unlike the screen-off and
                // off-hook paths.
                finishWithResult();
            }
        }
    };

    /**
     * If nothing is playing and the play button shows, the activity just finishes. Otherwise the
     * stream is torn down with cleanupCall(true), which finishes after CallManager reports 91001,
     * and the play button is shown in the meantime.
     */
    @Override
    public void onUserLeaveHint() {
        MyApplication.getTopActivityName();
        if (!playing && playButton.getVisibility() == View.VISIBLE) {
            cancelDelayedTask();
            showPlayButton();
            finishWithResult();
        } else {
            // ホームボタンを押された場合で動画配信を終了させる
            cleanupCall(true);
            // キャンセル
            cancelDelayedTask();
            // ここではプレイボタンが表示された状態にする。
            showPlayButton();
        }
    }

    /**
     * Only CALL_STATE_OFFHOOK disconnects and finishes; ringing and idle states are ignored.
     */
    @Override
    public void onCallState(int state) {
        if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
            cleanupCall(true);
        }
    }

    // フォーマット変更があったとき、ダイアログ系を画面から消すレシーバー
    public BroadcastReceiver formatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                if (action.equals("ACTION_CLEANUP")) {
                    // 最前面が本Activityでない場合のみ切断処理を行う
                    if (!(MyApplication.getTopActivityName().equals(PlaybackActivity.class.getSimpleName()))) {
                        // 再生中であることを確認
                        if (playing) {
                            cleanupCall(true);
                        }
                    }
                } else if (action.equals("ACTION_FORMAT_CHANGED")) {
                    int height = intent.getIntExtra("HEIGHT", 0);
                    int width = intent.getIntExtra("WIDTH", 0);
                    // 4:3の場合は消す。それ以外の場合は何もしない
                    float format = (float) height / width;
                    if (0.75f == format) {
                        dismissDialogs(dialogController, getSupportFragmentManager());
                    }
                }
            }
        }
    };

    /**
     * The audio session and RTP unit start before any layout. setupCallManager runs before
     * bindViews so callManager is set before any click, and bindViews runs before adjustLayout
     * because the layout listeners use the bound views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AudioSessionUtil.getInstance().startAudioSession(this);
        VideoModule.getInstance().initRtpUnit();

        // Tablets are held in sensor landscape and still use the portrait layout file, as the next
        // check shows.
        if(MyApplication.isTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        if (isPortrait() || MyApplication.isTablet) {
            setContentView(R.layout.activity_playback);
        } else {
            setContentView(R.layout.activity_playback_land);
        }

        // フォーマットに変更があったか受信
        LocalBroadcastManager localManager = LocalBroadcastManager.getInstance(getApplicationContext());
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_FORMAT_CHANGED");
        filter.addAction("ACTION_CLEANUP");
        localManager.registerReceiver(formatReceiver, filter);

        // 着信通知を受け取る
        IntentFilter notifyFilter = new IntentFilter("ACTION_CALL_NOTIFY");
        LocalBroadcastManager.getInstance(MyApplication.instance).registerReceiver(callNotifyReceiver, notifyFilter);

        // CommBroadcastReceiverから画面OFF、着信の通知を受け取るため、このActivityをリスナとして登録
        CommBroadcastReceiver.screenOnListener = this;
        CommBroadcastReceiver.screenOffListener = this;
        CommBroadcastReceiver.callStateCallback = this;

        // 画面ON/OFFを受け取るブロードキャストレシーバ登録
        commReceiver = new CommBroadcastReceiver(this);
        IntentFilter comfilter1 = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        IntentFilter comfilter2 = new IntentFilter(Intent.ACTION_SCREEN_ON);
        // One receiver instance is registered under two filters; the single unregisterReceiver in
        // onDestroy removes both registrations.
        registerReceiver(commReceiver, comfilter1);
        registerReceiver(commReceiver, comfilter2);

        setupCallManager();

        bindViews();
        adjustLayout();

        IntentFilter filter2 = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, filter2);

        IntentFilter filter3 = new IntentFilter();
        filter3.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenOffReceiver, filter3);

    }

    /**
     * Sizes come from the display size read once, when the method is called. The listeners apply
     * them after the next layout pass and remove themselves, so bindViews must have run first and
     * every rotation needs a fresh call.
     */
    public final void adjustLayout() {
        // 画面サイズ取得
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        final int screenHeight = size.y;
        final int screenWidth = size.x;
        if (MyApplication.isTablet) {
            landLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Multiplier on the one-sixth-of-width button unit; with 1, each button is one
                    // sixth of the screen width.
                    int buttonSize = 1;
                    ViewGroup.LayoutParams finishBtnParams = finishButton.getLayoutParams();
                    // Integer division comes first; a 1920 px wide screen gives 320 px, and the
                    // height becomes (int)(320 * 6/7) = 274.
                    finishBtnParams.width = ((screenWidth / 6) * buttonSize);
                    finishBtnParams.height = (int)(finishBtnParams.width * (float)(6.0 / 7.0));

                    View btn1 = findViewById(R.id.btnBlank1);
                    if (btn1 != null) {
                        ViewGroup.LayoutParams param = btn1.getLayoutParams();
                        param.width = ((screenWidth / 6) * buttonSize);
                        param.height = (int) ((screenWidth / 6) * buttonSize * (float) (6.0 / 7.0));
                    }

                    View btn2 = findViewById(R.id.btnBlank2);
                    if (btn2 != null) {
                        ViewGroup.LayoutParams param = btn2.getLayoutParams();
                        param.width = ((screenWidth / 6) * buttonSize);
                        param.height = (int) ((screenWidth / 6) * buttonSize * (float) (6.0 / 7.0));
                    }

                    View btn3 = findViewById(R.id.btnBlank3);
                    if (btn3 != null) {
                        ViewGroup.LayoutParams param = btn3.getLayoutParams();
                        param.width = ((screenWidth / 6) * buttonSize);
                        param.height = (int) ((screenWidth / 6) * buttonSize * (float) (6.0 / 7.0));
                    }

                    ViewGroup.LayoutParams playBtnParams = playButton.getLayoutParams();
                    playBtnParams.width = ((screenWidth / 6) * buttonSize);
                    playBtnParams.height = (int)(playBtnParams.width * (float)(6.0 / 7.0));

                    View btn4 = findViewById(R.id.btnBlank4);
                    if (btn4 != null) {
                        ViewGroup.LayoutParams param = btn4.getLayoutParams();
                        param.width = ((screenWidth / 6) * buttonSize);
                        param.height = (int) ((screenWidth / 6) * buttonSize * (float) (6.0 / 7.0));
                    }

                    // The button row is as tall as one button, so on a 1920x1200 screen it takes
                    // 274 px and leaves the rest for the video.
                    partsLayout.getLayoutParams().height = (int)((screenWidth / 6) * buttonSize * (float)(6.0 / 7.0));
                    partsLayout.requestLayout();

                    // Continuing the 1920x1200 example, the frame gets 1200 - 274 = 926 px.
                    frameLayout.getLayoutParams().height = screenHeight - partsLayout.getLayoutParams().height;
                    frameLayout.requestLayout();

                    scrollView.getLayoutParams().height = frameLayout.getLayoutParams().height;

                    videoSurfaceView.getLayoutParams().width = screenWidth;
                    // 4:3 surface across the full width, 1920x1440 in the example, which is taller
                    // than the 926 px frame, so the scroll view holds the overflow.
                    videoSurfaceView.getLayoutParams().height = (int)(screenWidth * 0.75f);
                    videoSurfaceView.requestLayout();

                    partsLayout.getViewTreeObserver().removeOnGlobalLayoutListener(landLayoutListener);
                }

            };
            partsLayout.getViewTreeObserver().addOnGlobalLayoutListener(landLayoutListener);
        } else {
            if (isPortrait()) {
                portraitLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Frameの高さ
                        ViewGroup.LayoutParams fmParams = frameLayout.getLayoutParams();
                        // Portrait phones give the frame a 4:3 height from the width; a 1080 px
                        // width gives 810 px.
                        fmParams.height = (int) (screenWidth * 0.75f);
                        frameLayout.setLayoutParams(fmParams);
                        frameLayout.requestLayout();

                        frameLayout.getViewTreeObserver().removeOnGlobalLayoutListener(portraitLayoutListener);
                    }
                };
                if (frameLayout != null) {
                    frameLayout.getViewTreeObserver().addOnGlobalLayoutListener(portraitLayoutListener);
                }
            }

            // Phones use this in both orientations. The scroll view takes the full screen height,
            // and the surface takes the scroll view's measured width at 4:3; a width of 1080 gives
            // a surface of 1080x810.
            scrollLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    scrollView.getLayoutParams().height = screenHeight;

                    videoSurfaceView.getLayoutParams().width = scrollView.getWidth();
                    videoSurfaceView.getLayoutParams().height = (int) (scrollView.getWidth() * 0.75f);
                    videoSurfaceView.requestLayout();

                    scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(scrollLayoutListener);
                }
            };
            videoSurfaceView.getViewTreeObserver().addOnGlobalLayoutListener(scrollLayoutListener);

            if (isPortrait()) {
                landLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        partsLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        partsLayout.requestLayout();

                        // Buttons keep a width-to-height ratio of 1.1 from their measured width; a
                        // 330 px wide button becomes 300 px tall.
                        finishButton.getLayoutParams().height = (int) (finishButton.getMeasuredWidth() / 1.1f);
                        playButton.getLayoutParams().height = (int) (playButton.getMeasuredWidth() / 1.1f);

                        partsLayout.getViewTreeObserver().removeOnGlobalLayoutListener(landLayoutListener);
                    }

                };
                if (partsLayout != null) {
                    partsLayout.getViewTreeObserver().addOnGlobalLayoutListener(landLayoutListener);
                }
            }

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Tablets are fixed in landscape and skip the rebuild.
        if (MyApplication.isTablet) {
            return;
        }

        // Rebuilds the screen 200 ms later on the looper of the calling thread. setContentView
        // replaces every view, so bindViews and adjustLayout run again afterwards.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isPortrait() || MyApplication.isTablet) {
                    setContentView(R.layout.activity_playback);
                } else {
                    setContentView(R.layout.activity_playback_land);
                }

                // デコード中は一時停止する
                if (VideoModule.getInstance().getStatus() == VideoModule.EnumVideoModuleStatus.ACTIVE) {
                    VideoModule.getInstance().videoModulePause();

                    int time = 15 * 1000;
                    scheduleDialog(time);
                }

                bindViews();

                // bindViews hides the surface, so a running playback is made visible again here.
                if (playing) {
                    playButton.setVisibility(View.INVISIBLE);
                    videoSurfaceView.setVisibility(View.VISIBLE);
                }

                adjustLayout();
            }
        }, 200);
    }

    /**
     * Releases each registration made in onCreate and clears keep-screen-on. Video is only paused
     * here, not stopped; finishWithResult does the stopping.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        active = false;

        if (VideoModule.getInstance().getStatus() == VideoModule.EnumVideoModuleStatus.ACTIVE) {
            VideoModule.getInstance().videoModulePause();
        }

        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(formatReceiver);
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(callNotifyReceiver);

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // 画面ON/OFFを受け取るブロードキャストレシーバ開放
        unregisterReceiver(commReceiver);

        unregisterReceiver(networkReceiver);

        unregisterReceiver(screenOffReceiver);

        AudioSessionUtil.getInstance().stopAudioSession(this);

        // 保留中の画面があれば起動する
        if (callbackHolder != null) {
            PushController controller = (PushController) callbackHolder;
            Intent pendingIntent = controller.playbackIntent;
            if (pendingIntent != null) {
                controller.appContext.startActivity(pendingIntent);
            }
            // Both are cleared so the pending playback intent is launched once only.
            callbackHolder = null;
            controller.playbackIntent = null;
        }
    }

    /**
     * callerTag is the fragment tag the dialog was shown under. The tags listed with exitPlayback
     * all end the playback, UNREGISTERTED_ERROR goes to the EULA screen after cleanup, and
     * USER_NOT_FOUND or NOT_AUTHORIZED return to the menu with a request for room data.
     */
    @Override
    public void onPositive(String callerTag) {
        switch (callerTag) {
            case "activityFinish": {
                // 気にすべきsequenceを殺す
                finishWithResult();
                break;
            }
            case "CANCEL_PLAY": {
                VideoModule.getInstance().resMessageStop();
                break;
            }
            case "PERMISSION_NOT_GRANTED":
            case "OUTGOING_BUSY":
            case "OUTGOING_ERROR":
            case "COMM_ERROR":
            case "MONITOR_FINISH": {
                // ok only
                // 殺しておくべきSequenceをまず殺す
                exitPlayback();
                break;
            }
            case "UNREGISTERTED_ERROR": {
                Handler eulaHandler = new Handler(Looper.myLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        // 91001 is the completion message that cleanupCall also waits for, so the
                        // EULA screen opens only after the disconnect.
                        if (msg.what == 91001) {

                            Intent eulaIntent = new Intent(getApplicationContext(), EulaConfActivity.class);
                            startActivity(eulaIntent);

                            // 気にすべきsequenceを殺す
                            finishWithResult();
                        }
                    }
                };
                callManager.cleanup(eulaHandler, false);
                break;
            }
            case "USER_NOT_FOUND":
            case "NOT_AUTHORIZED": {

                //アプリ自体のトップに戻る
                final Intent intent = new Intent(getApplicationContext(), MenuActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("RequestRoomData", true);
                startActivity(intent);

                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onNegative(String callerTag) {
    }

    @Override
    public void onPositiveClicked(String callerTag) {
    }

    /**
     * 結果返却による画面終了処理
     */
    public void finishWithResult() {
        dialogController.dismissWhenReady(getSupportFragmentManager());

        VideoModule videoModule = VideoModule.getInstance();
        if (videoModule.getStatus() != VideoModule.EnumVideoModuleStatus.NOTACTIVE) {
            videoModule.videoModuleStop(true);
            active = false;
        }

        if (handler != null) {
            handler = null;
        }

        callManager.setSendHandler(null);
        callManager.setReceiveHandler(null);
        callManager.setFailureHandler(null);

        if (CommBroadcastReceiver.screenOffListener != null) {
            CommBroadcastReceiver.screenOffListener = null;
        }

        if (CommBroadcastReceiver.screenOnListener != null) {
            CommBroadcastReceiver.screenOnListener = null;
        }

        if (CommBroadcastReceiver.callStateCallback != null) {
            CommBroadcastReceiver.callStateCallback = null;
        }

        if (handler != null) {
            handler = null;
        }

        Intent intent = new Intent();
        intent.putExtra("result", successful);
        setResult(Activity.RESULT_OK, intent);

        finish();

    }

    /**
     * Called when the video surface exists, with its size. The scroll view gets the size before
     * video starts or resumes.
     */
    @Override
    public void surfaceCallback(SurfaceHolder sHolder, int width, int height) {
        scrollView.setCreateSize(width, height);
        // ステータスで再開・開始を切り替える
        VideoModule.EnumVideoModuleStatus videoStatus = VideoModule.getInstance().getStatus();
        // A paused stream resumes on the new surface; a ready one starts video, and only when a
        // holder exists.
        if (videoStatus == VideoModule.EnumVideoModuleStatus.PAUSE) {
            VideoModule.getInstance().videoModuleResume(sHolder);
        } else if (videoStatus == VideoModule.EnumVideoModuleStatus.READY && sHolder != null) {
            VideoModule.getInstance().videoModuleVideoStart(sHolder);
        }
    }

    /**
     * Must run after every setContentView, because it re-finds all views and re-attaches their
     * listeners. Tablets and landscape phones go full screen; portrait phones leave it.
     */
    public final void bindViews() {
        if (MyApplication.isTablet || !isPortrait()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        frameLayout = (FrameLayout) findViewById(R.id.frame);
        scrollView = (VideoScrollView) findViewById(R.id.scroll);

        videoSurfaceView = (VideoSurfaceView) findViewById(R.id.video_surface_view);
        // The surface stays hidden until playback shows it.
        videoSurfaceView.setVisibility(View.INVISIBLE);
        videoSurfaceView.setCallback(this);

        scrollView.mVideoView = videoSurfaceView;

        ((TextView) findViewById(R.id.textView)).setText(getIntent().getStringExtra("text"));

        playButton = findViewById(R.id.playButton);
        // A rebuild during playback keeps the play button hidden.
        playButton.setVisibility(playing ? View.INVISIBLE : View.VISIBLE);

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CloudReporter.logSelectContent("操作", "録画録音再生");
                playButton.setVisibility(View.INVISIBLE);

                // Re-registers the receive and failure handlers on the shared CallManager for each
                // play attempt.
                setupCallManager();

                // Shows the spinner with a timeout argument of 0, unlike the 5 s and 15 s used
                // elsewhere.
                scheduleDialog(0);
                discStatus = DiscStatus.normal;

                Intent intent = getIntent();
                // A missing index is passed on as -1.
                int index = intent.getIntExtra("index", -1);
                Handler recordingHandler = new PlaybackEventHandler(PlaybackActivity.this, Looper.myLooper());

                CallManager.getInstance().recordingDataRequest(index, recordingHandler);

                updateRecordingState(true);
            }
        });

        finishButton = findViewById(R.id.finishButton);
        finishButton.setVisibility(View.VISIBLE);
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks for a review only after a successful playback, when "display_review" is
                // true (the default) and "success_counter" has reached at least 3.
                if (successful
                        && (Boolean) AppPrefs.instance.getPref("display_review", Boolean.TRUE)
                        && ((Integer) AppPrefs.instance.getPref("success_counter", 0)) >= 3) {
                    AppPrefs.instance.requestReview(PlaybackActivity.this, tag);
                }
                exitPlayback();
            }
        });

        partsLayout = (LinearLayoutCompat) findViewById(R.id.parts);
    }

    /**
     * The same msec value goes to both the timeout task and showSpinner.
     */
    public void scheduleDialog(int msec) {
        dialogController.showSpinner(getSupportFragmentManager(), new SpinnerTimeoutTask(dialogController, msec, getSupportFragmentManager()), msec);
    }

    public void dismissDialogs(SpinnerDialogFragment controller, FragmentManager manager) {
        controller.dismissWhenReady(manager);
    }

    /**
     * Used by Close, Back, error-dialog OK buttons and dialog cancel. It finishes at once if the
     * play button shows or the disconnect is already done, only resets delayVideo back to normal,
     * and otherwise shows a 5 s spinner and disconnects with cleanupCall(true).
     */
    public final void exitPlayback() {
        // Mjpeg Task停止依頼
        if (VideoModule.getInstance().getStatus() != VideoModule.EnumVideoModuleStatus.NOTACTIVE) {
            VideoModule.getInstance().videoModuleStop(true);
        }
        // 切断シーケンスの所在に応じて場合分け
        // 切断シーケンス中でなければ普通にActivity破棄
        cancelDelayedTask();
        if (playButton.isShown() || discStatus == DiscStatus.discSeqFin) {
            finishWithResult();
        } else if (discStatus == DiscStatus.delayVideo) {
            discStatus = DiscStatus.normal;
        } else {
            // dialog表示
            int time = 5 * 1000;
            dialogController.showSpinner(getSupportFragmentManager(), new SpinnerTimeoutTask(dialogController, time, getSupportFragmentManager()), time);
            cleanupCall(true);
        }
    }

    public void showErrorDialog(int errorCode, int messageId, String childTag) {
        ErrorDialog.ErrorParams params = new ErrorDialog.ErrorParams();
        params.positiveButton = getString(R.string.btn_ok);
        params.type = ChoiceDialogController.DialogType.ERROR;
        params.title = getString(R.string.title_playback_error);

        // A message id of 0 is shown as "00000".
        String messageCode = messageId == 0 ? "00000" : String.valueOf(messageId);
        ErrorDialog dialog = ErrorDialog.newInstance(params, sessionCode, messageCode, errorCode, this);

        dialog.show(getSupportFragmentManager(), childTag);
        DialogInterface.OnCancelListener listener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                exitPlayback();
            }
        };
        // Adds the listener only if the dialog has none, so cancelling the dialog leads to
        // exitPlayback.
        if (dialog.cancelListener == null) {
            dialog.cancelListener = listener;
        }
    }

    @Override
    public void videoViewRestart() {
        // Runs both visibility changes in one UI-thread task, whichever thread VideoModule calls
        // from.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                videoSurfaceView.setVisibility(View.INVISIBLE);
                videoSurfaceView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void attachBaseContext(Context base) {
        // Wraps the base context so resources load in the locale saved by LocaleHelper.
        super.attachBaseContext(LocaleHelper.wrapWithSavedLocale(base));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back runs exitPlayback as Close does, which finishes the activity once the
            // disconnect is done, so the default handling is skipped.
            exitPlayback();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 再生ボタンを表示する（動画表示も消す）
     */
    public final void showPlayButton() {
        // UnitにStreaming停止を依頼
        if (VideoModule.getInstance().getStatus() != VideoModule.EnumVideoModuleStatus.NOTACTIVE) {
            VideoModule.getInstance().videoModuleStop(true);
        }

        // Releases keep-screen-on, which the play click switched on.
        updateRecordingState(false);
        playing = false;
        playButton.setVisibility(View.VISIBLE);
        videoSurfaceView.setVisibility(View.INVISIBLE);
    }

    public void updateRecordingState(boolean change) {
        // true on play and false on stop or error; KeepScreenOnTask runs on the UI thread.
        runOnUiThread(new KeepScreenOnTask(this, change));
    }

    /**
     * 通話を切断する。isFinishがtrueなら切断後に画面を終了する
     */
    public final void cleanupCall(boolean isFinish) {
        active = false;

        // With isFinish, the activity finishes only when CallManager sends 91001. Without it, a
        // PlaybackResumeTask is queued for 3 s and any cleanup message marks the sequence done.
        if (isFinish) {
            // 切断シーケンス
            Handler mCleanupHandler = new Handler(Looper.myLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 91001) {
                        finishWithResult();
                    }
                }
            };
            callManager.cleanup(mCleanupHandler, false);
        } else {
            delayedTask = new PlaybackResumeTask(this);
            delayHandler.postDelayed(delayedTask, 3 * 1000);
            // 切断シーケンス
            Handler mCleanupHandler = new Handler(Looper.myLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    // ダイアログを閉じる（delayVideoの場合は閉じない）
                    if (discStatus != DiscStatus.delayVideo) {
                        // During delayVideo the spinner stays up, presumably for the queued
                        // PlaybackResumeTask to deal with.
                        dialogController.dismissWhenReady(getSupportFragmentManager());
                    }
                    // From here on, exitPlayback finishes at once instead of starting another
                    // disconnect.
                    discStatus = DiscStatus.discSeqFin;
                }
            };
            callManager.cleanup(mCleanupHandler, false);
        }
    }

    /**
     * Compares the current display size; 1080x1920 is portrait, and a square display counts as
     * landscape.
     */
    public final boolean isPortrait() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        return (size.x < size.y);
    }

    public final void cancelDelayedTask() {
        // Removes only the task in delayedTask; the field itself keeps its value.
        if (delayHandler != null && delayedTask != null) {
            delayHandler.removeCallbacks(delayedTask);
        }
    }

    // CallManagerに受信ハンドラと失敗ハンドラを登録する
    public final void setupCallManager() {
        callManager = CallManager.getInstance();

        Handler mReceiveHandler = new Handler(Looper.myLooper()) {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {

                    // Marks a delayed-video disconnect and tears down without finishing, so the
                    // resume task and the spinner decide what follows.
                    case 23003: {

                        discStatus = DiscStatus.delayVideo;
                        cleanupCall(false);

                        break;
                    }
                }
            }
        };
        callManager.setReceiveHandler(mReceiveHandler);

        Handler mFailureHandler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {

                MqttMessages.MqttReasonCode reason;
                int error;
                HashMap<String, Object> map;

                // msg.obj is a map with "REASON" and "ERROR_CD". Without it, error is 0 and reason
                // null, which the success check below ignores.
                if (msg.obj != null) {
                    map = (HashMap<String, Object>) msg.obj;

                    reason = (MqttMessages.MqttReasonCode) map.get("REASON");
                    error = (int) map.get("ERROR_CD");
                } else {
                    reason = null;
                    error = 0;
                }

                //410（未登録）の場合
                if (error == 410) {
                    final int currentMessageID = msg.what;

                    // 二連続の未登録ダイアログ出現を阻止
                    do {
                        if (getSupportFragmentManager().findFragmentByTag("UNREGISTERTED_ERROR") != null) {
                            break;
                        }

                        MessageDialog.Params params = new MessageDialog.Params();
                        params.title = getString(R.string.title_unregistered);
                        params.message = getString(R.string.msg_unregisterd);
                        // For example "1102-24041(410)".
                        String code = sessionCode + "-" + String.valueOf(currentMessageID) + "(" + String.valueOf(error) + ")";
                        params.okText =  getString(R.string.btn_ok);

                        params.callback = PlaybackActivity.this;
                        params.layoutMode = ChoiceDialogController.DialogType.ERROR;
                        MessageDialog.newInstance(params).show(getSupportFragmentManager(), "UNREGISTERTED_ERROR");

                        CloudReporter.reportException(new Exception(code));
                    } while (false);

                    return;
                }

                int currentMessageID = msg.what;
                String eulaNo = "00000";

                // Failures are ignored while the play button shows, and error 200 or 0 counts as
                // normal receipt. Anything else dismisses the spinner, disconnects without
                // finishing and releases keep-screen-on before choosing a dialog.
                if (playButton.getVisibility() == View.VISIBLE) {
                    //プレイボタンが表示されている場合
                }else if ((error == 200) || (error == 0x0000)) {
                    //正常受信の場合
                } else {
                    // dialogを閉じる
                    dismissDialogs(dialogController, getSupportFragmentManager());
                    cleanupCall(false);

                    updateRecordingState(false);

                    // 451, 480 and 486 return after their dialog.
                    if (error == 451) {
                        ErrorDialog.ErrorParams params = new ErrorDialog.ErrorParams();
                        params.title = getString(R.string.title_eula_failed);
                        params.message = "";
                        // Falls back to "00000" when msg.what is 0.
                        String messageCode = currentMessageID != 0 ? String.valueOf(currentMessageID) : eulaNo;
                        params.positiveButton = getString(R.string.btn_ok);
                        params.type = ChoiceDialogController.DialogType.ERROR;
                        ErrorDialog.newInstance(params, sessionCode, messageCode, error, PlaybackActivity.this).show(getSupportFragmentManager(), "EULA_FAILED");
                        return;
                    }
                    else if (error == 480
                            || error == 486
                    ) {
                        ErrorDialog.ErrorParams params = new ErrorDialog.ErrorParams();
                        params.title = getString(R.string.title_in_use);
                        params.message = getString(R.string.msg_in_use);

                        String messageCode = currentMessageID != 0 ? String.valueOf(currentMessageID) : eulaNo;

                        params.positiveButton = getString(R.string.btn_ok);
                        params.type = ChoiceDialogController.DialogType.ERROR;
                        // Shown under MONITOR_FINISH, so OK ends the playback through
                        // exitPlayback.
                        ErrorDialog.newInstance(params, sessionCode, messageCode, error, PlaybackActivity.this).show(getSupportFragmentManager(), "MONITOR_FINISH");
                        return;
                    }

                    // Any reason except ordinal 2 shows a generic COMM_ERROR dialog. Ordinal 2
                    // shows OUTGOING_ERROR only for the five listed message ids; other ids show no
                    // dialog.
                    if (reason.ordinal() != 2) {
                        ErrorDialog.ErrorParams params = new ErrorDialog.ErrorParams();
                        params.title = getString(R.string.title_playback_error);
                        params.message = "";

                        params.positiveButton = getString(R.string.btn_ok);
                        params.type = ChoiceDialogController.DialogType.ERROR;
                        ErrorDialog.newInstance(params, sessionCode, String.valueOf(currentMessageID), error, PlaybackActivity.this).show(getSupportFragmentManager(), "COMM_ERROR");
                    } else if (currentMessageID == 24041
                            || currentMessageID == 31001
                            || currentMessageID == 91004
                            || currentMessageID == 31011
                            || currentMessageID == 31012
                            ) {
                        showErrorDialog(error, currentMessageID, "OUTGOING_ERROR");
                    }
                }
            }
        };
        callManager.setFailureHandler(mFailureHandler);
    }
}
