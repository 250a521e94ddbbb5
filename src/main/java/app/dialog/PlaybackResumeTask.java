package app.dialog;

import jp.co.ixtevan.josmartphone.PlaybackActivity;

/**
 * プレイバック画面で再生ボタンを表示させる処理を行うクラス
 */
public class PlaybackResumeTask implements Runnable {
    public final PlaybackActivity activity;

    /**
     * コンストラクタ
     *
     * @param activity 親アクティビティ
     */
    public PlaybackResumeTask(PlaybackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {

        // Only shows the play button.
        activity.showPlayButton();
    }
}
