/*
 * Sends one 01001 search message by UDP to a given address on port 51711. It holds the channel's
 * monitor and clears its initialized flag first, so a reply handled afterward can mark it. Unlike
 * the broadcast search it makes one try, doesn't wait, and reports no error.
 */
package app.net;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class UnicastSendTask implements Runnable {
    public final String address;
    public final IntercomClient client;

    public UnicastSendTask(IntercomClient client, String address) {
        this.client = client;
        this.address = address;
    }

    @Override
    public void run() {
        ProtocolMessage msg = new ProtocolMessage("01001");

        // 探索パケット送信
        SslChannel ch = client.connection;
        String sAddr = this.address;
        String sentTxt = msg.toJsonString();
        synchronized(ch) {
            ch.initialized = false;
            InetSocketAddress sockAddr = new InetSocketAddress(sAddr, 51711);

            try {
                // UDPパケットにテキストを入れて送信
                DatagramPacket sendPkt = new DatagramPacket(sentTxt.getBytes(StandardCharsets.UTF_8), sentTxt.getBytes(StandardCharsets.UTF_8).length, sockAddr);
                ch.udpSocket = new DatagramSocket();
                ch.udpSocket.send(sendPkt);
            } catch (Exception e) {
            } finally {
                if (ch.udpSocket != null) {
                    ch.udpSocket.close();
                    ch.udpSocket = null;
                }
            }
        }
    }
}
