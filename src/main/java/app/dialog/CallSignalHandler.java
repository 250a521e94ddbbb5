/*
 * Receives library signalling events as Messages and drives the call screen's state, timers, video
 * start and slider feedback from them. Before dispatch, a message whose obj map carries an
 * AiaccLibSignalingPrm is version-checked while the call manager is in MONITOR. If that check
 * finds a mismatch outside the error state, it records a version error and drops the message. Each
 * case then reads and sets the activity's flags and calls its helpers on this handler's Looper
 * thread. The 24002 case passes a nested Handler that reacts to the later receive-start reply.
 */
package app.dialog;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.HashMap;

import jp.co.ixtevan.aiacclibdef.AiaccLibMainUnitCtrlPrm;
import jp.co.ixtevan.aiacclibdef.AiaccLibSignalingPrm;
import jp.co.ixtevan.aiacclibjni.RelayManager;
import jp.co.ixtevan.josmartphone.CallActivity;

import app.util.VersionComparison;
import app.util.AppUtils;

/**
 * 通信画面でライブラリからのイベントを受け取るハンドラ
 */
public class CallSignalHandler extends Handler {
    public final CallActivity activity;

    /**
     * コンストラクタ
     *
     * @param activity 親アクティビティ
     * @param looper   ルーパーオブジェクト
     */
    public CallSignalHandler(CallActivity activity, Looper looper) {
        super(looper);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {

        AiaccLibSignalingPrm receivedSignalingPrm = null;
        HashMap<String, Object> params = null;
        if (msg.obj != null) {
            params = (HashMap<String, Object>) msg.obj;
            // The signalling parameters are stored in the map under the simple class name as key,
            // so a map without that key leaves receivedSignalingPrm null.
            receivedSignalingPrm = (AiaccLibSignalingPrm)
                    params.get(AiaccLibSignalingPrm.class.getSimpleName());
            if ((activity.callManager.status == RelayManager.Status.MONITOR)
                    && (receivedSignalingPrm != null)) {
                // The comparison runs only in MONITOR and only when the parameter object is
                // present, so other states skip the check entirely.
                VersionComparison vc = AppUtils.compareVersion(receivedSignalingPrm.getVersion());
                // Once the screen is in the error state, a mismatch is let through to the switch
                // below, so no second version error is raised.
                if (!activity.isErrorState && vc != VersionComparison.VersionEqual) {
                    // バージョンチェック結果が一致していない場合はエラー
                    activity.setVersionError(vc);
                    return;
                }
            }
        }

        // cmdFlag is the value passed to showUnlockResult for the 27021 case.
        int cmdFlag = 1;
        switch (msg.what) {
            case 100: {
                // Unboxes the IN_HOME entry. checkCompleteData receives true here and false on
                // receive start.
                activity.isInHome = (Boolean) params.get("IN_HOME");
                activity.checkCompleteData(true);
                break;
            }
            case 23001: {
                // Releases the call only while a restart is in progress; otherwise the event is
                // ignored.
                if (activity.isRestarting) {
                    activity.releaseCall();
                }
                break;
            }
            // Both codes fall through to the same end-of-call path.
            case 23003:
            case 23004:
                // 終了判定へ
                activity.endCall(false);
                break;

            case 23007: {
                // 呼び出し確認完了
                activity.callManager.reCallReplies();
                // The timeout is cancelled and started again, so the wait restarts from this
                // confirmation.
                activity.cancelTimeout();
                activity.startTimeout();
                break;
            }
            case 24002: {
                activity.cancelTimeout();  // タイマ停止処理実行
                // The reply's result comes back to this anonymous Handler on the current thread's
                // Looper, and only its 31012 receive-start message is acted on.
                activity.callManager.replyReceiveNotify(receivedSignalingPrm, new Handler(Looper.myLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        switch (msg.what) {
                            case 31012: { // 受信開始処理
                                // In the nested handler, the status becomes CALLING and the screen
                                // is redrawn before video receive starts. The timeout is then
                                // restarted.
                                activity.status = CallActivity.CallStatus.CALLING;
                                activity.updateScreenCode(activity.status);

                                CallActivity.onVideoRecvStart(activity, msg);
                                activity.afterVideoRecvStart();

                                activity.cancelTimeout();  // タイマ停止処理実行
                                activity.startTimeout();     // タイマ開始処理実行
                                break;
                            }
                            default:
                                break;
                        }
                    }
                });
                break;
            }

            case 24003:
            case 24004:
            case 31031:
            {
                // All three codes share this path. A restart is released only when no error is
                // shown and the fragment tagged SPINNER is still attached.
                if(activity.isRestarting) {
                    if(!activity.isErrorState && activity.getSupportFragmentManager().findFragmentByTag("SPINNER")!=null){
                        activity.releaseCall();
                    }
                }
                break;
            }

            case 31021: { // 送信開始処理
                // ビデオ部起動処理
                CallActivity.onVideoSendStart(activity, msg);

                // Marked after send start and before the reply request, which goes through the
                // activity's shared replyHandler.
                activity.isTerminated = true;

                // 応答返信情報送信処理
                activity.callManager.replyRequest(activity.replyHandler);
                break;
            }
            case 31012: { // 受信開始処理

                activity.isIncoming = true;
                activity.checkCompleteData(false);

                activity.updateScreenCode(activity.status);

                // readyNfy reports through replyHandler before the video receive side starts and
                // the timeout begins.
                activity.callManager.readyNfy(activity.replyHandler);

                // ビデオ部起動処理
                CallActivity.onVideoRecvStart(activity, msg);
                activity.startTimeout();     // タイマ開始処理実行
                activity.afterVideoRecvStart();

                break;
            }

            case 25001: {
                HashMap<String, Object> addParams = (HashMap<String, Object>) msg.obj;
                // When the key is absent, nothing changes, not even isAutoAnswer. When it is
                // present, only Boolean TRUE makes isIntercom true.
                if (addParams.get("mFirstAnsweredApply") != null) {
                    Boolean apply = (Boolean) addParams.get("mFirstAnsweredApply");
                    activity.isIntercom = Boolean.TRUE.equals(apply);
                    if (activity.status == CallActivity.CallStatus.INCOMING) {

                        // ボタン設定
                        activity.callButton.setVisibility(android.view.View.GONE);
                        activity.callButton.setVisibility(android.view.View.VISIBLE);
                    }
                    activity.isAutoAnswer = true;
                }
                break;
            }
            case 27021:
            case 27121: {
                int cmd;
                // 27021 maps to cmd 1 and 27121 to cmd 2. The cmd picks which done-flag is cleared
                // and which slider is reset.
                if (msg.what == 27021) {
                    cmd = 1;
                } else {
                    cmd = 2;
                }

                // スライダーボタンの無効化
                if (1 == cmd) {
                    activity.isUnlockDone = false;
                } else {
                    activity.isOptionDone = false;
                }
                // スライダーボタンの有効化のためのタイマー
                int finalCmd = cmd;
                // new Handler() binds to the current thread's Looper, and after 500 ms it returns
                // the chosen slider to its start position. finalCmd is an effectively final copy
                // the Runnable can capture.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //スライダーをもとの位置へ移動
                        if (1 == finalCmd) {
                            CallActivity.resetUnlockSlider(activity);
                        } else {
                            CallActivity.resetOptionSlider(activity);
                        }
                    }
                }, 500);

                // The result code comes from the AiaccLibMainUnitCtrlPrm entry in params, keyed by
                // its simple class name.
                AiaccLibMainUnitCtrlPrm mainunitCtrl = (AiaccLibMainUnitCtrlPrm) params.get(AiaccLibMainUnitCtrlPrm.class.getSimpleName());
                int rstc = mainunitCtrl.getnRsltCd();

                // The second argument is 2 for 27121 and cmdFlag, which is 1, for 27021, matching
                // cmd above.
                activity.showUnlockResult(rstc, (msg.what != 27021)?2:cmdFlag);
                break;
            }
            // 190002 starts the activity's iceDtlsTrace and 190003 stops it.
            case 190002: {
                activity.iceDtlsTrace.start();
                break;
            }
            case 190003: {
                activity.iceDtlsTrace.stop();
                break;
            }
            default: {
                break;
            }
        }
    }
}
