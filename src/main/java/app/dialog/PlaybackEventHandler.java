/*
 * Handles playback-screen events on the given Looper. Code 24041 dismisses the dialog and hides
 * the play button. Send-start and receive-start events read keys, payload types, SSRCs and socket
 * descriptors from the message map and start the matching side of the shared VideoModule. Code
 * 24001 marks playback as successful and then schedules or dismisses dialogs. Absent map entries
 * default to an empty byte array or zero. After either start, the call manager's ICE socket fields
 * are set to -1.
 */
package app.dialog;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import java.util.HashMap;

import jp.co.ixtevan.josmartphone.PlaybackActivity;
import jp.co.ixtevan.middle.audiounit.AudioSessionUtil;
import jp.co.ixtevan.middle.videounit.VideoModule;

import app.prefs.AppPrefs;

/**
 * プレイバック画面のイベントを受け取るハンドラ
 */
public class PlaybackEventHandler extends Handler {
    public final PlaybackActivity activity;

    /**
     * コンストラクタ
     *
     * @param activity 親アクティビティ
     * @param looper   ルーパーオブジェクト
     */
    public PlaybackEventHandler(PlaybackActivity activity, Looper looper) {
        super(looper);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {

        HashMap<String, Object> params = null;

        if (msg.obj != null) {
            params = (HashMap<String, Object>) msg.obj;
        }

        switch (msg.what) {
            case 24041: {
                activity.dialogController.dismissWhenReady(activity.getSupportFragmentManager());
                // INVISIBLE hides the button but keeps its layout space.
                activity.playButton.setVisibility(View.INVISIBLE);
                break;
            }
            case 31001: { // 送信開始処理
                // Each value falls back to a default when its key is missing: an empty key array,
                // and 0 for the SSRC and both socket descriptors.
                byte[] encKeyBin = new byte[0];
                if (params.get("ENC_KEY_BIN") != null) {
                    encKeyBin = (byte[]) params.get("ENC_KEY_BIN");
                }
                int sendAudioSsrc = 0;
                if (params.get("SEND_AUDIO_SSRC") != null) {
                    sendAudioSsrc = (Integer) params.get("SEND_AUDIO_SSRC");
                }
                int sockfd = 0;
                if (params.get("SOCK_FD") != null) {
                    sockfd = (Integer) params.get("SOCK_FD");
                }
                int sockfd6 = 0;
                if (params.get("SOCK_FD6") != null) {
                    sockfd6 = (Integer) params.get("SOCK_FD6");
                }
                /*
                  ---------------------------------
                  パラメータをもとに送信処理を開始させる
                  ---------------------------------
                */
                VideoModule.getInstance().videoModuleSendStart(encKeyBin, sendAudioSsrc, sockfd, sockfd6);

                // ソケット情報を消去
                activity.callManager.mIceSockfd4 = -1;
                activity.callManager.mIceSockfd6 = -1;
                break;
            }
            case 31012: { // 受信開始処理
                // Same defaults as send start: an empty key array and 0 for every payload type,
                // SSRC and descriptor whose key is absent.
                byte[] decKeyBin = new byte[0];
                if (params.get("DEC_KEY_BIN") != null) {
                    decKeyBin = (byte[]) params.get("DEC_KEY_BIN");
                }
                int audioPayloadType = 0;
                if (params.get("AUDIO_PAYLOAD_TYPE") != null) {
                    audioPayloadType = (Integer) params.get("AUDIO_PAYLOAD_TYPE");
                }
                int videoPayloadType = 0;
                if (params.get("VIDEO_PAYLOAD_TYPE") != null) {
                    videoPayloadType = (Integer) params.get("VIDEO_PAYLOAD_TYPE");
                }
                int fecPayloadType = 0;
                if (params.get("FEC_PAYLOAD_TYPE") != null) {
                    fecPayloadType = (Integer) params.get("FEC_PAYLOAD_TYPE");
                }
                int audioSsrc = 0;
                if (params.get("RECV_AUDIO_SSRC") != null) {
                    audioSsrc = (Integer) params.get("RECV_AUDIO_SSRC");
                }
                int videoSsrc = 0;
                if (params.get("RECV_VIDEO_SSRC") != null) {
                    videoSsrc = (Integer) params.get("RECV_VIDEO_SSRC");
                }
                int sockfd = 0;
                if (params.get("SOCK_FD") != null) {
                    sockfd = (Integer) params.get("SOCK_FD");
                }
                int sockfd6 = 0;
                if (params.get("SOCK_FD6") != null) {
                    sockfd6 = (Integer) params.get("SOCK_FD6");
                }

                /*
                  ---------------------------------
                  パラメータをもとに受信処理を開始させる
                  ---------------------------------
                */
                VideoModule.getInstance().setCallback(activity);
                // setCallback registers the activity before receive starts so it is already in
                // place. The boolean arguments true and false are passed as fixed values.
                VideoModule.getInstance().videoModuleRecvStart(decKeyBin, audioPayloadType, videoPayloadType, fecPayloadType, audioSsrc, videoSsrc, true, sockfd, sockfd6, false);

                // ソケット情報を消去
                activity.callManager.mIceSockfd4 = -1;
                activity.callManager.mIceSockfd6 = -1;

                // If the screen is no longer active when receive starts, a PlaybackStopTask runs
                // on a new thread. The speaker and view setup below run either way.
                if (!activity.active) {
                    Thread stopThread = new Thread(new PlaybackStopTask(activity));
                    stopThread.start();
                }

                // スピーカーフォンを初期化
                AudioSessionUtil.getInstance().initSpeakerphone(activity);

                activity.videoSurfaceView.setVisibility(View.VISIBLE);
                VideoModule.getInstance().mUdpUnit.updateLastRecvTime();

                break;
            }
            case 24001: {
                // Sets playing and successful, hides the play button and increments the persisted
                // success counter once per event.
                activity.playing = true;
                activity.playButton.setVisibility(View.INVISIBLE);
                activity.successful = true;

                AppPrefs.instance.incrementSuccessCounter();

                activity.callManager.isAvailableVideoCodec();
                // Without an available video codec the dialogs are dismissed at once; otherwise a
                // dialog is scheduled after 15000 ms, that is 15 seconds.
                if (!activity.callManager.isAvailableVideoCodec()) {
                    activity.dismissDialogs(activity.dialogController, activity.getSupportFragmentManager());
                } else {
                    activity.scheduleDialog(15000);
                }
                break;
            }
            default:
                break;
        }
    }
}
