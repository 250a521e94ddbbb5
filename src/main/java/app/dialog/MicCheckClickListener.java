/*
 * Click listener on the menu screen that opens the call screen for a mic check only when
 * checkMicPermission, called with the MIC_CHECK key, returns true; otherwise the click does
 * nothing here.
 */
package app.dialog;

import android.view.View;

import jp.co.ixtevan.josmartphone.MenuActivity;

/**
 * マイクチェックボタン押下時のアクションを追加するクラス
 */
public class MicCheckClickListener implements View.OnClickListener {
    public final MenuActivity activity;

    /**
     * コンストラクタ
     *
     * @param activity 親アクティビティのインスタンス
     */
    public MicCheckClickListener(MenuActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // 権限チェック
        if (MenuActivity.checkMicPermission(activity, "MIC_CHECK")) {
            activity.startCallScreen();
        }
    }
}
