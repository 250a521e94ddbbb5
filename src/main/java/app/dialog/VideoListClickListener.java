/*
 * Click listener that opens the recorded video list screen from the menu by starting
 * VideoListActivity. The explicit intent is built on the application context and launched from the
 * activity, so no new-task flag is needed.
 */
package app.dialog;

import android.content.Intent;
import android.view.View;

import jp.co.ixtevan.josmartphone.MenuActivity;
import jp.co.ixtevan.josmartphone.VideoListActivity;

/**
 * 録画一覧ボタン押下時のアクションを追加するクラス
 */
public class VideoListClickListener implements View.OnClickListener {
    public final MenuActivity activity;

    /**
     * コンストラクタ
     *
     * @param activity 親アクティビティのインスタンス
     */
    public VideoListClickListener(MenuActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // 録画一覧画面起動
        Intent intent = new Intent(activity.getApplicationContext(),
                VideoListActivity.class);
        activity.startActivity(intent);
    }
}
