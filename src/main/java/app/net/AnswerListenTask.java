package app.net;

/**
 * Opens the answer port and waits for the intercom unit's one answer to a search.
 */
public class AnswerListenTask implements Runnable {
    public final IntercomClient client;

    public AnswerListenTask(IntercomClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        // The port is fixed here, so whatever sends the answer has to target this number.
        client.connection.listen(51712);
    }
}
