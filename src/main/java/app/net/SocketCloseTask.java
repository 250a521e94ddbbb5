package app.net;

public class SocketCloseTask implements Runnable {
    public final IntercomClient client;

    public SocketCloseTask(IntercomClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        client.connection.listen(51712);
    }
}
