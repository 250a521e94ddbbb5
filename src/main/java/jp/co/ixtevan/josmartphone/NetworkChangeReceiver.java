/*
 * Handles connectivity broadcasts for CallActivity. Any change stops active video and hides the
 * surface. A connected network clears isNetworkLost and, in CALLING, shows the wait spinner and
 * asks CallManager to reconnect through a ReconnectHandler; in INCOMING or MONITOR it reports an
 * exception and ends the call. Losing the network only sets isNetworkLost. isReconnecting, which
 * ReconnectHandler clears once receiving restarts, prevents a second reconnect while one is
 * pending.
 */
package jp.co.ixtevan.josmartphone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import app.settings.CloudReporter;

import jp.co.ixtevan.middle.videounit.VideoModule;

/** ネットワーク状態変更受信処理.
 *
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
        /** 呼び出し元アクティビティ. */
    public final CallActivity activity;

    /** 再接続処理中フラグ */
    public boolean isReconnecting = false;

        /** コンストラクタ.
         *
         * 呼び出し元アクティビティを指定して, コンストラクタを作る.
         * @param activity
         */
    public NetworkChangeReceiver(CallActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null == connectivityManager) {
            return;
        }
        // getActiveNetworkInfo returns null when no network is active, which is treated as lost.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        VideoModule videoModule = VideoModule.getInstance();
        // 動画再生中の場合
        if (videoModule.getStatus() == VideoModule.EnumVideoModuleStatus.ACTIVE) {
                videoModule.videoModuleStop(false);
        activity.videoSurfaceView.setVisibility(View.INVISIBLE);
        }

        // 接続されている場合のみ再接続判定
        if ((null != activeNetworkInfo) && activeNetworkInfo.isConnected()) {
            activity.isNetworkLost = false;
            switch (activity.status) {
                case PREP_INCOMING: // 着信準備中
                case DISCONNECT: // 未接続
                case PREP_MONITOR: // 監視準備中
                        break;
                case CALLING: // 通話
                        if(!isReconnecting) {
                            activity.showWaitDialog();
                            isReconnecting = true;
                            activity.callManager.reconnect(new ReconnectHandler(this, Looper.myLooper(), context));
                        }
                    break;
                default:
                    Exception e = new Exception("Network Canged..");
                    CloudReporter.reportException(e);
                    activity.endCall(true);
                    break;
            }
        } else {
            activity.isNetworkLost = true;
        }
    }
}
