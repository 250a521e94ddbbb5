/*
 * Handles CallManager's replies to a reconnect started by NetworkChangeReceiver, on the looper it
 * was created with. 31021 restarts sending through CallActivity.onVideoSendStart and resumes
 * microphone data. 31012 restarts receiving through onVideoRecvStart, restores the audio route,
 * shows the video surface, dismisses the wait spinner and clears the receiver's isReconnecting
 * flag. All other messages are ignored.
 */
package jp.co.ixtevan.josmartphone;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import jp.co.ixtevan.middle.audiounit.AudioSessionUtil;
import jp.co.ixtevan.middle.audiounit.IAudioController;
import jp.co.ixtevan.middle.videounit.VideoModule;

/**
 * ネットワーク切替後の再接続のレスポンス
 * <p>
 * 動画・音声の送受信を再開する.
 */
public class ReconnectHandler extends Handler {
    /** 呼び出し元レシーバー. */
    public final NetworkChangeReceiver receiver;

    public final Context context;

    /**
     * コンストラクタ.
     *
     * @param receiver 呼び出し元レシーバー
     */
    public ReconnectHandler(NetworkChangeReceiver receiver, Looper looper, Context context) {
        super(looper);
            this.receiver = receiver;
        this.context = context;
    }

    @Override
    public void handleMessage(Message msg) {
        switch(msg.what) {
            // ================================================
            // 動画送信開始
            // ================================================
            case 31021:
                CallActivity.onVideoSendStart(this.receiver.activity, msg);

                // マイク送信を再開する。
                VideoModule videoModule = VideoModule.getInstance();
                videoModule.setAudioParam(IAudioController.EnumAudioParam.MIC_GAIN,-12);
                videoModule.setAudioParam(IAudioController.EnumAudioParam.SP_GAIN,0);
                videoModule.micDataSendStart();

            break;

            // ================================================
            // 動画受信開始
            // ================================================
            case 31012:
                CallActivity.onVideoRecvStart(this.receiver.activity, msg);

                // スピーカー設定を復元する。
                AudioSessionUtil.getInstance().initSpeakerphone(context);
                VideoModule.getInstance().addStartSperker();
                // Bluetooth is used only when it is available and the speaker was off; otherwise
                // the speaker setting from before the network switch is applied again.
                if (AudioSessionUtil.getInstance().isBluetoothAvailable(context) && ! this.receiver.activity.isSpeakerOn) {
                    AudioSessionUtil.getInstance().setBluetoothOn(context);
                } else {
                    AudioSessionUtil.getInstance().setSpeakerphoneOn(context, this.receiver.activity.isSpeakerOn);
                }

                this.receiver.activity.getMicDrawable();
                this.receiver.activity.videoSurfaceView.setVisibility(View.VISIBLE);
                this.receiver.activity.dismissDialogs();
                this.receiver.isReconnecting = false;
                break;
            default:
                break;
        }
    }
}
