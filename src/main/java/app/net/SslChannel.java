/*
 * Carries the intercom client's traffic: newline-terminated UTF-8 text over a WolfSSL session on a
 * TCP socket, and single UDP datagrams received by listen. readLine and write work on a session
 * set up elsewhere, listen waits for one datagram, records its sender and hands the text to the
 * IntercomClient listener, and close releases every socket this object holds. The listener must be
 * an IntercomClient, since listen casts it.
 */
package app.net;

import com.wolfssl.WolfSSLSession;

import app.settings.CloudReporter;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Socket;
import java.net.SocketException;

public class SslChannel {
    public Listener listener;
    public DatagramSocket udpSocket;
    public WolfSSLSession sslSession;
    public Socket tcpSocket;
    public DatagramSocket listenSocket;
    /**
     * 最後に受信したデータグラムの送信元アドレス
     */
    public String remoteAddress = "";
    public boolean initialized = false;

    static {
        // The native wolfSSL JNI library must be loaded before any WolfSSLSession call, so it is
        // loaded once when the class initialises.
        System.loadLibrary("wolfssljni");
    }

    public SslChannel(final Listener listener) {
        this.listener = listener;
    }



    /**
     * Closing listenSocket from another thread makes a blocked listen call fail with a
     * SocketException, which listen turns into a phase-dependent notification. Each socket field
     * is nulled after closing so repeated calls skip it.
     */
    public synchronized void close() {
        try {
            if (listenSocket != null) {
                listenSocket.close();
                listenSocket = null;
            }
            if (udpSocket != null) {
                udpSocket.close();
                udpSocket = null;
            }
            if (tcpSocket != null) {
                // The TLS session is shut down before its TCP socket closes so the shutdown can
                // still go out over that socket.
                final WolfSSLSession session = sslSession;
                session.shutdownSSL();
                tcpSocket.close();
                tcpSocket = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            CloudReporter.reportException(ex);
        }
    }

    /**
     * Reads one byte per call into a 1024-byte buffer until a newline and returns the line
     * including that newline: "OK\n" leaves pos at 3 and returns "OK\n". End of stream (-1)
     * returns an empty string. Because the terminator is stored after the line, at most 1022 bytes
     * plus the newline fit; longer input throws and the catch returns an empty string.
     */
    public final String readLine(final WolfSSLSession ssl) {
        final byte[] data = new byte[1024];
        final byte[] b = new byte[1];
        int pos = 0;
        try {
            while (true) {
                final int read = ssl.read(b, 1);
                if (read == -1) {
                    return "";
                }
                if (read != 0) {
                    data[pos] = b[0];
                    if (data[pos] != 10) {
                        pos++;
                        continue;
                    }
                    pos++;
                }
                // a newline or an empty read ends the line
                data[pos] = 0;
                return new String(data, 0, pos, "UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
            CloudReporter.reportException(e);
        }
        return "";
    }

    /**
     * Sends the whole string as UTF-8 in one session write and returns the count the session
     * reports, or 0 when an exception is caught.
     */
    public synchronized int write(final String str) {
        int writeSize = 0;
        try {
            final WolfSSLSession session = sslSession;
            final byte[] bytes = str.getBytes("UTF-8");
            final int length = str.getBytes("UTF-8").length;
            writeSize = session.write(bytes, length);
        } catch (Exception e) {
            e.printStackTrace();
            CloudReporter.reportException(e);
        }
        return writeSize;
    }

    /**
     * Closes every existing socket through close, then blocks until one datagram arrives on the
     * given port; only the first 1024 bytes of it are kept. The listen socket is closed in
     * finally, so each call serves one datagram.
     */
    public void listen(final int port) {
        close();
        try {
            final byte[] data = new byte[1024];
            final DatagramPacket packet = new DatagramPacket(data, data.length);
            listenSocket = new DatagramSocket(port);
            listenSocket.receive(packet);
            final String s = new String(packet.getData(), 0, packet.getLength(), "UTF-8");
            remoteAddress = packet.getAddress().getHostAddress();
            ((IntercomClient)listener).handleMessage(s);
        } catch (SocketException socketException) {
            // A "Socket closed" message means close ran while receive was waiting; phase 0 reports
            // not-in-home, phase 1 notifies the client's listener with code 2, and other phases do
            // nothing.
            if (socketException.getMessage().equals("Socket closed")) {
                IntercomClient client = (IntercomClient) listener;
                switch (client.phase) {
                    case 0:
                        client.updateInHome(IntercomClient.NotifyType.NOTIFY_INHOME_NOT);
                        break;
                    case 1:
                        if (client.listener != null) {
                            IntercomClient.NotifyListener notifyListener = client.listener;
                            IntercomClient.NotifyType type = IntercomClient.NotifyType.NOTIFY_INIT_NOT_INHOME;
                            if (notifyListener != null) {
                                notifyListener.onNotify(type, 2, null);
                            }
                            break;
                        } else {
                            break;
                        }
                }
            } else {
                // Any other socket failure is reported to the client's listener as a send error
                // with code 3.
                socketException.printStackTrace();
                CloudReporter.reportException(socketException);
                IntercomClient client = (IntercomClient) this.listener;
                IntercomClient.NotifyType type = IntercomClient.NotifyType.NOTIFY_SOCKET_SEND_ERROR;
                if (client.listener != null) {
                    client.listener.onNotify(type, 3, null);
                }
            }
        } catch (Exception ex2) {
            ex2.printStackTrace();
            CloudReporter.reportException(ex2);
        } finally {
            if (listenSocket != null) {
                listenSocket.close();
                listenSocket = null;
            }
        }
    }

    public interface Listener
    {
    }
}
