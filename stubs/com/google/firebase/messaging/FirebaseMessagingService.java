// Stand-in for com.google.firebase.messaging.FirebaseMessagingService (Firebase Cloud Messaging; Google Maven only).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Takes what is delivered to it as a service start, on a worker thread: action
 * "com.google.firebase.MESSAGING_EVENT" with the message as extras (see RemoteMessage), or
 * "com.google.firebase.messaging.NEW_TOKEN" with extra "token".
 */
public abstract class FirebaseMessagingService extends Service {
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (intent != null && "com.google.firebase.MESSAGING_EVENT".equals(intent.getAction())) {
                        onMessageReceived(new RemoteMessage(intent.getExtras()));
                    } else if (intent != null && "com.google.firebase.messaging.NEW_TOKEN".equals(intent.getAction())) {
                        onNewToken(intent.getStringExtra("token"));
                    }
                } finally {
                    stopSelf(startId);
                }
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        worker.shutdown();
        super.onDestroy();
    }
}
