/*
 * Sends the 01001 search message over UDP port 51711 and waits for a reply that marks the shared
 * channel initialized. All of the work runs while holding the channel's monitor. It makes up to
 * six tries, each from a fresh socket that is closed right after. The listener is told of a send
 * error only when every try failed.
 */
package app.net;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

public class BroadcastSearchTask implements Runnable {
    public final IntercomClient client;

    public BroadcastSearchTask(IntercomClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        ProtocolMessage msg = new ProtocolMessage("01001");

        // 探索パケット送信
        SslChannel ch = client.connection;
        String sentTxt = msg.toJsonString();
        String txtbuf;
        DatagramPacket sendPkt;
        DatagramPacket sendPktV6;

        synchronized(ch) {
            int i;
            // Cleared first so that only a reply that arrives during this search can stop the loop
            // below.
            ch.initialized = false;
            // The addresses can be pointed elsewhere (e.g. 127.0.0.1) with the system properties
            // intercom.search.ipv4 and intercom.search.ipv6.
            InetSocketAddress sockAddr = new InetSocketAddress(System.getProperty("intercom.search.ipv4", "255.255.255.255"), 51711);
            InetSocketAddress sockAddrV6 = new InetSocketAddress(System.getProperty("intercom.search.ipv6", "FF02::1%wlan0"), 51711);
            int errv6 = 0;
            // Tries 0, 2 and 4 go to the IPv6 address and tries 1, 3 and 5 go to IPv4. A reply
            // ends the loop early, so i ends as the number of tries made.
            for (i = 0; i < 6; i++) {
                txtbuf = sentTxt;
                try {
                    sendPkt = new DatagramPacket(txtbuf.getBytes("UTF-8"), txtbuf.getBytes("UTF-8").length, sockAddr);
                    // The IPv6 packet is built only for an IPv6 try, so an IPv6 address that does
                    // not resolve (no wlan0) fails those tries alone, not the IPv4 ones.
                    sendPktV6 = (i % 2 == 0) ? new DatagramPacket(txtbuf.getBytes("UTF-8"), txtbuf.getBytes("UTF-8").length, sockAddrV6) : null;
                    ch.udpSocket = new DatagramSocket();

                    // 偶数回はIPv6、奇数回はIPv4で送信
                    if (i % 2 == 0)
                        ch.udpSocket.send(sendPktV6);
                    else
                        ch.udpSocket.send(sendPkt);

                    // Waits up to 500 ms and releases the channel's monitor meanwhile, so another
                    // thread can take it and set initialized. An interrupt goes to the catch and
                    // counts as a failed try.
                    ch.wait(500);
                } catch (Exception e) {
                    ++errv6;
                } finally {
                    if (ch.udpSocket != null) {
                        ch.udpSocket.close();
                        ch.udpSocket = null;
                    }
                }

                if (ch.initialized) {
                    break;
                }
            }

            // IntercomClientへの通知判断
            // 応答がなく、全ての送信がエラーだった場合に通知
            if (!ch.initialized && i <= errv6) {
                // Reached only if no reply came and all six tries threw. One send that went
                // through without a reply stops this notice.
                IntercomClient.NotifyType type = IntercomClient.NotifyType.NOTIFY_SOCKET_SEND_ERROR;
                int code = 3;
                IntercomClient.notifyListener((IntercomClient) ch.listener, type, code, null);
            }

            // Closes the channel's listening socket whatever the outcome, still under the
            // channel's monitor.
            if (ch.listenSocket != null) {
                ch.listenSocket.close();
                ch.listenSocket = null;
            }
        }
    }
}
