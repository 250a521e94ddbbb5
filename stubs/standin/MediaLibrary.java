// Stand-in for the native media library (libaiamed, libaiamedjni) behind jp.co.ixtevan.aiamedlibjni.AiaMedlibModule:
// a Robolectric shadow of its native methods doing ICE and DTLS between the app's sessions and the relay's endpoints
// (standin.CloudRelay) over real UDP socket pairs on 127.0.0.1.
package standin;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import jp.co.ixtevan.aiamedlibdef.AiaMedLibCandidatePrm;
import jp.co.ixtevan.aiamedlibdef.AiaMedLibDef;
import jp.co.ixtevan.aiamedlibdef.AiaMedLibDtlsInfo;
import jp.co.ixtevan.aiamedlibdef.AiaMedLibTermRemoteIpPortPrm;
import jp.co.ixtevan.aiamedlibjni.AiaMedlibModule;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Each session (initInterface) gets a UDP socket on 127.0.0.1, named by a socket number of this stand-in
 * ({@link #socket(int)}; numbers from {@link #FIRST_SOCKET}, not descriptors of the OS). startICE with the
 * credentials of a relay endpoint connects that socket and the endpoint's socket to each other and reports
 * event 1 with the socket number (sockfd; sockfd6 stays 0: no IPv6); startDTLS, when both sides' fingerprints
 * are the ones signalling carried, makes the SRTP keys, reports event 2 and starts the door station's RTP on the leg
 * (DoorStation). Anything else gives event 0 with
 * AIAMEDLIB_NG. Events come later, on the relay's reply thread. The socket stays open when its session is
 * closed (the app has taken it over); the relay closes both ends when its call ends.
 */
@Implements(AiaMedlibModule.class)
public class MediaLibrary {
    public static final int FIRST_SOCKET = 1000;

    /** The relay's end of one media leg of a call, where the door station sends and receives. */
    public static final class Endpoint {
        public final String callId;
        /** The relay reply that offered it: 31001, 31021 (the app sends) or 31011 (the door station sends) */
        public final int replyId;
        public final String ufrag = random(5), pwd = random(25), fingerprint;
        /** The door station's socket; connected to the app's socket once ICE is done */
        public final DatagramSocket socket;
        /** The app's socket number (0 before ICE) and the fingerprint it announced for this leg */
        public volatile int appSocket;
        public volatile String appFingerprint;
        /** After DTLS: the app decrypts with clientKey and encrypts with serverKey (30 bytes each) */
        public volatile byte[] clientKey, serverKey;
        /** What the door station sends with (31011), or the app's audio SSRC (31001, 31021) */
        public int audioPt = -1, videoPt = -1, fecPt = -1, audioSsrc, videoSsrc;
        /** The door station's RTP after DTLS (DoorStation): sent on 31011; received on 31001/31021 (authentic: its tag
         * checked and decrypted with serverKey), the payload type, SSRC and decrypted payload last received */
        public final AtomicInteger videoSent = new AtomicInteger(), audioSent = new AtomicInteger(),
                received = new AtomicInteger(), receivedAuthentic = new AtomicInteger();
        public volatile int receivedPt = -1, receivedSsrc;
        public volatile byte[] lastReceived;
        /** true: the door station sends nothing on this leg for now */
        public volatile boolean paused;

        Endpoint(String callId, int replyId) throws IOException {
            this.callId = callId;
            this.replyId = replyId;
            this.socket = bind();
            this.fingerprint = fingerprint(randomBytes(32));
        }

        public String candidate() {
            return MediaLibrary.candidate(socket);
        }
    }

    /** The app's side of a session */
    static final class Session {
        final int socket;
        Endpoint peer;
        String certificateFingerprint;

        Session(int socket) {
            this.socket = socket;
        }
    }

    public static final List<Endpoint> endpoints = new CopyOnWriteArrayList<>();
    static final Map<Integer, DatagramSocket> sockets = new ConcurrentHashMap<>();
    static final Map<Integer, Session> sessions = new ConcurrentHashMap<>();
    static final AtomicInteger nextSession = new AtomicInteger(1), nextSocket = new AtomicInteger(FIRST_SOCKET);
    static final SecureRandom RANDOM = new SecureRandom();

    /** The app's socket that a socket number names, or null once closed */
    public static DatagramSocket socket(int number) {
        return sockets.get(number);
    }

    static Endpoint openEndpoint(String callId, int replyId) throws IOException {
        Endpoint endpoint = new Endpoint(callId, replyId);
        endpoints.add(endpoint);
        return endpoint;
    }

    static void close(Endpoint endpoint) {
        endpoints.remove(endpoint);
        endpoint.socket.close();
        DatagramSocket app = sockets.remove(endpoint.appSocket);
        if (app != null) {
            app.close();
        }
    }

    @Implementation
    protected short initInterface(String ipv4, String ipv6, String ufrag, String pwd, boolean controlling,
            boolean is6to4, int[] sessionId, AiaMedLibCandidatePrm candidatePrm, String[] candidates) {
        DatagramSocket socket;
        try {
            socket = bind();
        } catch (IOException e) {
            return AiaMedLibDef.AIAMEDLIB_NG;
        }
        int number = nextSocket.getAndIncrement();
        sockets.put(number, socket);
        sessionId[0] = nextSession.getAndIncrement();
        sessions.put(sessionId[0], new Session(number));
        candidates[0] = candidate(socket);
        candidatePrm.setnCandNum((short) 1);
        return AiaMedLibDef.AIAMEDLIB_OK;
    }

    @Implementation
    protected void closeInterface(int sessionId) {
        Session session = sessions.remove(sessionId);
        if (session != null && session.peer == null) {
            DatagramSocket socket = sockets.remove(session.socket);
            if (socket != null) {
                socket.close();
            }
        }
    }

    /** The certificate is the PEM of a new EC public key; the fingerprint is the SHA-256 of its DER. */
    @Implementation
    protected short createSelfsigned(String commonName, AiaMedLibDtlsInfo info) {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(256);
            KeyPair pair = generator.generateKeyPair();
            info.setsDeviceCertificate(pem("PUBLIC KEY", pair.getPublic().getEncoded()));
            info.setsDevicePrivateKey(pem("PRIVATE KEY", pair.getPrivate().getEncoded()));
            info.setsFingerprint(fingerprint(pair.getPublic().getEncoded()));
            return AiaMedLibDef.AIAMEDLIB_OK;
        } catch (GeneralSecurityException e) {
            return AiaMedLibDef.AIAMEDLIB_NG;
        }
    }

    @Implementation
    protected short createPassword(int length, AiaMedLibDtlsInfo info) {
        info.setsPassword(random(length));
        return AiaMedLibDef.AIAMEDLIB_OK;
    }

    @Implementation
    protected short createUserFragment(int length, AiaMedLibDtlsInfo info) {
        info.setsUserFragment(random(length));
        return AiaMedLibDef.AIAMEDLIB_OK;
    }

    /** Arguments in the order RelayManager passes them (the declared names differ). */
    @Implementation
    protected short startICE(String ufrag, String pwd, int candidateCount, String[] candidates, String peerUfrag,
            String peerPwd, int peerCandidateCount, String[] peerCandidates, boolean controlling, int sessionId) {
        Session session = sessions.get(sessionId);
        Endpoint peer = null;
        for (Endpoint endpoint : endpoints) {
            if (endpoint.ufrag.equals(peerUfrag) && endpoint.pwd.equals(peerPwd) && endpoint.appSocket == 0) {
                peer = endpoint;
            }
        }
        AiaMedLibTermRemoteIpPortPrm event = new AiaMedLibTermRemoteIpPortPrm();
        DatagramSocket app = session == null ? null : sockets.get(session.socket);
        if (peer == null || app == null) {
            report(event, "ICE: no such peer " + peerUfrag);
            return AiaMedLibDef.AIAMEDLIB_OK;
        }
        // Unlike ICE, no connectivity checks are sent and the candidate lists and the controlling
        // flag are not used. The peer is picked by its ufrag and pwd alone, and the two sockets
        // are connected directly.
        try {
            app.connect(peer.socket.getLocalSocketAddress());
            peer.socket.connect(app.getLocalSocketAddress());
        } catch (IOException e) {
            report(event, "ICE: " + e);
            return AiaMedLibDef.AIAMEDLIB_OK;
        }
        session.peer = peer;
        peer.appSocket = session.socket;
        event.setnEventCode(AiaMedLibDef.AiaMedLibEventCode.AIAMEDLIB_IP);
        address(event, session.socket, peer);
        CloudRelay.later(() -> deliver(event));
        return AiaMedLibDef.AIAMEDLIB_OK;
    }

    /** Arguments as RelayManager passes them: the peer's fingerprint, the own certificate and key, the session. */
    @Implementation
    protected short startDTLS(String peerFingerprint, String certificate, String privateKey, int sessionId) {
        Session session = sessions.get(sessionId);
        AiaMedLibTermRemoteIpPortPrm event = new AiaMedLibTermRemoteIpPortPrm();
        Endpoint peer = session == null ? null : session.peer;
        String own = certificate == null ? "" : fingerprint(Base64.getMimeDecoder().decode(
                certificate.replaceAll("-----[A-Z ]+-----", "")));
        if (peer == null || !peer.fingerprint.equalsIgnoreCase(bare(peerFingerprint))
                || !own.equalsIgnoreCase(bare(peer.appFingerprint))) {
            report(event, "DTLS: fingerprints do not match");
            return AiaMedLibDef.AIAMEDLIB_OK;
        }
        // No DTLS records pass between the sockets here, and both keys are simply random. In
        // DTLS-SRTP, both keys come from the handshake's exported keying material.
        peer.clientKey = randomBytes(30);
        peer.serverKey = randomBytes(30);
        event.setnEventCode(AiaMedLibDef.AiaMedLibEventCode.AIAMEDLIB_RTPKEY);
        event.setkSrtpKey_sSrtpClientKey(peer.clientKey);
        event.setkSrtpKey_sSrtpServerKey(peer.serverKey);
        address(event, session.socket, peer);
        CloudRelay.later(() -> deliver(event));
        DoorStation.start(peer);
        return AiaMedLibDef.AIAMEDLIB_OK;
    }

    static void address(AiaMedLibTermRemoteIpPortPrm event, int number, Endpoint peer) {
        DatagramSocket app = sockets.get(number);
        event.setSockfd(number);
        event.setkTerminalIpPort_sIPv4Ip("127.0.0.1");
        event.setkTerminalIpPort_sIPv4Port(String.valueOf(app == null ? 0 : app.getLocalPort()));
        event.setkRemoteIpPort_sIPv4Ip("127.0.0.1");
        event.setkRemoteIpPort_sIPv4Port(String.valueOf(peer.socket.getLocalPort()));
    }

    static void report(AiaMedLibTermRemoteIpPortPrm event, String why) {
        System.out.println("media library: " + why);
        event.setnEventCode(AiaMedLibDef.AiaMedLibEventCode.AIAMEDLIB_ERROR);
        event.setnRsltCode(AiaMedLibDef.AIAMEDLIB_NG);
        CloudRelay.later(() -> deliver(event));
    }

    static void deliver(AiaMedLibTermRemoteIpPortPrm event) {
        System.out.println("media library: -> event " + event.getnEventCode() + " socket " + event.getSockfd());
        AiaMedlibModule.getInstance().msg_callback_aiamedlib_rcv(event);
    }

    static DatagramSocket bind() throws IOException {
        return new DatagramSocket(new InetSocketAddress(InetAddress.getByAddress(new byte[] {127, 0, 0, 1}), 0));
    }

    static String candidate(DatagramSocket socket) {
        return "candidate:1 1 udp 2130706431 127.0.0.1 " + socket.getLocalPort() + " typ host";
    }

    static String bare(String fingerprint) {
        return fingerprint == null ? "" : fingerprint.replaceFirst("^sha-256 ", "");
    }

    static String fingerprint(byte[] der) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(der)) {
                hex.append(hex.length() == 0 ? "" : ":").append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static String pem(String type, byte[] der) {
        return "-----BEGIN " + type + "-----\n" + Base64.getMimeEncoder().encodeToString(der) + "\n-----END " + type
                + "-----\n";
    }

    /** ICE characters (RFC 8445: ALPHA / DIGIT / "+" / "/") */
    static String random(int length) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < length; i++) {
            s.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return s.toString();
    }

    static byte[] randomBytes(int length) {
        byte[] bytes = new byte[length];
        RANDOM.nextBytes(bytes);
        return bytes;
    }
}
