package app.net;

public class SocketResetTask implements Runnable {
    public final IntercomClient client;

    public SocketResetTask(IntercomClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        client.connection.listen(51712);
    }
}
