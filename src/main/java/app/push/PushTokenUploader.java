/*
 * Fetches the Firebase Instance ID token on a background AsyncTask and compares it with the token
 * saved in AppPrefs under the key token. When the token differs or force is true, it saves the new
 * one and registers it with the core library as an endpoint. Nothing runs when the application's
 * component is null.
 */
package app.push;

import android.content.Context;
import android.os.AsyncTask;

import com.google.firebase.iid.FirebaseInstanceId;

import app.prefs.AppPrefs;
import app.settings.CloudReporter;
import jp.co.ixtevan.aiacclibdef.AiaccLibEndpointPrm;
import jp.co.ixtevan.aiacclibjni.AiacclibModule;

/**
 * プッシュ通知用トークンを取得してライブラリに登録するクラス
 */
public class PushTokenUploader {
    /**
     * プッシュ通知用トークンを取得し、変更があれば保存して登録する
     *
     * @param context コンテキスト（アプリケーションコンテキストを参照する）
     * @param force   トークンに変更がなくても強制的に更新する場合はtrueを指定
     */
    public static void uploadToken(Context context, final boolean force) {
        // The application context must implement ComponentProvider, or this cast throws
        // ClassCastException.
        final AppComponent appComponent = ((ComponentProvider) context.getApplicationContext()).getComponent();

        if (appComponent == null) {
            return;
        }

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                AppPrefs appPrefs = AppPrefs.instance;
                String oldToken = (String) appPrefs.getPref("token", "");
                String newToken = null;
                // A failed token fetch is reported and leaves newToken null, so nothing is saved
                // or sent.
                try {
                    newToken = FirebaseInstanceId.getInstance().getToken();
                } catch (Exception e) {
                    CloudReporter.reportException(e);
                }


                if (newToken != null) {
                    // Example: with abc saved and abc fetched, force false skips the update, while
                    // force true resends the same token.
                    if (!newToken.equals(oldToken) || force) {
                        appPrefs.setPref("token", newToken);

                        // CoreLibにトークンを設定
                        AiaccLibEndpointPrm setInfo = new AiaccLibEndpointPrm();
                        setInfo.setkTokenInf(newToken);
                        AiacclibModule.getInstance().wrap_add_endpoint_req(setInfo);
                    }
                    return newToken;
                }
                return null;
            }
        }.execute();
    }
}
