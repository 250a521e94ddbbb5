/*
 * Routes received RTP packets by payload type into audio or video receive buffers, and runs a
 * background thread that drains the audio send buffer onto the UDP unit. initRecvRTP and
 * initSendRTP create their buffers once and share one cipher object among them. registerBuffer
 * hands buffers out and starts the send thread on the first request for the send buffer. release
 * stops the thread, drops all three buffers and frees the native cipher, so the init calls can run
 * again.
 */
package jp.co.ixtevan.middle.rtpunit;

import app.settings.CloudReporter;

import jp.co.ixtevan.middle.bufferunit.AudioRecvBufferImpl;
import jp.co.ixtevan.middle.bufferunit.AudioSendBufferImpl;
import jp.co.ixtevan.middle.bufferunit.IBuffer;
import jp.co.ixtevan.middle.bufferunit.VideoRecvBufferImpl;
import jp.co.ixtevan.middle.videounit.VideoModule;

/**
 * RTPパケットクラス
 */
public class RTPPacketProcessorImpl implements IRTPPacketProcessor {

    /**
     * Milliseconds the send thread sleeps after each poll.
     */
    public final int RTP_SEND_WAIT_INTERVAL = 5;
    public final int GET_SENDDATA_WAIT_TIME = 20;

    public RTPPayloadCipher m_rtpCipher; 	//音声用RTPペイロード暗号処理
    public AudioSendBufferImpl m_audioSendBuffer; 	//音声用RTPペイロード送信バッファ
    public AudioRecvBufferImpl m_audioRecvBuffer; 	//音声用RTPペイロード受信バッファ
    public VideoRecvBufferImpl m_videoRecvBuffer; 	//動画用RTPペイロード受信バッファ

    public Thread m_audioSendThread;
    /**
     * Volatile so the send thread sees release() setting it from another thread.
     */
    public volatile boolean	m_isStopRTPPacketSend;

    public int m_iAudioPayloadType;
    public int m_iVideoPayloadType;
    public int m_iFecPayloadType;

    public RTPPacketProcessorImpl(){
        m_rtpCipher = new RTPPayloadCipher();
        m_audioSendBuffer = null; 	//音声用RTPペイロード送信バッファ
        m_audioRecvBuffer = null; 	//音声用RTPペイロード受信バッファ
        m_videoRecvBuffer = null; 	//動画用RTPペイロード受信バッファ

        m_audioSendThread = null;
        m_isStopRTPPacketSend = false;
        // -1 never equals a payload type read from a header, which is 0 to 127, so before
        // initRecvRTP every packet is rejected as invalid.
        m_iAudioPayloadType = -1;
        m_iVideoPayloadType = -1;
        m_iFecPayloadType = -1;
    }

    public void initRecvRTP(int iAudioPayloadType, int iFecPayloadType, int iVideoPayloadType, byte[] keyBytes, int iAudioSSRC, int iVideoSSRC){

        // Only the first call after construction or release takes effect; later calls keep the old
        // types and buffers.
        if(m_audioRecvBuffer != null || m_videoRecvBuffer != null) {
            return;
        }

        m_iAudioPayloadType = iAudioPayloadType;
        m_iFecPayloadType = iFecPayloadType;
        m_iVideoPayloadType = iVideoPayloadType;

        if(keyBytes != null) {
            // Audio and video receive buffers share this one decrypting cipher; with a null key
            // they get no cipher.
            m_rtpCipher.initDeCrypt(keyBytes, keyBytes.length);
            m_audioRecvBuffer = new AudioRecvBufferImpl(m_rtpCipher, iAudioSSRC);
            m_videoRecvBuffer = new VideoRecvBufferImpl(m_rtpCipher, iVideoSSRC);
        } else {
            m_audioRecvBuffer = new AudioRecvBufferImpl(null, iAudioSSRC);
            m_videoRecvBuffer = new VideoRecvBufferImpl(null, iVideoSSRC);
        }
    }

    public void initSendRTP(int iAudioPayloadType, int iFecPayloadType, byte[] keyBytes, int iAudioSSRC){
        if(m_audioSendBuffer != null) {
            return;
        }

        if(keyBytes != null) {
            m_rtpCipher.initEnCrypt(keyBytes, keyBytes.length);
            m_audioSendBuffer = new AudioSendBufferImpl(m_rtpCipher, iAudioPayloadType, iFecPayloadType, iAudioSSRC);
        } else {
            m_audioSendBuffer = new AudioSendBufferImpl(null, iAudioPayloadType, iFecPayloadType, iAudioSSRC);
        }
    }

    public EnumPacketKind processRTPPacket(byte[] pkt){
        if(pkt == null)
            return EnumPacketKind.INVALID_PACKET;

        if(pkt.length < RTPPacketAnalyzer.RTP_HEADER_LENGTH)
            return EnumPacketKind.INVALID_PACKET;

        // The top two bits are the RTP version; 0x80 means version 2.
        byte bVersion = (byte) (pkt[0] & 0xC0);
        if(bVersion != (byte) 0x80)
            return EnumPacketKind.INVALID_PACKET;

        byte bType = RTPPacketAnalyzer.getPayloadType(pkt);

        // Audio and FEC packets share the audio buffer; audio is checked first, so if the video
        // type equals one of them, those packets go to audio.
        if(bType == m_iAudioPayloadType || bType == m_iFecPayloadType){
            m_audioRecvBuffer.addDataNotify(pkt);
            return EnumPacketKind.VALID_PACKET;
        }else if(bType == m_iVideoPayloadType){
            m_videoRecvBuffer.addDataNotify(pkt);
            return EnumPacketKind.VALID_PACKET;
        }

        return EnumPacketKind.INVALID_PACKET;
    }

    public IBuffer registerBuffer(EnumBufferKind eBufKind){
        IBuffer buffRet = null;
        switch (eBufKind) {
            case RTP_AUDIO_SEND_BUFFER:

                // The thread is created only once until release() clears it; later calls just
                // return the current buffer.
                if(m_audioSendThread == null) {
                    m_isStopRTPPacketSend = false;
                    m_audioSendThread = new Thread(new Runnable() {
                        public void run() {

                            // Captures the buffer in use when the thread starts, so initSendRTP
                            // must have run before this first request.
                            final AudioSendBufferImpl audioSendBuffer = m_audioSendBuffer;
                            audioSendBuffer.clearData();

                            // The loop ends once release() sets the stop flag or drops this buffer.
                            while(m_isStopRTPPacketSend == false && m_audioSendBuffer == audioSendBuffer)
                            {
                                // A null result skips sending, and the loop just sleeps before
                                // polling again.
                                byte[] abPkg = audioSendBuffer.getData(GET_SENDDATA_WAIT_TIME);

                                if (abPkg != null) {
                                    final byte[] abSendPkg = abPkg.clone();
                                    VideoModule.getInstance().mUdpUnit.sendData(abSendPkg);
                                }

                                try {
                                    Thread.sleep(RTP_SEND_WAIT_INTERVAL);
                                } catch (InterruptedException en) {
                                    CloudReporter.reportException(en);
                                }
                            }
                        }
                    });
                    m_audioSendThread.start();
                }
                buffRet = m_audioSendBuffer;
                break;
            case RTP_AUDIO_RECV_BUFFER:
                buffRet = m_audioRecvBuffer;
                break;
            case RTP_VIDEO_RECV_BUFFER:
                buffRet = m_videoRecvBuffer;
                break;
            default:
        }

        return buffRet;
    }

    public void release(){
        // The send thread is not joined; it exits when it next checks the flag or the nulled
        // buffer in its loop condition.
        m_isStopRTPPacketSend = true;
        m_audioSendBuffer = null;
        m_audioRecvBuffer = null;
        m_videoRecvBuffer = null;
        m_audioSendThread = null;
        // The cipher object itself is kept, and the init methods call its initDeCrypt or
        // initEnCrypt again whenever a key is given.
        m_rtpCipher.releaseCipher();
    }
}
