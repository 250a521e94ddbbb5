/*
 * Click listener for the menu screen's settings button that starts SettingActivity with an
 * explicit intent.
 */
package app.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import jp.co.ixtevan.josmartphone.MenuActivity;
import jp.co.ixtevan.josmartphone.SettingActivity;

/**
 * 「各種設定」ボタン押下時のコールバック
 */
public class SettingClickListener implements View.OnClickListener {
    public final MenuActivity activity;

    /**
     * コンストラクタ
     *
     * @param activity 親アクティビティのインスタンス
     */
    public SettingClickListener(MenuActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The intent is built on the application context but started from the activity, so no
        // new-task flag is needed.
        Context context = activity.getApplicationContext();
        Intent intent = new Intent(context, SettingActivity.class);
        activity.startActivity(intent);
    }
}
