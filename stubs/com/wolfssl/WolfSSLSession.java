// Stand-in for com.wolfssl.WolfSSLSession of wolfSSL JNI (wolfssljni; not on Maven Central, needs libwolfssljni.so).
// The TLS client is the JDK's SSLSocket, layered over the TCP socket given to setFd.
package com.wolfssl;

import java.io.IOException;
import java.net.Socket;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;

/**
 * One TLS connection. read may block on one thread while another calls write or shutdownSSL;
 * shutdownSSL closes the connection, which ends a blocked read.
 */
public class WolfSSLSession {
    /** wolfSSL's numbers for a failed socket and for a TLS failure. */
    static final int SOCKET_ERROR_E = -308;
    static final int FATAL_ERROR = -313;

    private final WolfSSLContext context;
    private volatile SSLSocket socket;
    private volatile int lastError = WolfSSL.SSL_ERROR_NONE;

    public WolfSSLSession(WolfSSLContext ctx) throws WolfSSLException {
        if (ctx == null) {
            throw new WolfSSLException("no WolfSSLContext");
        }
        context = ctx;
    }

    /** Layers TLS over a connected TCP socket; closing the TLS connection closes that socket too. */
    public int setFd(Socket sd) {
        try {
            SSLSocket tls = (SSLSocket) context.socketFactory()
                    .createSocket(sd, sd.getInetAddress().getHostAddress(), sd.getPort(), true);
            tls.setUseClientMode(true);
            tls.setEnabledProtocols(new String[] {"TLSv1.2"});
            socket = tls;
            return WolfSSL.SSL_SUCCESS;
        } catch (Exception e) {
            failed(e);
            return WolfSSL.SSL_FAILURE;
        }
    }

    /** The handshake. */
    public int connect() {
        try {
            connected().startHandshake();
            return WolfSSL.SSL_SUCCESS;
        } catch (IOException e) {
            failed(e);
            return WolfSSL.SSL_FATAL_ERROR;
        }
    }

    public int getError(int ret) {
        return ret == WolfSSL.SSL_SUCCESS ? WolfSSL.SSL_ERROR_NONE : lastError;
    }

    /** Up to sz bytes; 0 once the server has closed the connection, SSL_FATAL_ERROR on a failure. */
    public int read(byte[] data, int sz) {
        try {
            int n = connected().getInputStream().read(data, 0, sz);
            // After a close, getError gives lastError here, not wolfSSL's SSL_ERROR_ZERO_RETURN.
            return n < 0 ? 0 : n;
        } catch (IOException e) {
            failed(e);
            return WolfSSL.SSL_FATAL_ERROR;
        }
    }

    /** Returns length once all is sent, SSL_FATAL_ERROR on a failure. */
    public int write(byte[] data, int length) {
        try {
            SSLSocket tls = connected();
            tls.getOutputStream().write(data, 0, length);
            tls.getOutputStream().flush();
            return length;
        } catch (IOException e) {
            failed(e);
            return WolfSSL.SSL_FATAL_ERROR;
        }
    }

    /** Sends close_notify and closes the connection; never throws. */
    public int shutdownSSL() {
        SSLSocket tls = socket;
        if (tls == null) {
            return WolfSSL.SSL_SUCCESS;
        }
        try {
            // Also closes the TCP socket; wolfSSL's shutdown only sends close_notify.
            tls.close();
            return WolfSSL.SSL_SUCCESS;
        } catch (IOException e) {
            failed(e);
            return WolfSSL.SSL_FATAL_ERROR;
        }
    }

    private SSLSocket connected() throws IOException {
        SSLSocket tls = socket;
        if (tls == null) {
            throw new IOException("no socket set with setFd");
        }
        return tls;
    }

    private void failed(Exception e) {
        // Two codes only; wolfSSL gives finer ones per failure.
        int code = e instanceof SSLException ? FATAL_ERROR : SOCKET_ERROR_E;
        WolfSSL.errorStrings.put((long) code, String.valueOf(e.getMessage()));
        lastError = code;
        if (WolfSSL.debug) {
            System.err.println("wolfSSL: " + e);
        }
    }
}
