// Stand-in for the intercom unit on the LAN that the app registers with (a separate device): its answer to the
// 01001 search on UDP and its TLS server for 01002/01003/01005. Runs on 127.0.0.1 only and answers from an input file.
package standin;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

/**
 * The unit answers one JSON object per message: a datagram on the search port, a line ending in
 * "\n" on the TLS connection; the answer's MID is the request's plus 10000. What it answers comes
 * from the input file (see intercom-unit.properties next to this file):
 * <ul>
 * <li>search.answer (true) whether it answers the search at all; search.result (0) the 11001 RSLT;
 * sys, sysver the SYS and SYSVER it reports (left out when not given); search.delay.ms (300) the
 * wait before it answers, so the phone's listening socket is bound by then;</li>
 * <li>otpass the one-time password it shows and hands out in 11002; passdisp.result (0);</li>
 * <li>01003: RSLT 0 when OTPASS is its one-time password, else passauth.wrong.result (2);
 * passauth.result, when given, is the RSLT for every 01003;</li>
 * <li>01005: RSLT 2 when TERMNM is empty or longer than termname.max (12), 3 when the name is taken
 * (names.taken, comma separated, and every name it accepted since it started), else 0;
 * termname.result, when given, is the RSLT for every 01005;</li>
 * <li>tls.port (0 = any free port), reported in 11001 PORT.</li>
 * </ul>
 */
public final class IntercomUnit {
    /** The port the phone searches on (BroadcastSearchTask, UnicastSendTask). */
    static final int SEARCH_PORT = 51711;
    /** The port the phone listens on for the search answer (SslChannel.listen). */
    static final int PHONE_PORT = 51712;
    static final String INPUT_PROPERTY = "intercom.unit";

    private static IntercomUnit running;

    private final Properties input;
    private final InetAddress loopback;
    private final Set<String> takenNames = new HashSet<>();
    private final List<Socket> connections = new ArrayList<>();
    private final DatagramSocket searchSocket;
    private final SSLServerSocket tlsServer;

    /** Starts the unit with the answers in the file; a unit already running is stopped first. */
    public static synchronized void start(File inputFile) throws IOException, GeneralSecurityException {
        stop();
        Properties input = new Properties();
        try (Reader reader = new InputStreamReader(new FileInputStream(inputFile), StandardCharsets.UTF_8)) {
            input.load(reader);
        }
        running = new IntercomUnit(input);
    }

    /** Starts the unit with the file the system property intercom.unit names; false when none is named. */
    public static boolean startFromProperty() throws IOException, GeneralSecurityException {
        String path = System.getProperty(INPUT_PROPERTY);
        if (path == null || path.isEmpty()) {
            return false;
        }
        start(new File(path));
        return true;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.close();
            running = null;
        }
    }

    private IntercomUnit(Properties input) throws IOException, GeneralSecurityException {
        this.input = input;
        loopback = InetAddress.getByAddress(new byte[] {127, 0, 0, 1});
        for (String name : input.getProperty("names.taken", "").split(",")) {
            if (!name.trim().isEmpty()) {
                takenNames.add(name.trim());
            }
        }
        tlsServer = openTlsServer(Integer.parseInt(input.getProperty("tls.port", "0")));
        try {
            searchSocket = new DatagramSocket(new InetSocketAddress(loopback, SEARCH_PORT));
        } catch (IOException e) {
            tlsServer.close();
            throw e;
        }
        thread("intercom-unit-search", this::answerSearches);
        thread("intercom-unit-tls", this::acceptConnections);
        log("listening on 127.0.0.1:" + SEARCH_PORT + " (UDP) and 127.0.0.1:" + tlsServer.getLocalPort() + " (TLS)");
    }

    private void close() {
        searchSocket.close();
        try {
            tlsServer.close();
        } catch (IOException ignored) {
        }
        synchronized (connections) {
            for (Socket connection : connections) {
                try {
                    connection.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private void answerSearches() {
        byte[] buffer = new byte[1024];
        while (!searchSocket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                searchSocket.receive(packet);
                JSONObject request = parse(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
                if (request == null || !"01001".equals(mid(request))
                        || !Boolean.parseBoolean(input.getProperty("search.answer", "true"))) {
                    continue;
                }
                int result = number("search.result", 0);
                JSONObject body = new JSONObject().put("RSLT", result);
                if (result == 0) {
                    body.put("IPADR", loopback.getHostAddress()).put("PORT", tlsServer.getLocalPort());
                    if (input.getProperty("sys") != null) {
                        body.put("SYS", number("sys", 0));
                    }
                    if (input.getProperty("sysver") != null) {
                        body.put("SYSVER", input.getProperty("sysver"));
                    }
                }
                byte[] answer = answer(request, body).getBytes(StandardCharsets.UTF_8);
                Thread.sleep(number("search.delay.ms", 300));
                searchSocket.send(new DatagramPacket(answer, answer.length, loopback, PHONE_PORT));
            } catch (IOException | InterruptedException | JSONException e) {
                if (!searchSocket.isClosed()) {
                    log("search: " + e);
                }
            }
        }
    }

    private void acceptConnections() {
        while (!tlsServer.isClosed()) {
            try {
                Socket connection = tlsServer.accept();
                synchronized (connections) {
                    connections.add(connection);
                }
                thread("intercom-unit-connection", () -> serve(connection));
            } catch (IOException e) {
                if (!tlsServer.isClosed()) {
                    log("accept: " + e);
                }
            }
        }
    }

    /** Answers each line of one connection until the phone closes it. */
    private void serve(Socket connection) {
        try (Socket s = connection) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            OutputStream out = s.getOutputStream();
            String line;
            while ((line = in.readLine()) != null) {
                JSONObject request = parse(line);
                JSONObject body = request == null ? null : reply(mid(request), request.optJSONObject("BODY"));
                if (body != null) {
                    out.write(answer(request, body).getBytes(StandardCharsets.UTF_8));
                    out.flush();
                }
            }
        } catch (IOException | JSONException e) {
            log("connection: " + e);
        } finally {
            synchronized (connections) {
                connections.remove(connection);
            }
        }
    }

    /** The BODY answering a request on the TLS connection, or null for a MID the unit does not serve. */
    private JSONObject reply(String mid, JSONObject body) throws JSONException {
        if (body == null) {
            body = new JSONObject();
        }
        String otpass = input.getProperty("otpass", "");
        switch (mid) {
            case "01002": {
                int result = number("passdisp.result", 0);
                JSONObject answer = new JSONObject().put("RSLT", result);
                if (result == 0) {
                    log("shows one-time password " + otpass);
                    answer.put("OTPASS", otpass);
                }
                return answer;
            }
            case "01003": {
                int result = otpass.equals(body.optString("OTPASS")) ? 0 : number("passauth.wrong.result", 2);
                return new JSONObject().put("RSLT", number("passauth.result", result));
            }
            case "01005": {
                String name = body.optString("TERMNM");
                int result;
                synchronized (takenNames) {
                    if (input.getProperty("termname.result") != null) {
                        result = number("termname.result", 0);
                    } else if (name.isEmpty() || name.length() > number("termname.max", 12)) {
                        result = 2;
                    } else if (!takenNames.add(name)) {
                        result = 3;
                    } else {
                        result = 0;
                        log("registered terminal " + name + " (client " + body.optString("CLIID") + ")");
                    }
                }
                return new JSONObject().put("RSLT", result);
            }
            default:
                return null;
        }
    }

    private String answer(JSONObject request, JSONObject body) throws JSONException {
        JSONObject header = new JSONObject()
                .put("MID", String.format("%05d", Integer.parseInt(mid(request)) + 10000))
                .put("VER", request.getJSONObject("HEADER").optString("VER", "1.0"));
        String answer = new JSONObject().put("HEADER", header).put("BODY", body).toString();
        log(mid(request) + " -> " + answer);
        return answer + "\n";
    }

    private static JSONObject parse(String text) {
        try {
            JSONObject message = new JSONObject(text.trim());
            return message.optJSONObject("HEADER") != null && mid(message).matches("\\d{5}") ? message : null;
        } catch (JSONException e) {
            return null;
        }
    }

    private static String mid(JSONObject message) {
        return message.optJSONObject("HEADER").optString("MID");
    }

    private int number(String key, int otherwise) {
        String value = input.getProperty(key);
        return value == null ? otherwise : Integer.parseInt(value.trim());
    }

    private static void thread(String name, Runnable body) {
        Thread thread = new Thread(body, name);
        thread.setDaemon(true);
        thread.start();
    }

    private static void log(String text) {
        System.out.println("intercom unit: " + text);
    }

    /** A TLS 1.2 server on 127.0.0.1 with a self-signed certificate made here (the phone checks none). */
    private SSLServerSocket openTlsServer(int port) throws IOException, GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        char[] password = "unit".toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setKeyEntry("unit", keys.getPrivate(), password, new Certificate[] {selfSigned(keys)});
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(store, password);
        SSLContext context = SSLContext.getInstance("TLSv1.2");
        context.init(keyManagers.getKeyManagers(), null, null);
        SSLServerSocket server =
                (SSLServerSocket) context.getServerSocketFactory().createServerSocket(port, 5, loopback);
        server.setEnabledProtocols(new String[] {"TLSv1.2"});
        return server;
    }

    /** A minimal X.509 (v1) certificate, DER-encoded by hand and signed with SHA256withRSA. */
    private static Certificate selfSigned(KeyPair keys) throws GeneralSecurityException {
        byte[] sha256WithRsa = {0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0x0d, 1, 1, 0x0b};
        byte[] algorithm = der(0x30, der(0x06, sha256WithRsa), der(0x05));
        byte[] name = der(0x30, der(0x31, der(0x30, der(0x06, new byte[] {0x55, 4, 3}),
                der(0x0c, "intercom unit stand-in".getBytes(StandardCharsets.UTF_8)))));
        SimpleDateFormat utcTime = new SimpleDateFormat("yyMMddHHmmss'Z'");
        utcTime.setTimeZone(TimeZone.getTimeZone("UTC"));
        long now = System.currentTimeMillis();
        byte[] validity = der(0x30,
                der(0x17, utcTime.format(new Date(now - 86400000L)).getBytes(StandardCharsets.US_ASCII)),
                der(0x17, utcTime.format(new Date(now + 365 * 86400000L)).getBytes(StandardCharsets.US_ASCII)));
        byte[] tbs = der(0x30, der(0x02, BigInteger.valueOf(now).toByteArray()), algorithm, name, validity, name,
                keys.getPublic().getEncoded());
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(keys.getPrivate());
        signature.update(tbs);
        byte[] signed = signature.sign();
        byte[] bits = new byte[signed.length + 1];
        System.arraycopy(signed, 0, bits, 1, signed.length);
        return CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(der(0x30, tbs, algorithm, der(0x03, bits))));
    }

    private static byte[] der(int tag, byte[]... parts) {
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            content.write(part, 0, part.length);
        }
        int length = content.size();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        if (length >= 0x100) {
            out.write(0x82);
            out.write(length >> 8);
        } else if (length >= 0x80) {
            out.write(0x81);
        }
        out.write(length);
        out.write(content.toByteArray(), 0, length);
        return out.toByteArray();
    }
}
