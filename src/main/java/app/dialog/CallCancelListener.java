/*
 * Ends the call on the given call screen when the dialog it is set on is cancelled, for example by
 * the back key or a touch outside it.
 */
package app.dialog;

import android.content.DialogInterface;

import jp.co.ixtevan.josmartphone.CallActivity;

/**
 * 通信画面のダイアログキャンセル時のコールバック
 */
public class CallCancelListener implements DialogInterface.OnCancelListener {
    public final CallActivity activity;

    /**
     * コンストラクタ
     *
     * @param activity 親アクティビティのインスタンス
     */
    public CallCancelListener(CallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        CallActivity.endCallFromHelper(activity, false);
    }
}
