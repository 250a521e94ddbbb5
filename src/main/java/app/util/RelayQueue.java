package app.util;

import java.util.LinkedList;
import java.util.Queue;

import jp.co.ixtevan.aiacclibjni.RelayMessage;

/** Contains the list of messages to send to the relay */
public class RelayQueue {
    /** logging tag string name */
    public final String tag = RelayQueue.class.getSimpleName();

    /** The queue that keeps all messages to send to relays */
    public Queue<RelayMessage> queue = new LinkedList<>();

    /** Current relay message */
    public RelayMessage relayMessage = null;

    public int getExpectedRepId() {
        // Returns 0 when no message is current, instead of failing on null.
        return relayMessage != null ? relayMessage.getExpectedRepId() : 0;
    }
}
