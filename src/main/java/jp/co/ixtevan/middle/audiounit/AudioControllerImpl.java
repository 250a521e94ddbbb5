/*
 * Connects Android audio input and output to a native codec library and to the RTP send and
 * receive queues of a voice call. init creates an AudioRecord and an AudioTrack that share one
 * audio session, attaches an echo canceler when the device offers one, and sets up the native
 * side. startMicToNet and startSpFromNet each register a queue with the RTP packet processor and
 * start a worker thread: one encodes 160-sample microphone frames and queues them, the other
 * decodes received payloads, plays them, and can keep copies for a WAV file. Volatile stop flags
 * end each thread, which then releases its own device object.
 */
package jp.co.ixtevan.middle.audiounit;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;

import app.settings.CloudReporter;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import jp.co.ixtevan.middle.bufferunit.IBuffer;
import jp.co.ixtevan.middle.rtpunit.IRTPPacketProcessor;

/**
 * Native layer connector
 */
public class AudioControllerImpl implements IAudioController {
    /** RTPパケットプロセッサ */
    public IRTPPacketProcessor m_rtpPacketProcessor = null;

//======================================
// ↓↓↓マイク関連
//======================================
    /** AudioRecoedバッファ */
    public AudioRecord m_audioRecord = null;
    /** RTP音声送信キュー */
    public IBuffer m_micBuffer = null;
    /** マイクデータのポーリング処理スレッド */
    public Thread m_micThread = null;
//======================================
// ↑↑↑マイク関連
//======================================

//======================================
// ↓↓↓スピーカー関連
//======================================
    /** AudioTrackバッファ */
    public AudioTrack m_audioTrack = null;
    /** AudioTrackのエコーキャンセラー */
    public AcousticEchoCanceler m_echoCanceler = null;
    /** RTP音声受信キュー */
    public IBuffer m_spBuffer = null;
    /** SPデータの出力処理スレッド */
    public Thread m_spThread = null;
    /** AudioFile出力ストリーム */
    public FileOutputStream m_outFileStream = null;
    /** 録音データ */
    public List<short[]> m_recordData = Collections.synchronizedList(new ArrayList<short[]>());
    /** スピーカーデータ取得の待ち時間(msec) */
    public final int GET_SPDATA_WAIT_TIME = 1;
//======================================
// ↑↑↑スピーカー関連
//======================================
    /** マイクスレッドの停止フラグ */
    public volatile boolean m_isMicThreadStop = false;
    /** スピーカースレッドの停止フラグ */
    public volatile boolean m_isSpThreadStop = false;

    /** マイクスレッド、スピーカースレッド双方で共通のデータ読み書き処理の長さ(サンプル数) */
    public final int READ_WRITE_LENGTH = 160;
    /** マイクからのPCMシンプリングレート */
    public final int SAMPLE_RATE = 8000;

    /**  スレッド停止待ち時間 */
    public final int THREAD_WAIT_MAX_TIME = 100;

    /** インスタンス生成時にネイティブライブラリを読み込む */
    public AudioControllerImpl() {
        // Must run before any native method below is called; calling one without its library
        // loaded throws UnsatisfiedLinkError.
        System.loadLibrary("");
    }

//======================================
// ↓↓↓JNI
//======================================
    native private void nativeInitAudio(int nCodecType, int nSize, String sExend);
    native private void nativeReleaseAudio();
    /**
     * Receives the ordinal of EnumAudioParam as the type, so the order of that enum is part of the
     * native contract.
     */
    native private void nativeSetAudioParam(int nType, int nGain);
    /**
     * Turns a received payload into PCM samples for playback; the speaker thread treats a null
     * result as one frame of silence.
     */
    native private short[] nativeWriteSpData(byte[] byPcmData, int nSize);
    /**
     * Turns one frame of PCM samples into the byte payload that the mic thread queues for sending.
     */
    native private byte[] nativeReadMicData(short[] sPcmData, int nSize);
//======================================
// ↑↑↑JNI
//======================================

    /**
     * WAVヘッダ用の数値をバイト列に変換する
     * @param dataLength 変換する値
     * @return バイト列
     */
    private byte[] intToBytes(int dataLength) {
        byte[] datas = new byte[] {};

        return datas;
    }

    /**
     * PCMデータにWAVヘッダを付けたデータを作成する
     * @param pcmData PCMデータ
     * @param sampleRate サンプリングレート
     * @param pcmSize PCMデータのサイズ
     * @return WAVデータ
     */
    private byte[] createWavData(byte[] pcmData, int sampleRate, int pcmSize) {
        // The RIFF length field is given headerSize plus the PCM byte count, e.g. 16000 PCM bytes
        // give 16036.
        int headerSize = 36;
        int fmtChunkSize = 16;

        byte[] riff = new byte[] {};
        byte[] dataLen = intToBytes(headerSize + pcmSize);
        byte[] wave = new byte[] {};
        byte[] fmt = new byte[] {};
        byte[] chunkSize = intToBytes(fmtChunkSize); 
        byte[] formatId = new byte[] {};
        byte[] channelNum = new byte[] {};
        byte[] samplesParSec = intToBytes(sampleRate);
        byte[] bytePerSec = intToBytes(sampleRate * 2);
        byte[] blockSize = new byte[] {};
        byte[] bitParSample = new byte[] {};
        byte[] data = new byte[] {};
        byte[] pcmDataSize = intToBytes(pcmSize);

        // The pieces go out in RIFF order, with the PCM bytes last; an IOException is reported,
        // and whatever was already written is still returned.
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        try {
            outStream.write(riff);
            outStream.write(dataLen);
            outStream.write(wave);
            outStream.write(fmt);
            outStream.write(chunkSize);
            outStream.write(formatId);
            outStream.write(channelNum);
            outStream.write(samplesParSec);
            outStream.write(bytePerSec);
            outStream.write(blockSize);
            outStream.write(bitParSample);
            outStream.write(data);
            outStream.write(pcmDataSize);
            outStream.write(pcmData);
        } catch (IOException ioException) {
            CloudReporter.reportException(ioException);
        }
        return outStream.toByteArray();
    }

    /**
     * short配列をリトルエンディアンのバイト列に変換する
     * @param shortAudioData 音声データ
     * @return byte
     */
    private byte[] shortArrayToBytes(short[] shortAudioData){

        // Two bytes per sample, low byte first: 0x1234 becomes 0x34, 0x12, and -2 (0xFFFE) becomes
        // 0xFE, 0xFF, because the mask keeps only bits 8 to 15 of the sign-extended value.
        byte bytes[] = new byte[shortAudioData.length * 2];

        for (int i = 0; i < shortAudioData.length; i++) {
            bytes[i * 2] = (byte) (shortAudioData[i] & 0x00FF);
            bytes[(i * 2) + 1] = (byte) ((shortAudioData[i] & 0xFF00) >> 8);
        }
        return bytes;
    }

    /* <p>Title: init.</p>
     * <p>Description: 初期化処理</p>
     * @param rtpPacketProcessor RTPパケットプロセッサ
     * @param eEncodeType　エンコードタイプ
     * @return int 成否
     * @see IAudioController#init */
    @Override
    public int init(IRTPPacketProcessor rtpPacketProcessor, EnumCodecType eEncodeType) {
        // A null processor fails at once and leaves every field unchanged.
        if (rtpPacketProcessor == null) return RETURN_NG;
        m_rtpPacketProcessor = rtpPacketProcessor;

        // AudioRecoderの作成
        if (m_audioRecord == null) {
            // The smallest buffer the platform accepts for 8000 Hz mono 16-bit capture; creation
            // that does not reach STATE_INITIALIZED is reported, released and nulled, and init
            // returns NG.
            int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE,
                                                        AudioFormat.CHANNEL_IN_MONO,
                                                        AudioFormat.ENCODING_PCM_16BIT);

            m_audioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION,
                                            SAMPLE_RATE,
                                            AudioFormat.CHANNEL_IN_MONO,
                                            AudioFormat.ENCODING_PCM_16BIT,
                                            bufferSize);

            if (AudioRecord.STATE_INITIALIZED != m_audioRecord.getState()) {
                CloudReporter.reportException(new Exception("AudioRecord Uninitialized"));
                m_audioRecord.release();
                m_audioRecord = null;
                return RETURN_NG;
            }
        }

        // This is computed on every call, even when a track already exists, because it also sets
        // the buffer size passed to the native side.
        int nTrackCacheSize = AudioTrack.getMinBufferSize(SAMPLE_RATE,
                AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        int nWriteCacheSize = 0;
        // AudioTrackの作成
        if (m_audioTrack == null) {
            // m_audioRecord is non-null here, since the block above either kept one or returned
            // NG; reusing its session id ties the echo canceler and the AudioTrack to the capture
            // session.
            int sessionId = m_audioRecord.getAudioSessionId();
            // create returns null where acoustic echo cancellation is unsupported, and playback
            // then runs without it.
            m_echoCanceler = AcousticEchoCanceler.create(sessionId);
            if (m_echoCanceler != null) {
                m_echoCanceler.setEnabled(true);
            }

            m_audioTrack = new AudioTrack(AudioManager.STREAM_VOICE_CALL,
                            SAMPLE_RATE,
                            AudioFormat.CHANNEL_OUT_MONO,
                            AudioFormat.ENCODING_PCM_16BIT,
                            nTrackCacheSize,
                            AudioTrack.MODE_STREAM,
                            sessionId);

            if (AudioTrack.STATE_INITIALIZED != m_audioTrack.getState()) {
                CloudReporter.reportException(new Exception("AudioTrack Uninitialized"));
                m_audioTrack.release();
                m_audioTrack = null;
                return RETURN_NG;
            }
        }

        // Twice the minimum track buffer; a minimum of 640 bytes would give 1280.
        nWriteCacheSize = nTrackCacheSize * 2;

        // The codec is passed by ordinal (G711_ALAW 0, G711_ULAW 1, G722 2), so reordering
        // EnumCodecType changes what the native side receives.
        nativeInitAudio(eEncodeType.ordinal(), nWriteCacheSize, null);
        return RETURN_OK;
    }

    /* <p>Title: release.</p>
     * <p>Description: 解放処理</p>
     * @see IAudioController#release() */
    @Override
    public void release() {
        // Does nothing unless init was called with a non-null processor since the last release.
        if (m_rtpPacketProcessor == null) return;

        // AudioReocodの解放(マイクのポーリングが動いていない場合のみこちら)
        if ((m_micThread == null || !m_micThread.isAlive()) && m_audioRecord != null
                && AudioRecord.STATE_INITIALIZED == m_audioRecord.getState()) {
            // Released here only when no mic thread is running; a running thread releases the
            // recorder itself once its loop ends.
            m_audioRecord.release();
        }

        // AudioTrackの解放(スピーカーのポーリングが動いていない場合のみこちら)
        if ((m_spThread == null || !m_spThread.isAlive()) && m_audioTrack != null
                && AudioTrack.STATE_INITIALIZED == m_audioTrack.getState()) {
            // Same rule as the recorder: a live speaker thread releases the track on its own exit.
            m_audioTrack.release();
        }

        if (m_echoCanceler != null) {
            m_echoCanceler.release();
            m_echoCanceler = null;
        }

        // Both flags are set before the joins, so each thread sees its flag at its next loop
        // check; each join waits at most 100 ms, and a thread still running afterwards finishes
        // its own cleanup later.
        m_isMicThreadStop = true;
        m_isSpThreadStop = true;
        
        if (m_micThread != null && m_micThread.isAlive()) {
            try {
                m_micThread.join(THREAD_WAIT_MAX_TIME);
            } catch (InterruptedException e) {
                CloudReporter.reportException(e);
            }
        }
        
        if (m_spThread != null && m_spThread.isAlive()) {
            try {
                m_spThread.join(THREAD_WAIT_MAX_TIME);
            } catch (InterruptedException e) {
                CloudReporter.reportException(e);
            }
        }

        // ネイティブ領域の解放
        m_rtpPacketProcessor = null;
        // The threads are given time to stop first because their loops call the native encode and
        // decode methods.
        nativeReleaseAudio();
    }

    /* <p>Title: setAudioParam.</p>
     * <p>Description: マイク、スピーカーゲインの設定</p>
     * @see IAudioController#setAudioParam */
    @Override
    public void setAudioParam(EnumAudioParam eParam, int nValue) {
        // MIC_GAIN is sent as 0 and SP_GAIN as 1.
        nativeSetAudioParam(eParam.ordinal(), nValue);
    }

    /* <p>Title: startMicToNet.</p>
     * <p>Description: 送話開始</p>
     * @return 成否
     * @see IAudioController#startMicToNet() */
    @Override
    public int startMicToNet() {

        // Requires a successful init; a finished mic thread also nulls m_audioRecord, so init must
        // run again before sending can restart.
        if (m_audioRecord == null) return RETURN_NG;

        // AudioReocodの存在確認
        if (AudioRecord.STATE_INITIALIZED != m_audioRecord.getState()) {
            CloudReporter.reportException(new Exception("AudioRecord Uninitialized"));
            return RETURN_NG;
        }

        // A non-null queue means a mic thread was already started, and the call returns OK without
        // starting a second one.
        if (m_micBuffer == null) {

            if (m_rtpPacketProcessor == null) return RETURN_NG;

            // RTPパケットプロセッサにバッファを格納
            m_micBuffer = m_rtpPacketProcessor.registerBuffer(
                    IRTPPacketProcessor.EnumBufferKind.RTP_AUDIO_SEND_BUFFER);
            if (m_micBuffer == null) return RETURN_NG;

            // AudioRecordバッファからのデータ取得スレッドの作成
            m_isMicThreadStop = false;
            // The stop flag is cleared before the thread exists; otherwise a flag left set by an
            // earlier stop or release would end the loop at once.
            m_micThread = new Thread(new Runnable() {
                public short[] sMicData = new short[READ_WRITE_LENGTH];
                // 16000 samples, two seconds at 8000 Hz.
                public short[] sCashData = new short[SAMPLE_RATE * 2];
                
                @Override
                public void run() {
                    m_audioRecord.startRecording();
                    // Pulls, without waiting, up to two seconds of audio already captured and
                    // discards it, so the first queued frame comes from current input.
                    m_audioRecord.read(sCashData,0, sCashData.length,AudioRecord.READ_NON_BLOCKING);
                    // Each pass blocks for up to 160 samples (20 ms at 8000 Hz), encodes them and
                    // queues a copy; the flag is only checked between reads, so a stop takes
                    // effect after the current read.
                    while (m_isMicThreadStop == false) {

                        // データ読み込み
                        m_audioRecord.read(sMicData, 0, READ_WRITE_LENGTH);
                        // RTPキューに格納
                        m_micBuffer.addDataNotify(nativeReadMicData(sMicData,
                                sMicData.length).clone());
                    }
                    // The thread owns cleanup once it exits: it stops and releases the recorder
                    // and nulls both fields, so the next startMicToNet returns NG until init runs.
                    m_audioRecord.stop();
                    m_audioRecord.release();
                    m_audioRecord = null;
                    m_micBuffer = null;
                }
            });

            // スレッドのスタート
            m_micThread.start();
        }

        return RETURN_OK;
    }

    /* <p>Title: startRecordToFile.</p>
     * <p>Description: 録音開始</p>
     * @param strOutPath 音声の録音先
     * @return 成否
     * @see IAudioController#startRecordToFile(String) */
    @Override
    public int startRecordToFile(String strOutPath) {
        // Only one recording at a time: while a stream is open, a second call returns NG and
        // leaves the file alone; samples kept from an earlier recording are cleared first.
        if (m_outFileStream == null) {
            try {
                m_recordData.clear();
                m_outFileStream = new FileOutputStream(strOutPath);
            } catch (FileNotFoundException e) {
                CloudReporter.reportException(e);
                return RETURN_NG;
            }
        } else {
            return RETURN_NG;
        }
        return RETURN_OK;
    }

    /* <p>Title: startSpFromNet.</p>
     * <p>Description: 受話開始</p>
     * @return 成否
     * @see IAudioController#startSpFromNet() */
    @Override
    public int startSpFromNet() {
        // Requires a successful init; a finished speaker thread nulls m_audioTrack, so init must
        // run again before playback can restart.
        if (m_audioTrack == null) return RETURN_NG;

        // AudioTrackの存在確認
        if (AudioTrack.STATE_INITIALIZED != m_audioTrack.getState()) {
            CloudReporter.reportException(new Exception("AudioTrack Uninitialized"));
            return RETURN_NG;
        }

        // A non-null queue means a speaker thread was already started, and the call returns OK
        // without starting another.
        if (m_spBuffer == null) {
            
            if (m_rtpPacketProcessor == null) return RETURN_NG;

            // RTPパケットプロセッサに受信キューを登録
            m_spBuffer = m_rtpPacketProcessor.registerBuffer(
                    IRTPPacketProcessor.EnumBufferKind.RTP_AUDIO_RECV_BUFFER);
            if (m_spBuffer == null) return RETURN_NG;

            // AudioTrackバッファへの出力スレッドの作成
            m_isSpThreadStop = false;
            // The flag is cleared before the thread starts, for the same reason as on the mic
            // side.
            m_spThread = new Thread(new Runnable() {

                public short[] sWriteData = new short[READ_WRITE_LENGTH];
                // Stays all zeros and is played as one frame of silence whenever decoding yields
                // nothing.
                public short[] sSpEmptyData = new short[READ_WRITE_LENGTH];
                public byte[] bEncodedData;

                @Override
                public void run() {
                    // Playback starts before the loop; a failure to raise the thread to urgent
                    // audio priority is only reported, and the loop still runs.
                    m_audioTrack.play();
                    try {
                        android.os.Process.setThreadPriority(android.os.Process.
                                THREAD_PRIORITY_URGENT_AUDIO);
                    } catch (Exception e) {
                        CloudReporter.reportException(e);
                    }

                    while (m_isSpThreadStop == false) {
                        // Waits at most 1 ms for a payload, so an empty queue still lets the loop
                        // come back to the stop flag quickly.
                        bEncodedData = m_spBuffer.getData(GET_SPDATA_WAIT_TIME);
                        // データがnullの時もループを回さないと停止してくれない
                        if (bEncodedData == null) continue;
                        sWriteData = nativeWriteSpData(bEncodedData, bEncodedData.length);
                        // Substituting silence keeps one written frame per received payload, both
                        // in playback and in the recording.
                        if (sWriteData == null) sWriteData = sSpEmptyData;

                        // Checked for each frame, so a recording started or stopped mid-call
                        // affects only later frames.
                        if (m_outFileStream != null) {
                            m_recordData.add(sWriteData.clone());
                        }

                        // Each frame is written and then flushed.
                        m_audioTrack.write(sWriteData.clone(), 0, sWriteData.length);
                        m_audioTrack.flush();
                    }
                    // As on the mic side, the exiting thread stops and releases the track and
                    // nulls both fields.
                    m_audioTrack.stop();
                    m_audioTrack.release();
                    m_audioTrack = null;
                    m_spBuffer = null;
                }
            });
            // スレッドのスタート
            m_spThread.start();
        }
        return RETURN_OK;
    }

    /* <p>Title: stopMicToNet.</p>
     * <p>Description: 送話停止</p>
     * @see IAudioController#stopMicToNet() */
    @Override
    public void stopMicToNet() {
        // Only sets the flag; the mic thread ends after its current read and releases the recorder
        // itself.
        m_isMicThreadStop = true;
    }

    /* <p>Title: stopRecordToFile.</p>
     * <p>Description: 録音停止</p>
     * @see IAudioController#stopRecordToFile() */
    @Override
    public void stopRecordToFile() {
        // Does nothing when no recording is open.
        if (m_outFileStream != null) {

            try {
                // WAVファイルの添え書き
                if (m_recordData == null) return;
                // A return inside the try still runs the finally block, so an empty recording
                // closes the file with nothing written and clears m_outFileStream.
                if (m_recordData.size() == 0) return;

                // Capacity is twice the nominal frame size per frame: 50 recorded frames allow
                // 16000 samples, of which 8000 are normally used.
                ShortBuffer sBuf = ShortBuffer.allocate(m_recordData.size()
                                                        * READ_WRITE_LENGTH
                                                        * 2);

                for (int i = 0; i < m_recordData.size(); i++) {
                    sBuf.put(m_recordData.get(i));
                }
                
                // position() is the number of samples actually stored, so copyOf drops the unused
                // capacity; 8000 samples become 16000 little-endian bytes.
                byte[] bArrWavData = shortArrayToBytes(Arrays.copyOf(sBuf.array(), sBuf.position()));
                // WAVのヘッダを利用して、wavファイルを作成
                byte[] bWavData = createWavData(bArrWavData,
                            SAMPLE_RATE, bArrWavData.length);
                m_outFileStream.write(bWavData);
                m_outFileStream.flush();
            } catch (IOException e) {
                CloudReporter.reportException(e);
            } finally {
                try {
                    // Closing in finally means a failed write still closes the file and clears the
                    // stream, so startRecordToFile can accept a new path; m_recordData is only
                    // cleared at the next start.
                    m_outFileStream.close();
                } catch (IOException e) {
                    CloudReporter.reportException(e);
                }
                m_outFileStream = null;
            }
        }
    }

    /* <p>Title: stopSpFromNet.</p>
     * <p>Description: 受話停止</p>
     * @see IAudioController#stopSpFromNet() */
    @Override
    public void stopSpFromNet() {
        // Only sets the flag; the speaker thread notices it within about one wait interval and
        // releases the track itself.
        m_isSpThreadStop = true;
    }
}
