/*
 * Runnable that asks the menu screen's requestHelper to dismiss its dialog via dismissWhenReady
 * and the activity's support fragment manager.
 */
package app.dialog;

import jp.co.ixtevan.josmartphone.MenuActivity;

/**
 * メニュー画面のダイアログを閉じる処理を行うクラス
 */
public class MenuDialogTask implements Runnable {
    public final MenuActivity activity;
    public final int code;

    /**
     * コンストラクタ
     *
     * @param activity 親アクティビティのインスタンス
     * @param code     コード
     */
    public MenuDialogTask(MenuActivity activity, int code) {
        this.activity = activity;
        this.code = code;
    }

    @Override
    public void run() {

        activity.requestHelper.dismissWhenReady(activity.getSupportFragmentManager());
    }
}
