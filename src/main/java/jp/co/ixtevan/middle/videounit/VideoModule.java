/*
 * Holds one app-wide playback session. videoModuleRecvStart and videoModuleSendStart set up RTP
 * through an RTPPacketProcessorImpl made on demand and hand the socket numbers to UDPUnit.
 * videoModuleVideoStart or videoModuleResume then start a MediaCodec H.264 decoder on a surface,
 * and videoModulePause and videoModuleStop tear parts of this down. mStatus moves from NOTACTIVE
 * to READY on receive start, and from READY or PAUSE to ACTIVE when a decoder starts. It moves
 * from ACTIVE to PAUSE on pause, from ACTIVE back to READY when the decode thread fails, and to
 * NOTACTIVE in releaseMedia. The methods that change the session are synchronized; the decode and
 * receive threads run outside that lock.
 */
package jp.co.ixtevan.middle.videounit;

import android.content.Intent;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.SurfaceHolder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.settings.CloudReporter;

import java.io.IOException;
import java.nio.ByteBuffer;

import jp.co.ixtevan.josmartphone.MyApplication;
import jp.co.ixtevan.middle.audiounit.AudioControllerImpl;
import jp.co.ixtevan.middle.audiounit.IAudioController;
import jp.co.ixtevan.middle.bufferunit.IBuffer;
import jp.co.ixtevan.middle.rtpunit.IRTPPacketProcessor;
import jp.co.ixtevan.middle.rtpunit.RTPPacketProcessorImpl;
import jp.co.ixtevan.middle.udpunit.UDPUnit;

/**
 * 動画・音声モジュール
 * <p>
 * セッションごとにRTPパケットプロセッサ、バッファ、音声コントローラーを作り、
 * UDPユニットでRTPを送受信し、受信した H.264 を MediaCodec でサーフェスに描画する。
 * RTPPacketProcessorImpl and AudioControllerImpl are single-use, so a fresh pair is built after
 * every stop.
 */
public class VideoModule {

    /**
     * 動画モジュールの状態
     * <p>
     * The callers branch on the ordinal (1: resume, 2: start), so the order is fixed.
     */
    public enum EnumVideoModuleStatus {
        /** 停止 */
        NOTACTIVE,
        /** 一時停止(サーフェスなし) */
        PAUSE,
        /** 受信開始済み、サーフェス待ち */
        READY,
        /** 再生中 */
        ACTIVE
    }

    /**
     * 動画ビューの作り直し要求
     */
    public interface VideoCallback {
        /**
         * Called on the decode thread after a decoding failure, not on the main thread.
         */
        void videoViewRestart();
    }

    /** 動画の種類 */
    public final String MIME_TYPE = "video/avc";
    /** デコーダーの初期サイズ(4:3)。実サイズはSPSから決まる */
    public final int VIDEO_WIDTH = 640;
    public final int VIDEO_HEIGHT = 480;
    /** 入力の最大長(VideoRecvBufferImpl のビデオバッファ長) */
    public final int MAX_INPUT_SIZE = 50000;
    /** ビデオデータ取得の待ち時間(msec) */
    public final int GET_VIDEO_WAIT_TIME = 20;
    /** デコーダー入力バッファの待ち時間(usec) */
    public final long INPUT_WAIT_TIME_US = 10000;
    /** デコードスレッド停止待ち時間(msec) */
    public final int THREAD_WAIT_MAX_TIME = 500;
    /** ビデオデータ先頭のタイムスタンプ長 */
    public final int TIMESTAMP_LENGTH = 4;
    /** NALユニットのスタートコード */
    public final byte[] START_CODE = {0, 0, 0, 1};

    /**
     * Built when the class loads, so getInstance always returns the same object for the life of
     * the process.
     */
    public static final VideoModule ourInstance = new VideoModule();

    public static VideoModule getInstance() {
        return ourInstance;
    }

    /** UDP送受信ユニット */
    public final UDPUnit mUdpUnit = new UDPUnit();

    /**
     * The field is volatile because the decode thread writes READY on failure while callers such
     * as getStatus read it without the lock.
     */
    public volatile EnumVideoModuleStatus mStatus = EnumVideoModuleStatus.NOTACTIVE;
    public RTPPacketProcessorImpl mRtpUnit = null;
    public IAudioController mAudioController = null;
    public VideoCallback mCallback = null;

    /** 受信側から得たペイロードタイプ(送信側でも使う) */
    public int mAudioPayloadType = -1;
    /**
     * A value of -1 means not yet known. videoModuleSendStart passes these values to initSendRTP,
     * so a send start before any receive start gives the send buffer -1, and videoModuleRecvStart
     * fills it in later.
     */
    public int mFecPayloadType = -1;

    public MediaCodec mDecoder = null;
    public Thread mDecodeThread = null;
    /**
     * Cleared by stopDecoder and by the decode thread itself on failure; the loop checks it once
     * per pass, after a wait of at most 20 ms.
     */
    public volatile boolean mIsDecoding = false;
    /** 直近のSPS/PPS。作り直したデコーダーに先に渡す */
    public byte[] mSps = null;
    /**
     * The decode thread writes these, and the next decode thread reads them; only
     * videoModuleStop(true) clears them.
     */
    public byte[] mPps = null;

    private VideoModule() {
    }

    /**
     * RTPユニットを新しく作る(画面の生成時)。
     */
    public synchronized void initRtpUnit() {
        // A processor from an earlier session is released together with all media and sockets,
        // which also sets mStatus to NOTACTIVE; when there is none, nothing is torn down.
        if (mRtpUnit != null) {
            releaseMedia();
        }
        mRtpUnit = new RTPPacketProcessorImpl();
    }

    public EnumVideoModuleStatus getStatus() {
        return mStatus;
    }

    /**
     * RTP受信監視
     * @return RTPが途絶えている場合 NOTACTIVE、それ以外は ACTIVE
     */
    public EnumVideoModuleStatus getRtpCheckStatus() {
        // NOTACTIVE here only signals that RTP has stopped arriving; mStatus is not changed.
        return mUdpUnit.isRecvTimeout() ? EnumVideoModuleStatus.NOTACTIVE : EnumVideoModuleStatus.ACTIVE;
    }

    public void setCallback(VideoCallback callback) {
        mCallback = callback;
    }

    /**
     * 受信開始
     * @param keyBytes 復号キー(空は暗号なし)
     * @param isMonitor true: スピーカー出力もここで開始する
     * @param isResetRecvTime true: RTP受信監視をここで開始する(false は呼び出し元が開始する)
     */
    public synchronized void videoModuleRecvStart(byte[] keyBytes, int audioPayloadType, int videoPayloadType,
            int fecPayloadType, int audioSsrc, int videoSsrc, boolean isMonitor, int sockFd, int sockFd6,
            boolean isResetRecvTime) {
        mAudioPayloadType = audioPayloadType;
        mFecPayloadType = fecPayloadType;
        // getRtpUnit creates the processor if initRtpUnit was never called or an earlier stop
        // released it.
        RTPPacketProcessorImpl rtpUnit = getRtpUnit();
        rtpUnit.initRecvRTP(audioPayloadType, fecPayloadType, videoPayloadType, toKey(keyBytes), audioSsrc, videoSsrc);
        // A send start that came first (monitor, reconnect) did not know the payload type yet.
        if (rtpUnit.m_audioSendBuffer != null && rtpUnit.m_audioSendBuffer.m_iAudioPayloadType == -1) {
            rtpUnit.m_audioSendBuffer.m_iAudioPayloadType = audioPayloadType;
            rtpUnit.m_audioSendBuffer.m_iFECPayloadType = fecPayloadType;
        }
        // The audio controller picks its codec from mAudioPayloadType when it is first made, which
        // is why it is fetched only after the payload type is stored above; for example, 8 gives
        // G711_ALAW.
        IAudioController audioController = getAudioController();
        if (isMonitor) {
            audioController.startSpFromNet();
        }
        // Stamping here starts the watchdog at once, so a stream that never delivers a single
        // packet still times out after 10 s.
        if (isResetRecvTime) {
            mUdpUnit.updateLastRecvTime();
        }
        mUdpUnit.startRecv(sockFd, sockFd6, rtpUnit);
        // From PAUSE, READY or ACTIVE the status is left alone, so restarting the receive side
        // does not reset playback.
        if (mStatus == EnumVideoModuleStatus.NOTACTIVE) {
            mStatus = EnumVideoModuleStatus.READY;
        }
    }

    /**
     * 送信開始
     * @param keyBytes 暗号キー(空は暗号なし)
     * @param audioSsrc 送信音声のSSRC
     */
    public synchronized void videoModuleSendStart(byte[] keyBytes, int audioSsrc, int sockFd, int sockFd6) {
        // Uses the payload types stored by the last videoModuleRecvStart; before any receive start
        // they are -1, which a later receive start writes into the send buffer.
        getRtpUnit().initSendRTP(mAudioPayloadType, mFecPayloadType, toKey(keyBytes), audioSsrc);
        mUdpUnit.setSendSocket(sockFd, sockFd6);
    }

    /**
     * 動画の描画開始
     * @param holder 描画先
     */
    public synchronized void videoModuleVideoStart(SurfaceHolder holder) {
        // Starting only from READY stops a second call from building another decoder while one is
        // ACTIVE; from PAUSE the entry point is videoModuleResume.
        if (mStatus == EnumVideoModuleStatus.READY) {
            startDecoder(holder);
        }
    }

    /**
     * 作り直したサーフェスで動画を再開
     * @param holder 描画先
     */
    public synchronized void videoModuleResume(SurfaceHolder holder) {
        if (mStatus == EnumVideoModuleStatus.PAUSE) {
            startDecoder(holder);
        }
    }

    /**
     * 動画の一時停止(サーフェスがなくなる時)
     */
    public synchronized void videoModulePause() {
        // Only an ACTIVE decoder is paused, so a surface lost before playback began leaves READY
        // or NOTACTIVE as they were.
        if (mStatus == EnumVideoModuleStatus.ACTIVE) {
            stopDecoder();
            mStatus = EnumVideoModuleStatus.PAUSE;
        }
    }

    /**
     * 動画・音声・UDPを停止する。
     * @param isRelease true: 通話の終了(セッション情報も破棄), false: 再接続のためペイロードタイプを残す
     */
    public synchronized void videoModuleStop(boolean isRelease) {
        // releaseMedia runs in both cases; the flag decides only whether the payload types and
        // parameter sets survive for the next start.
        releaseMedia();
        if (isRelease) {
            mAudioPayloadType = -1;
            mFecPayloadType = -1;
            mSps = null;
            mPps = null;
        }
    }

    /**
     * UDP受信の中断
     */
    public void resMessageStop() {
        // Not synchronized on the module, so it can stop receiving while another thread holds the
        // module lock; the sockets stay open and mStatus does not change.
        mUdpUnit.stopRecv();
    }

    /**
     * スピーカー出力開始
     */
    public synchronized void addStartSperker() {
        getAudioController().startSpFromNet();
    }

    /**
     * マイク送信開始
     */
    public synchronized void micDataSendStart() {
        getAudioController().startMicToNet();
    }

    public synchronized void setAudioParam(IAudioController.EnumAudioParam eParam, int nValue) {
        getAudioController().setAudioParam(eParam, nValue);
    }

    private RTPPacketProcessorImpl getRtpUnit() {
        if (mRtpUnit == null) {
            mRtpUnit = new RTPPacketProcessorImpl();
        }
        return mRtpUnit;
    }

    private IAudioController getAudioController() {
        if (mAudioController == null) {
            mAudioController = new AudioControllerImpl();
            // ULAW is the choice for payload type 0 and for every value other than 8 and 9,
            // including -1 when no receive start has run.
            IAudioController.EnumCodecType codecType = IAudioController.EnumCodecType.G711_ULAW;
            if (mAudioPayloadType == 8) {
                codecType = IAudioController.EnumCodecType.G711_ALAW;
            } else if (mAudioPayloadType == 9) {
                codecType = IAudioController.EnumCodecType.G722;
            }
            mAudioController.init(getRtpUnit(), codecType);
        }
        return mAudioController;
    }

    /** 空のキーは暗号なし(null)として扱う */
    private byte[] toKey(byte[] keyBytes) {
        // Both null and a zero-length array become null, which initRecvRTP and initSendRTP get as
        // the key.
        return (keyBytes == null || keyBytes.length == 0) ? null : keyBytes;
    }

    private void releaseMedia() {
        // The decoder stops first because its thread reads the video buffer from mRtpUnit, which
        // is released below.
        stopDecoder();
        // Receiving stops before the processor drops its buffers, which the receive thread fills.
        mUdpUnit.stopRecv();
        if (mAudioController != null) {
            mAudioController.release();
            mAudioController = null;
        }
        if (mRtpUnit != null) {
            mRtpUnit.release();
            mRtpUnit = null;
        }
        // closeSockets also stops receiving and clears the watchdog stamp, so getRtpCheckStatus
        // reports ACTIVE until the next start.
        mUdpUnit.closeSockets();
        mStatus = EnumVideoModuleStatus.NOTACTIVE;
    }

    private void startDecoder(SurfaceHolder holder) {
        // A null buffer or holder returns before any change, so the status stays as it was, for
        // example READY.
        final IBuffer videoBuffer = getRtpUnit().registerBuffer(IRTPPacketProcessor.EnumBufferKind.RTP_VIDEO_RECV_BUFFER);
        if (videoBuffer == null || holder == null) {
            return;
        }
        // A decoder that failed is still held until here.
        stopDecoder();
        final MediaCodec decoder;
        try {
            decoder = MediaCodec.createDecoderByType(MIME_TYPE);
            // The 640×480 size only configures the decoder; the real size arrives with
            // INFO_OUTPUT_FORMAT_CHANGED once the stream's SPS has been decoded.
            MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, VIDEO_WIDTH, VIDEO_HEIGHT);
            format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, MAX_INPUT_SIZE);
            decoder.configure(format, holder.getSurface(), null, 0);
            decoder.start();
        } catch (IOException | RuntimeException e) {
            CloudReporter.reportException(e);
            return;
        }
        // The fields are set only after start succeeds, so stopDecoder finds either a started
        // decoder or none.
        mDecoder = decoder;
        mIsDecoding = true;
        mDecodeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                decode(decoder, videoBuffer);
            }
        });
        mDecodeThread.start();
        mStatus = EnumVideoModuleStatus.ACTIVE;
    }

    private void stopDecoder() {
        // Clearing the flag first lets the loop exit after at most one 20 ms wait; the join waits
        // up to 500 ms so the thread has normally left its MediaCodec calls before stop and
        // release.
        mIsDecoding = false;
        if (mDecodeThread != null) {
            try {
                mDecodeThread.join(THREAD_WAIT_MAX_TIME);
            } catch (InterruptedException e) {
                CloudReporter.reportException(e);
            }
            mDecodeThread = null;
        }
        if (mDecoder != null) {
            try {
                // stop throws if the codec is in an error state; release still runs afterwards.
                mDecoder.stop();
            } catch (RuntimeException e) {
                CloudReporter.reportException(e);
            }
            mDecoder.release();
            mDecoder = null;
        }
    }

    /**
     * デコードスレッド。ビデオバッファの [タイムスタンプ4byte][NAL] をスタートコード付きでデコーダーに渡し、
     * 出力をサーフェスに描画する。
     */
    private void decode(MediaCodec decoder, IBuffer videoBuffer) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        try {
            // A decoder made after a pause starts mid-stream, so it gets the last parameter sets first.
            queueUnit(decoder, mSps);
            queueUnit(decoder, mPps);
            while (mIsDecoding) {
                byte[] bUnit = videoBuffer.getData(GET_VIDEO_WAIT_TIME);
                if (bUnit != null && bUnit.length > TIMESTAMP_LENGTH) {
                    // The byte after the 4-byte timestamp is the NAL header, and its low five bits
                    // give the type. For example, 0x67 & 0x1F = 7 is an SPS and 0x68 & 0x1F = 8 is
                    // a PPS.
                    int nalType = bUnit[TIMESTAMP_LENGTH] & 0x1F;
                    if (nalType == 7) {
                        mSps = bUnit;
                    } else if (nalType == 8) {
                        mPps = bUnit;
                    }
                    queueUnit(decoder, bUnit);
                }
                int index;
                // Output is drained without waiting after each unit, and INFO_TRY_AGAIN_LATER ends
                // the drain as soon as nothing is ready; other negative codes are skipped.
                while ((index = decoder.dequeueOutputBuffer(info, 0)) != MediaCodec.INFO_TRY_AGAIN_LATER) {
                    if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        sendFormatChanged(decoder.getOutputFormat());
                    } else if (index >= 0) {
                        // Passing true renders the frame onto the surface given at configure.
                        decoder.releaseOutputBuffer(index, true);
                    }
                }
            }
        } catch (RuntimeException e) {
            CloudReporter.reportException(e);
            // A failed decoder waits for a new surface, which the callback makes.
            if (mIsDecoding) {
                mIsDecoding = false;
                mStatus = EnumVideoModuleStatus.READY;
                VideoCallback callback = mCallback;
                if (callback != null) {
                    callback.videoViewRestart();
                }
            }
        }
    }

    private void queueUnit(MediaCodec decoder, byte[] bUnit) {
        if (bUnit == null) {
            return;
        }
        int index = decoder.dequeueInputBuffer(INPUT_WAIT_TIME_US);
        // If no input buffer frees up within 10 ms, the unit is dropped rather than retried.
        if (index < 0) {
            return;
        }
        ByteBuffer input = decoder.getInputBuffer(index);
        input.clear();
        input.put(START_CODE);
        // The unit goes in as a start code plus the NAL, without the timestamp. For a 1,004-byte
        // unit that is 4 + 1,000 = 1,004 bytes, the same as bUnit.length, which is the size queued
        // below.
        input.put(bUnit, TIMESTAMP_LENGTH, bUnit.length - TIMESTAMP_LENGTH);
        // RTP video timestamps run at 90 kHz.
        long timestamp = ((bUnit[0] & 0xFFL) << 24) | ((bUnit[1] & 0xFFL) << 16) | ((bUnit[2] & 0xFFL) << 8) | (bUnit[3] & 0xFFL);
        decoder.queueInputBuffer(index, 0, bUnit.length, timestamp * 1000 / 90, 0);
    }

    /**
     * 動画サイズの通知(ACTION_FORMAT_CHANGED)
     */
    private void sendFormatChanged(MediaFormat format) {
        int width = format.getInteger(MediaFormat.KEY_WIDTH);
        int height = format.getInteger(MediaFormat.KEY_HEIGHT);
        // The crop rectangle, where given, is the picture without the decoder's alignment rows.
        if (format.containsKey("crop-left") && format.containsKey("crop-right")) {
            // The crop bounds are inclusive, hence the +1: crop-left 0 and crop-right 1919 give a
            // width of 1920.
            width = format.getInteger("crop-right") - format.getInteger("crop-left") + 1;
        }
        if (format.containsKey("crop-top") && format.containsKey("crop-bottom")) {
            height = format.getInteger("crop-bottom") - format.getInteger("crop-top") + 1;
        }
        Intent intent = new Intent("ACTION_FORMAT_CHANGED");
        intent.putExtra("WIDTH", width);
        intent.putExtra("HEIGHT", height);
        LocalBroadcastManager.getInstance(MyApplication.instance).sendBroadcast(intent);
    }
}
