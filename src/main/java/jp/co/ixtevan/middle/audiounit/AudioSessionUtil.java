/*
 * Holds one shared MediaPlayer and wraps AudioManager calls that route call audio. Output devices
 * are checked for wired or USB headsets and for Bluetooth A2DP or SCO; those results choose
 * whether Bluetooth SCO is started, whether the speakerphone is on, and which audio mode is set.
 * startMediaPlayer picks a stream type with Bluetooth first, then earphones, then the ring stream,
 * then the voice-call stream, and stopMediaPlayer must run before another sound can start.
 */
package jp.co.ixtevan.middle.audiounit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import app.settings.CloudReporter;

import java.io.IOException;

/**
 * オーディオセッション管理クラス<br>
 */
public class AudioSessionUtil {
    /** シングルトンインスタンス */
    static public AudioSessionUtil m_audioSession;

    /** MediaPlayer */
    public MediaPlayer m_mediaPlayer = null;

    /**
     * singletonクラスをリターン<br>
     * <p>[処理概要]</p>
     * <p>未生成であればインスタンスを生成する</p>
     * 
     * @return AudioSesionUtil インスタンス
     */
    static public AudioSessionUtil getInstance() {

        // インスタンス化されていなければ、インスタンスの生成
        if (m_audioSession == null) {
            // The constructor nulls the static field before this assignment, so the returned
            // object is the one just created.
            m_audioSession = new AudioSessionUtil();
        }
        return m_audioSession;
    }

    /**
     * コンストラクタ<br>
     * <p>[処理概要]</p>
     * <p>静的フィールドのインスタンスを初期化する</p>
     */
    public AudioSessionUtil() {
        // Because this clears the shared reference, creating an instance directly makes the next
        // getInstance build yet another one.
        m_audioSession = null;
    }

    /**
     * <p>[処理概要]</p>
     * <p>イヤホンが使用可能かどうかを確認します<br>
     * <p>[補足説明]</p>
     * <p>対応イヤホン一覧<br>
     * ・有線、USBヘッドセット</p>
     *
     * @param context コンテキスト<br>
     *
     * @return
     * <ul><li>true イヤホンが使用可能<br>
     * <li>false イヤホンがが使用不可能
     * */
    @SuppressLint("NewApi")
    private boolean isEarphoneAvailable(Context context) {

        // A missing AudioManager counts as no earphone.
        AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            return false;
        }

        AudioDeviceInfo[] devices = audioManager.getDevices(
                                                    AudioManager.GET_DEVICES_OUTPUTS);

        if (devices == null) {
            return false;
        }

        // Returns true at the first output that is a wired headset, wired headphones or a USB
        // headset; Bluetooth devices are not counted here.
        for (AudioDeviceInfo device : devices) {
            if ((AudioDeviceInfo.TYPE_WIRED_HEADSET == device.getType())
                || (AudioDeviceInfo.TYPE_WIRED_HEADPHONES == device.getType())
                || ((AudioDeviceInfo.TYPE_USB_HEADSET == device.getType()))) {
                return true;
            }

        }
        return false;
    }

    /**
     * Bluetoothヘッドセット切断<br>
     * <p>[処理概要]</p>
     * <p>BluetoothSCOを停止する</p>
     *
     * @param context コンテキスト
     */
    @SuppressLint("NewApi")
    private void setBluetoothOff(Context context) {

        AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            return;
        }

        // SCO is stopped first and then marked off.
        audioManager.stopBluetoothSco(); // BluetoothSCOの停止
        audioManager.setBluetoothScoOn(false);

        return;
    }

    /**
     * オーディオセッションの初期化<br>
     * <p>[処理概要]</p>
     * <p>Bluetooth接続時にBluetoothSCOをONにする<br>
     * それ以外は着信音モードにする</p>
     *
     * @param context コンテキスト
     */
    @SuppressLint("NewApi")
    public void initAudioSession(Context context) {

        if (context == null) {
            return;
        }

        // bluetoothが接続されている場合
        if (isBluetoothAvailable(context)) {
            // The Bluetooth branch starts SCO and leaves the audio mode unchanged.
            setBluetoothOn(context);
        } else {
            AudioManager audioManager =
                    (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
            // Without Bluetooth, the session starts in ringtone mode; startAudioSession later
            // switches to communication mode.
            audioManager.setMode(AudioManager.MODE_RINGTONE);
        }
        return;
    }

    /**
     * スピーカーフォンの初期化<br>
     * <p>[処理概要]</p>
     *  イヤホンまたはBluetoothが使用可能ならスピーカーフォンをOFF、それ以外はONにする<br>
     *  
     * @param context コンテキスト
     *  
     * @return
     * <ul><li>true スピーカーフォンがON<br>
     * <li>false スピーカーフォンががOFF
     * */
    @SuppressLint("NewApi")
    public boolean initSpeakerphone(Context context) {

        if (context == null) {
            return false;
        }

        AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            return false;
        }

        // Communication mode is set before the device checks, whatever they find.
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);

        boolean bIsEarPhone = false;
        boolean bIsBlueTooth = false;

        bIsEarPhone = isEarphoneAvailable(context);

        bIsBlueTooth = isBluetoothAvailable(context);

        // Either an earphone or a Bluetooth output turns the speakerphone off.
        if (bIsEarPhone | bIsBlueTooth){
            audioManager.setSpeakerphoneOn(false);
            // Returns the state read back from AudioManager, which may differ from the value just
            // requested.
            return audioManager.isSpeakerphoneOn();
        }

        audioManager.setSpeakerphoneOn(true);

        return audioManager.isSpeakerphoneOn();
    }

    /**
     * Bluetoothヘッドセットが使用可能かどうかを確認します<br>
     * <p>[処理概要]</p>
     * <p>本体からのBluetooth i/oが有効かどうかを判定<br>
     *
     * @param context コンテキスト<br>
     *
     * @return
     * <ul><li>true Bluetoothが使用可能<br>
     * <li>false Bluetoothが使用不可能
     */
    @SuppressLint("NewApi")
    public boolean isBluetoothAvailable(Context context) {

        AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            return false;
        }

        AudioDeviceInfo[] devices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);

        if (devices == null) {
            return false;
        }

        // Either a Bluetooth A2DP or a Bluetooth SCO output counts as available.
        for (AudioDeviceInfo device : devices) {
            if ((AudioDeviceInfo.TYPE_BLUETOOTH_A2DP == device.getType())
                || (AudioDeviceInfo.TYPE_BLUETOOTH_SCO == device.getType())) {
                return true;
            }
        }

        return false;
    }

    /**
     * メディア再生中か確認します<br>
     * 
     * @return true 再生中<br>
     *         false 再生していない
     */
    public boolean isMediaPlaying() {

        if (m_mediaPlayer == null) {
            return false;
        }
        // After playback finishes, this returns false even though the player object is still kept.
        return m_mediaPlayer.isPlaying();
    }

    /**
     * Bluetoothヘッドセットの有効化<br>
     * <p>[処理概要]</p>
     * <p>BluetoothSCOを開始する<br>
     *
     * @param context コンテキスト
     */
    @SuppressLint("NewApi")
    public void setBluetoothOn(Context context) {

        AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            return;
        }

        AudioDeviceInfo[] devices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);

        if (devices == null) {
            return;
        }

        // Acts on the first Bluetooth output only: SCO is started just when it is not already on,
        // and the break stops the loop there.
        for (AudioDeviceInfo device : devices) {
            if ((AudioDeviceInfo.TYPE_BLUETOOTH_A2DP == device.getType())
                || (AudioDeviceInfo.TYPE_BLUETOOTH_SCO == device.getType())) {
                if (!audioManager.isBluetoothScoOn()) {
                    audioManager.startBluetoothSco(); // BluetoothSCOの開始
                    audioManager.setBluetoothScoOn(true);

                }
                break;
            }
        }

        return;
    }

    /** マイクをミュートするかのヘルパーメソッド
     *  
     * @param bMute true:mute false:unmute
     * 
     * @param context コンテキスト
     * 
     * @return
     * <ul><li>true マイクミュートがON<br>
     * <li>false マイクミュートがOFF
     */
    @SuppressLint("NewApi")
    public boolean setMicrophoneMute(Context context, boolean bMute) {

        AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            return false;
        }


        audioManager.setMicrophoneMute(bMute);
        // Returns the mute state read back from AudioManager rather than the value requested.
        return audioManager.isMicrophoneMute();
    }

    /**
     * 
     * スピーカーフォンのON OFF<br>
     * <p>[処理概要]</p>
     *  Bluetoothが使用可能ならBluetoothSCOを停止し、スピーカーフォンを指定値に設定する<br>
     * 
     * @param context コンテキスト
     * @param bValueSpeaker true:on false:off
     * 
     * @return
     * <ul><li>true スピーカーフォンがON<br>
     * <li>false スピーカーフォンがOFF
     * */
    @SuppressLint("NewApi")
    public boolean setSpeakerphoneOn(Context context, boolean bValueSpeaker) {

        AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            return false;
        }

        // When a Bluetooth output is present, SCO is stopped whichever value is requested, so this
        // call also leaves SCO off.
        if (isBluetoothAvailable(context)) {
            setBluetoothOff(context);
        }

        audioManager.setSpeakerphoneOn(bValueSpeaker);

        return audioManager.isSpeakerphoneOn();
    }

    /**
     * 
     * オーディオセッションの開始<br>
     * <p>[処理概要]</p>
     * <p>Bluetooth接続時にBluetoothSCOをONにする<br>
     * それ以外は通話モードにする</p>
     * 
     * @param context コンテキスト
     */
    @SuppressLint("NewApi")
    public void startAudioSession(Context context) {

        if (context == null) {
            return;
        }

        // bluetoothが接続されている場合
        if (isBluetoothAvailable(context)) {
            // As in initAudioSession, the Bluetooth branch does not change the audio mode.
            setBluetoothOn(context);
        } else {
            AudioManager audioManager =
                        (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
            // Without Bluetooth, communication mode is set for the call.
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        }
        return;
    }

    /**
     * メディアの再生を開始する
     * 
     * @param context
     *            コンテキスト
     * @param strUri
     *            再生するUri
     * @param iLooping
     *            false:一回の再生、true:繰り返し再生を行う
     * @param enumSoundType
     *            再生する音のカテゴリ, path:@see android.media.AudioManager
     */
    @SuppressLint("InlinedApi")
    public void startMediaPlayer(Context context, Uri strUri, boolean iLooping, int enumSoundType) {

        if (context == null) {
            return;
        }

        // メディア再生中なら何もしない
        if (m_mediaPlayer != null) {
            // The player stays non-null after it finishes, because the completion listener does
            // nothing, so stopMediaPlayer must run before another sound can start.
            return;
        }

        try {
            AudioManager audioManager =
                    (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager == null) {
                return;
            }

            // The stream type chosen below is set before prepare, which MediaPlayer requires for
            // it to take effect.
            m_mediaPlayer = new MediaPlayer();
            m_mediaPlayer.setDataSource(context, strUri);

            // BTH接続を優先
            if (isBluetoothAvailable(context)) {
                // Bluetooth wins over every other choice and uses the voice-call stream in
                // communication mode.
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                m_mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
                // イヤホンである次に優先
            } else if (isEarphoneAvailable(context)) {
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                // With earphones, the sound plays on the music stream in communication mode.
                m_mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // 着信音を優先
            } else if (enumSoundType == AudioManager.STREAM_RING) {
                // The ring stream and ringtone mode are used only when neither Bluetooth nor an
                // earphone is present.
                audioManager.setMode(AudioManager.MODE_RINGTONE);
                m_mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
            } else {
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                m_mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
            }

            m_mediaPlayer.setLooping(iLooping);
            // prepare blocks until the source is ready; an IOException from it or from
            // setDataSource releases the partly set player through stopMediaPlayer.
            m_mediaPlayer.prepare();
            m_mediaPlayer.seekTo(0);
            // The empty listener leaves the player allocated after it completes.
            m_mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                }
            });
            m_mediaPlayer.start();
        } catch (IOException ioException) {
            CloudReporter.reportException(ioException);
            stopMediaPlayer();
        }
    }

    /**
     * オーディオセッションの停止<br>
     * <p>[処理概要]</p>
     * Bluetooth停止後、通常モードに戻す
     *
     * @param context コンテキスト
     */
    @SuppressLint("NewApi")
    public void stopAudioSession(Context context) {

        if (context == null) {
            return;
        }

        // SCO is stopped whether or not Bluetooth is connected, and then the mode returns to
        // normal.
        setBluetoothOff(context);

        AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            return;
        }

        // とりあえず普通に戻すようにする
        audioManager.setMode(AudioManager.MODE_NORMAL);
    }

    /**
     * 
     * 音を止める<br>
     * <p>[処理概要]</p>
     *  再生中なら停止し、解放する<br>
     */
    public void stopMediaPlayer() {

        // メディア再生が行われていないなら
        if (m_mediaPlayer == null) {
            return;
        }

        // stop and reset run only while playing; release always runs.
        if (true == m_mediaPlayer.isPlaying()) {
            m_mediaPlayer.stop();
            m_mediaPlayer.reset();
        }
        m_mediaPlayer.release();

        // Clearing the reference is what lets the next startMediaPlayer create a new player.
        m_mediaPlayer = null;
        return;
    }
}
