// Stand-in for the intercom's door station on the media legs the relay stand-in opens (MediaLibrary.Endpoint): once
// DTLS is done it streams H.264 video and G.711 audio as RTP to the app on the door station's leg, and takes in the RTP
// the app sends on its legs. Frames are plain placeholder data (a stripe pattern), the audio a 400 Hz tone.
package standin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Video (90 kHz clock): 10 frames a second, an I frame every 10th preceded by SPS and PPS (baseline, 640x480), each
 * frame cut into FU-A fragments (start, middle, end). Audio: 160 samples every 20 ms. Every packet is sealed with the
 * leg's clientKey (PayloadCipher); what comes in is opened with serverKey and counted on the Endpoint.
 */
public class DoorStation {
    static final int FRAGMENT = 1000, FRAME_SIZE = 2400, GOP = 10;
    /** SPS (baseline, level 3.0, 40x30 macroblocks = 640x480) and PPS */
    static final byte[] SPS = {0x67, 0x42, (byte) 0xC0, 0x1E, (byte) 0xDA, 0x02, (byte) 0x80, (byte) 0xF6, 0x40};
    static final byte[] PPS = {0x68, (byte) 0xCE, 0x3C, (byte) 0x80};

    final MediaLibrary.Endpoint leg;
    short videoSeq = (short) MediaLibrary.RANDOM.nextInt(), audioSeq = (short) MediaLibrary.RANDOM.nextInt();
    int videoTime = MediaLibrary.RANDOM.nextInt(), audioTime = MediaLibrary.RANDOM.nextInt();
    double phase;

    DoorStation(MediaLibrary.Endpoint leg) {
        this.leg = leg;
    }

    /** Starts the door station's side of a leg whose DTLS is done: sending on 31011, receiving on the others */
    static void start(MediaLibrary.Endpoint leg) {
        DoorStation door = new DoorStation(leg);
        Thread thread = new Thread(leg.replyId == 31011 ? door::stream : door::listen, "door station " + leg.replyId);
        thread.setDaemon(true);
        thread.start();
    }

    void stream() {
        long next = System.nanoTime();
        try {
            for (int tick = 0; !leg.socket.isClosed(); tick++) {
                if (!leg.paused) {
                    sendAudio();
                    if (tick % 5 == 0) {
                        sendFrame(tick / 5);
                    }
                }
                next += 20_000_000L;
                Thread.sleep(Math.max(0, (next - System.nanoTime()) / 1_000_000L));
            }
        } catch (IOException | InterruptedException e) {
            // the relay closed the leg
        }
        System.out.println("media library: door station stopped on " + leg.callId + ", sent " + leg.videoSent
                + " video, " + leg.audioSent + " audio packets");
    }

    void sendAudio() throws IOException {
        short[] tone = new short[160];
        for (int i = 0; i < tone.length; i++, phase += 2 * Math.PI * 400 / 8000) {
            tone[i] = (short) (8000 * Math.sin(phase));
        }
        send(leg.audioPt, leg.audioSsrc, audioSeq++, audioTime, false, AudioCodec.encode(tone, 160, leg.audioPt == 8));
        audioTime += 160;
        leg.audioSent.incrementAndGet();
    }

    void sendFrame(int frame) throws IOException {
        boolean iFrame = frame % GOP == 0;
        if (iFrame) {
            sendVideo(SPS, false);
            sendVideo(PPS, false);
        }
        byte[] picture = new byte[FRAME_SIZE];
        for (int i = 0; i < picture.length; i++) {
            picture[i] = (byte) (i / 40 % 2 == 0 ? frame : 0x55);
        }
        byte type = (byte) (iFrame ? 0x05 : 0x01);
        for (int off = 0; off < picture.length; off += FRAGMENT) {
            int end = Math.min(off + FRAGMENT, picture.length);
            byte[] fu = new byte[2 + end - off];
            fu[0] = (byte) (0x60 | 28); // FU-A indicator, NRI 3
            fu[1] = (byte) (type | (off == 0 ? 0x80 : 0) | (end == picture.length ? 0x40 : 0));
            System.arraycopy(picture, off, fu, 2, end - off);
            sendVideo(fu, end == picture.length);
        }
        videoTime += 90000 / 10;
    }

    void sendVideo(byte[] payload, boolean marker) throws IOException {
        send(leg.videoPt, leg.videoSsrc, videoSeq++, videoTime, marker, payload);
        leg.videoSent.incrementAndGet();
    }

    void send(int pt, int ssrc, short seq, int time, boolean marker, byte[] payload) throws IOException {
        ByteBuffer packet = ByteBuffer.allocate(PayloadCipher.HEADER_LENGTH + payload.length + PayloadCipher.TAG_LENGTH);
        packet.put((byte) 0x80).put((byte) ((marker ? 0x80 : 0) | pt)).putShort(seq).putInt(time).putInt(ssrc)
                .put(payload);
        PayloadCipher.seal(leg.clientKey, packet.array(), PayloadCipher.HEADER_LENGTH, payload.length, ssrc, seq);
        leg.socket.send(new DatagramPacket(packet.array(), packet.capacity()));
    }

    void listen() {
        byte[] buffer = new byte[2048];
        try {
            while (!leg.socket.isClosed()) {
                DatagramPacket datagram = new DatagramPacket(buffer, buffer.length);
                leg.socket.receive(datagram);
                ByteBuffer packet = ByteBuffer.wrap(Arrays.copyOf(buffer, datagram.getLength()));
                leg.received.incrementAndGet();
                if (packet.limit() < PayloadCipher.HEADER_LENGTH + PayloadCipher.TAG_LENGTH) {
                    continue;
                }
                leg.receivedPt = packet.get(1) & 0x7F;
                leg.receivedSsrc = packet.getInt(8);
                byte[] payload = PayloadCipher.open(leg.serverKey, packet.array(), PayloadCipher.HEADER_LENGTH,
                        leg.receivedSsrc, packet.getShort(2));
                if (payload != null) {
                    leg.lastReceived = payload;
                    leg.receivedAuthentic.incrementAndGet();
                }
            }
        } catch (IOException e) {
            // the relay closed the leg
        }
        System.out.println("media library: door station received " + leg.received + " packets on " + leg.callId
                + " (" + leg.receivedAuthentic + " authentic)");
    }
}
