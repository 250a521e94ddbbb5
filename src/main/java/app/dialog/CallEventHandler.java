/*
 * Dispatches system events, posted as Messages on the given Looper, to the call screen. A
 * monitoring event switches the screen to MONITOR, starts its timeout and redraws it. Send-start
 * and receive-start events hand the whole message to the activity's static video start helpers.
 * When obj is present it is cast to a string-keyed map, and unlisted codes are ignored.
 */
package app.dialog;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.HashMap;

import jp.co.ixtevan.josmartphone.CallActivity;

/**
 * システム内でのイベントを受け取るハンドラ
 */
public class CallEventHandler extends Handler {
    public final CallActivity activity;

    /**
     * コンストラクタ
     *
     * @param activity 親アクティビティ
     * @param looper   ルーパーオブジェクト
     */
    public CallEventHandler(CallActivity activity, Looper looper) {
        super(looper);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {

        HashMap<String, Object> params = null;
        if (msg.obj != null) {
            params = (HashMap<String, Object>) msg.obj;
        }

        switch (msg.what) {
            case 24021: // 状態：モニタリング
                activity.status = CallActivity.CallStatus.MONITOR;
                // The status is set before updateScreenCode, so the redraw uses MONITOR.
                activity.startTimeout();     // タイマー処理実行
                activity.updateScreenCode(activity.status);
                break;
            case 31001: { // 送信開始処理
                // ビデオ部起動処理
                CallActivity.onVideoSendStart(activity, msg);
                break;
            }
            case 31012: { // 受信開始処理
                // ビデオ部起動処理
                CallActivity.onVideoRecvStart(activity, msg);

                activity.afterVideoRecvStart();

                break;
            }
            default:
                break;
        }
    }
}
