/*
 * Polls the shared VideoModule once a second on whatever thread runs it, for as long as the
 * activity's isVideoRunning flag stays true. When the RTP check status reads NOTACTIVE, it stops
 * polling and posts recovery to the UI thread. Recovery cancels the timeout, closes dialogs and
 * stops a still-active module. It then either restarts the activity or shows a communication error
 * and resets or cleans up the call manager. Clearing isVideoRunning from elsewhere ends the loop
 * within about one sleep interval.
 */
package app.dialog;

import jp.co.ixtevan.josmartphone.CallActivity;
import jp.co.ixtevan.josmartphone.R;
import jp.co.ixtevan.middle.videounit.VideoModule;

import app.settings.CloudReporter;

/**
 * 通信ステータス待機クラス
 */
public class CallStatusWaiter implements Runnable {
    public final CallActivity activity;

    /**
     * コンストラクタ
     *
     * @param activity 親アクティビティ
     */
    public CallStatusWaiter(CallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // ビデオモジュールステータス監視フラグ：動作中
        activity.isVideoRunning = true;
        // ビデオモジュールのインスタンスを取得
        VideoModule videoModule = VideoModule.getInstance();
        // 動作制御フラグがONの間はビデオモジュールのステータス確認を継続
        while (activity.isVideoRunning) {
            // ステータスが停止している場合はエラー判定
            if (videoModule.getRtpCheckStatus() == VideoModule.EnumVideoModuleStatus.NOTACTIVE) {
                // 復帰処理を実行
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // タイムアウト処理のリセット
                        CallActivity.cancelTimeoutFromHelper(activity);
                        activity.dismissDialogs();
                        // ビデオモジュールが動作中の場合に処理
                        if (VideoModule.getInstance().getStatus() != VideoModule.EnumVideoModuleStatus.NOTACTIVE) {
                            // ビデオモジュールを停止する
                            VideoModule.getInstance().videoModuleStop(true);
                            // ビデオモジュールステータス監視フラグをOFF
                            activity.isVideoRunning = false;
                        }
                        // 再起動の可否を確認して処理を実行
                        //   不可：エラーダイアログを表示する
                        //   可　：アクティビティを再起動する
                        if (!CallActivity.canRestartActivity(activity)) {
                            // When a restart is not allowed, the error dialog is shown and
                            // isErrorState is set. A lost network then resets the call manager;
                            // otherwise it is cleaned up with null and false.
                            activity.showErrorDialog(
                                    activity.getString(R.string.title_communication_error),
                                    0, 51, "activityFinish");
                            activity.isErrorState = true;
                            if (activity.isNetworkLost) {
                                activity.callManager.reset();
                            } else {
                                activity.callManager.cleanup(null, false);
                            }

                        } else {
                            CallActivity.restartActivity(activity);
                        }
                    }
                });
                // Leaves the loop right after posting, so recovery is posted once per run.
                break;
            }
            try {
                // 1秒待機
                Thread.sleep(1000);
            } catch (Exception e) {
                // An interrupted or failed sleep is only reported, and the loop keeps polling.
                CloudReporter.reportException(e);
            }
        }
    }
}
