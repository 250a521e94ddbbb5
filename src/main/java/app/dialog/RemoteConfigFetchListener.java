/*
 * Completion callback for a Remote Config fetch. On success it activates the fetched values and
 * turns Firebase Performance collection on or off from the perf_enable_android boolean. A failed
 * fetch changes nothing.
 */
package app.dialog;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import jp.co.ixtevan.josmartphone.MyApplication;

/**
 * リモートコンフィグを利用するパフォーマンス設定時の処理を追加するクラス
 */
public class RemoteConfigFetchListener implements OnCompleteListener<Void> {
    public final FirebaseRemoteConfig config;

    /**
     * コンストラクタ
     *
     * @param application Applicationクラスのインスタンス
     * @param config      FirebaseRemoteConfigのインスタンス
     */
    public RemoteConfigFetchListener(MyApplication application, FirebaseRemoteConfig config) {
        // The application argument is not stored; only the config is kept.
        this.config = config;
    }

    @Override
    public void onComplete(Task<Void> task) {
        if (task.isSuccessful()) {
            config.activateFetched();
            FirebasePerformance.getInstance().setPerformanceCollectionEnabled(config.getBoolean("perf_enable_android"));
        }
    }
}
