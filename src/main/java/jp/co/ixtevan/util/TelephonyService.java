/*
 * Service whose lifetime holds a CommBroadcastReceiver. Creating it builds the receiver with this
 * context, which also starts the call-state listener, and registers it. Destroying the service
 * unregisters it.
 */
package jp.co.ixtevan.util;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

public class TelephonyService extends Service  {
    public CommBroadcastReceiver receiver = null;

    @Override
    public void onCreate() {
        super.onCreate();
        receiver = new CommBroadcastReceiver(this);
        registerReceiver(receiver, new IntentFilter());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
