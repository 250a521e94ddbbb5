/*
 * Runs on the ID entry screen after ID and password authentication fails. It dismisses the loading
 * dialog, resets the intercom client and shows an ErrorDialog under a tag built from fixed code
 * strings and the activity's authCode.
 */
package app.dialog;

import jp.co.ixtevan.josmartphone.IdEntryActivity;

/**
 * ID・パスワード認証でエラーが発生した場合の処理を行うクラス
 */
public class IdPassAuthErrorTask implements Runnable {
    public final IdEntryActivity activity;
    public final int code;

    /**
     * コンストラクタ
     *
     * @param activity 親アクティビティのインスタンス
     * @param code     コード
     */
    public IdPassAuthErrorTask(IdEntryActivity activity, int code) {
        this.activity = activity;
        this.code = code;
    }

    @Override
    public void run() {

        // 認証ダイアログを閉じる
        activity.loadingDialog.dismissWhenReady(activity.getSupportFragmentManager());

        // アラートダイアログ表示
        ErrorDialog.ErrorParams conf = new ErrorDialog.ErrorParams();
        activity.intercomClient.reset();
        ErrorDialog newFragment = ErrorDialog.newInstance(
                conf, "0301", activity.authCode, 50,
                activity);
        // The tag embeds authCode, so each distinct code gets its own fragment tag.
        newFragment.show(activity.getSupportFragmentManager(),
                "NOTIFY_PASS_AUTH_ERROR 0301-" + activity.authCode + "-" + String.valueOf(50));
    }
}
