/*
 * Handler on the given Looper that starts calling on the call screen when it receives message code
 * 24022 and ignores every other code.
 */
package app.dialog;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import jp.co.ixtevan.josmartphone.CallActivity;

/**
 * 通信画面で使用するハンドラクラス
 */
public class CallHandler extends Handler {
    public final CallActivity activity;

    /**
     * コンストラクタ
     *
     * @param activity 親アクティビティ
     * @param looper   ルーパーオブジェクト
     */
    public CallHandler(CallActivity activity, Looper looper) {
        super(looper);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 24022:
                // The work is delegated to a static helper that takes the activity.
                CallActivity.startCalling(activity);
                break;
            default:
                break;
        }
    }
}
