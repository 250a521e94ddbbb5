/*
 * Sends the one-time password as message 01003 over the client's connection. A negative write
 * result is reported to the listener as a socket send error with code 99.
 */
package app.net;

public class PassSendTask implements Runnable {
    public final String pass;
    public final IntercomClient client;

    public PassSendTask(IntercomClient client, String pass) {
        this.client = client;
        this.pass = pass;
    }

    @Override
    public void run() {
        ProtocolMessage msg = new ProtocolMessage("01003");
        msg.setValue("OTPASS", pass);
        if (client.connection.write(msg.toJsonString()) < 0) {
            IntercomClient.notifyListener(client, IntercomClient.NotifyType.NOTIFY_SOCKET_SEND_ERROR, 99, null);
        }
    }
}
