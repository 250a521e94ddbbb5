/*
 * Sends message 01005 with the terminal name plus the client ID and receive topic read from
 * preferences. An empty string is used where a preference is missing. A failed write is reported
 * to the listener as a send error with code 99.
 */
package app.net;

import app.prefs.AppPrefs;

public class TermNameSendTask implements Runnable {
    public final String termName;
    public final IntercomClient client;

    public TermNameSendTask(IntercomClient client, String termName) {
        this.client = client;
        this.termName = termName;
    }

    @Override
    public void run() {
        ProtocolMessage proMsg = new ProtocolMessage("01005");
        String clientId = (String) AppPrefs.instance.getPref("client_id", "");
        String recvTopic = (String) AppPrefs.instance.getPref("recv_topic", "");

        proMsg.setValue("CLIID", clientId);
        proMsg.setValue("TERMNM", termName);
        proMsg.setValue("TERMTPC", recvTopic);

        if (client.connection.write(proMsg.toJsonString()) < 0) {
            IntercomClient.notifyListener(client, IntercomClient.NotifyType.NOTIFY_SOCKET_SEND_ERROR, 99, null);
        }
    }
}
