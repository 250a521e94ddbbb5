package jp.co.ixtevan.middle.bufferunit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;

import host.PhoneRunner;
import jp.co.ixtevan.middle.MediaHost;
import jp.co.ixtevan.middle.audiounit.AudioControllerImpl;
import jp.co.ixtevan.middle.audiounit.IAudioController;
import jp.co.ixtevan.middle.rtpunit.IRTPPacketProcessor.EnumBufferKind;
import jp.co.ixtevan.middle.rtpunit.RTPPacketAnalyzer;
import jp.co.ixtevan.middle.rtpunit.RTPPacketProcessorImpl;
import standin.AudioCodec;
import standin.PayloadCipher;

/**
 * The receive buffers' rules, fed through the RTP processor with packets sealed as the door station seals them; the
 * send side of the processor, and the speaker's recording of what comes in.
 */
@RunWith(PhoneRunner.class)
public class RecvBufferTest {
    final byte[] key = new byte[30];
    final RTPPacketProcessorImpl rtp = new RTPPacketProcessorImpl();

    {
        // Fixed seed: every run seals with the same key.
        new Random(7).nextBytes(key);
        // Audio comes as payload type 0 from SSRC 11, video as 96 from 22, as receive() is called
        // below.
        rtp.initRecvRTP(0, 100, 96, key.clone(), 11, 22);
    }

    void receive(int pt, int ssrc, int seq, byte... payload) {
        // 12-byte header, the payload, then 10 spare bytes for seal(): a 3-byte payload makes 25
        // bytes.
        ByteBuffer p = ByteBuffer.allocate(12 + payload.length + 10);
        // 0x80 is RTP version 2 with no padding, extension or CSRCs; marker and timestamp are 0.
        p.put((byte) 0x80).put((byte) pt).putShort((short) seq).putInt(0).putInt(ssrc).put(payload);
        PayloadCipher.seal(key, p.array(), 12, payload.length, ssrc, (short) seq);
        rtp.processRTPPacket(p.array());
    }

    /** Neighbours swapped on the way; sequence numbers from 0x7FFC, past 0x7FFF */
    @Test
    public void videoUnitsComeOutInOrderWithFuAFragmentsJoined() {
        // 0x7C units are fragments: 0x80 in the second byte starts one, 0x40 ends it; a-b-c and
        // d-e each join into one unit.
        byte[][] units = {{0x17}, {0x67, 1}, {0x68, 2}, {0x7C, (byte) 0x85, 'a'}, {0x7C, 0x05, 'b'}, {0x7C, 0x45, 'c'},
                {0x7C, (byte) 0x81, 'd'}, {0x7C, 0x41, 'e'}};
        int[] order = {1, 0, 3, 2, 5, 4, 7, 6};
        // 0x7FFC+4 = 0x8000, the first sequence number negative as a Java short.
        for (int i : order) receive(96, 22, 0x7FFC + i, units[i]);
        for (int i = 8; i < 17; i++) receive(96, 22, 0x7FFC + i, (byte) 0x17); // until the buffer has let all out

        IBuffer video = rtp.registerBuffer(EnumBufferKind.RTP_VIDEO_RECV_BUFFER);
        assertArrayEquals(new byte[] {0, 0, 0, 0, 0x67, 1}, video.getData(1000));
        assertArrayEquals(new byte[] {0, 0, 0, 0, 0x68, 2}, video.getData(1000));
        assertArrayEquals(new byte[] {0, 0, 0, 0, 0x65, 'a', 'b', 'c'}, video.getData(1000));
        assertArrayEquals(new byte[] {0, 0, 0, 0, 0x41, 'd', 'e'}, video.getData(1000));
    }

    /** After the arrival check (four packets) and five in the jitter list, each arrival lets out the lowest */
    @Test
    public void audioComesOutInSequenceOrderPast0x7FFF() throws Exception {
        // 0-3 are the arrival check; 5,4,7,6,9 fill the list; arrivals 8,11,10,13,12 each let out
        // the lowest: 4 to 8.
        int[] order = {0, 1, 2, 3, 5, 4, 7, 6, 9, 8, 11, 10, 13, 12};
        for (int i : order) {
            receive(0, 11, 0x7FF8 + i, (byte) i);
            Thread.sleep(15);
        }
        IBuffer audio = rtp.registerBuffer(EnumBufferKind.RTP_AUDIO_RECV_BUFFER);
        for (int i = 4; i <= 8; i++) {
            assertArrayEquals(new byte[] {(byte) i}, audio.getData(1000));
        }
    }

    /** A packet sent without a cipher holds the header and the payload alone, as a receiver without one reads it */
    @Test
    public void audioSentWithoutACipherCarriesThePayloadAloneTheFirstMarked() {
        rtp.initSendRTP(0, -1, null, 11);
        rtp.m_audioSendBuffer.addDataNotify(new byte[] {1, 2, 3});
        byte[] packet = rtp.m_audioSendBuffer.getData(1000);
        assertArrayEquals(new byte[] {1, 2, 3}, RTPPacketAnalyzer.getPayloadData(packet, 0));
        assertEquals(1, RTPPacketAnalyzer.getMarker(packet));
    }

    /** A second session on the same processor: its sender takes what is queued again */
    @Test
    public void theSenderSendsAgainAfterARelease() throws Exception {
        rtp.initSendRTP(0, -1, null, 11);
        rtp.registerBuffer(EnumBufferKind.RTP_AUDIO_SEND_BUFFER);
        // Gives the first sender's thread time to start before the release.
        Thread.sleep(100);
        rtp.release();
        rtp.initSendRTP(0, -1, null, 11);
        IBuffer send = rtp.registerBuffer(EnumBufferKind.RTP_AUDIO_SEND_BUFFER);
        Thread.sleep(100);
        send.addDataNotify(new byte[160]);
        Thread.sleep(300);
        assertEquals(0, send.getBufferSize());
    }

    /** A recording stopped before any sound still lets the next one start; a recording ends with the last sound heard */
    @Test
    public void theSpeakersRecordingEndsWithTheLastSoundHeard() throws Exception {
        AudioControllerImpl audio = new AudioControllerImpl();
        audio.init(rtp, IAudioController.EnumCodecType.G711_ULAW);
        File file = File.createTempFile("recording", ".wav");
        file.deleteOnExit();
        audio.startRecordToFile(file.getPath());
        audio.stopRecordToFile();
        assertEquals(IAudioController.RETURN_OK, audio.startRecordToFile(file.getPath()));
        audio.startSpFromNet();
        byte[] sound = new byte[160];
        Arrays.fill(sound, (byte) 0x10);
        for (int i = 0; i < 20; i++) {
            receive(0, 11, i, sound);
            Thread.sleep(15);
        }
        // Up to 100 × 20 ms = 2 s for 1280 samples, eight packets' worth.
        for (int i = 0; i < 100 && MediaHost.samplesPlayed.get() < 160 * 8; i++) Thread.sleep(20);
        audio.stopSpFromNet();
        // The speaker thread ends before the recording stops, so its last sound reaches the file.
        audio.m_spThread.join(1000);
        audio.stopRecordToFile();

        // 320 bytes: 160 16-bit little-endian samples, one packet decoded.
        ByteBuffer heard = ByteBuffer.allocate(320).order(ByteOrder.LITTLE_ENDIAN);
        heard.asShortBuffer().put(AudioCodec.decode(sound, 160, false));
        byte[] recording = Files.readAllBytes(file.toPath());
        assertArrayEquals(heard.array(), Arrays.copyOfRange(recording, recording.length - 320, recording.length));
    }
}
