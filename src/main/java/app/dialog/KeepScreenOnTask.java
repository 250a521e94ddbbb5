/*
 * Runnable that adds FLAG_KEEP_SCREEN_ON to the playback screen's window when enabled is true and
 * clears it otherwise, so the display either stays on or may sleep again.
 */
package app.dialog;

import android.view.WindowManager;

import jp.co.ixtevan.josmartphone.PlaybackActivity;

/**
 * スクリーンオン制御クラス
 */
public class KeepScreenOnTask implements Runnable {
    public final PlaybackActivity activity;
    /**
     * Fixed at construction, so one task instance always applies the same change.
     */
    public final boolean enabled;

    /**
     * コンストラクタ
     *
     * @param activity 親アクティビティ
     * @param enabled  スクリーンオンを有効化する場合はtrueを指定
     */
    public KeepScreenOnTask(PlaybackActivity activity, boolean enabled) {
        this.activity = activity;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        if (this.enabled) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
