/*
 * Acts on a push payload passed as the "payload" extra, then stops itself. The payload is either
 * only cancelled or it opens the call screen or MenuActivity. A NotifyId "1" notification that
 * arrives while the app is in the background starts MenuActivity. If overlays are not allowed and
 * the menu already exists, it instead opens the call screen for the newest active NotifyId "1"
 * notification of this package. Other notifications open the call screen directly. NOTFYTIME, a
 * decimal string, serves as the notification id for cancelling.
 */
package jp.co.ixtevan.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.service.notification.StatusBarNotification;

import app.push.PushController;
import app.settings.CloudReporter;

import java.util.HashMap;
import java.util.Map;

import jp.co.ixtevan.aiacclibjni.CallManager;
import jp.co.ixtevan.josmartphone.MenuActivity;
import jp.co.ixtevan.josmartphone.MyApplication;

public class NotificationService extends Service {
    /**
     * {@inheritDoc}
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The payload and its NOTFYTIME are used unchecked; a missing extra or a non-numeric time
        // throws here or at Integer.parseInt.
        Map payload = (Map) intent.getSerializableExtra("payload");

        PushController push = PushController.getInstance();

        if (!push.isSetupDone()
                // 起動直後のNotifyID=1の通知はキャンセルのみ行う.
                || (CallManager.getInstance().isFirstCreate()
                 && "1".equals(push.getNotifyId(payload)))
                ) {
            push.cancelNotification(Integer.parseInt((String) payload.get("NOTFYTIME")));

        } else {

            boolean actionCancel = false;
            boolean isFirstNotify = "1".equals(push.getNotifyId(payload));
            if (isFirstNotify) {

                // In the foreground, a first notify is only cancelled.
                if (!MyApplication.isInForeground()) {


                    // アプリがダウンしていれば、Activityを立ち上げないといけないし、
                    // 立ち上げているならば、
                    // 着信処理を開始しないといけない。
                    Intent menuIntent = new Intent(push.appContext, MenuActivity.class);
                    // NEW_TASK is needed to start an activity from a service context, and together
                    // with CLEAR_TASK it replaces any existing task.
                    menuIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    menuIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    menuIntent.putExtra("RequestRoomData", false);
                    // With overlay permission the menu is started and the notification cancelled;
                    // without it, and with no menu created yet, the menu starts with
                    // CheckNotification set and the notification is left open.
                    if (!push.canDrawOverlay()) {
                        if (MyApplication.menuCreated) {
                            // Starts at this payload's time and keeps only strictly later ones:
                            // time 100 with active entries at 120 and 110 selects the 120 payload.
                            int notifyTimeNum =
                                    Integer.parseInt((String) payload.get("NOTFYTIME"));
                            // 最新のNotifyID=1の通知のペイロードを探す
                            Map afterPayload = payload;

                            NotificationManager nm =
                                    (NotificationManager) push.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
                            for (StatusBarNotification statusBarNotification : nm.getActiveNotifications()) {
                                // 自アプリの通知のみ対象.
                                if (statusBarNotification.getPackageName()
                                        .equals(push.appContext.getPackageName())) {
                                    Notification n = statusBarNotification.getNotification();
                                    HashMap payloadBuffer = null;
                                    try {
                                        // カスタムデータ.
                                        payloadBuffer = (HashMap)n.extras.getSerializable("notifyPayload");

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        CloudReporter.reportException(e);
                                        // A notification whose extras cannot be read is reported
                                        // and skipped.
                                        continue;
                                    }
                                    if (payloadBuffer == null) {
                                        continue;
                                    }

                                    // NotifyIdを取る.
                                    String notifyId = push.getNotifyId(payloadBuffer);
                                    if (!"1".equals(notifyId)) {
                                        continue;
                                    }

                                    // 時間を取る
                                    if (!payloadBuffer.containsKey("NOTFYTIME")) {
                                        continue;
                                    }

                                    // 時間を調べる
                                    int notifyTimeNumBuffer = Integer.parseInt((String) payloadBuffer.get("NOTFYTIME"));
                                    if (notifyTimeNumBuffer <= notifyTimeNum) {
                                        continue;
                                    }
                                    afterPayload = payloadBuffer;
                                    notifyTimeNum = notifyTimeNumBuffer;
                                }
                            }

                            push.startCallScreen(true, afterPayload, true);

                            // mode 1 means the intent's own payload was the newest; 2 means a
                            // later one was used.
                            if (afterPayload.equals(payload)) {
                                // より新しいNotifyID=1の通知が無いとき、
                                push.mode = 1;
                            } else {
                                // より新しいNotifyID=1の通知があるとき、
                                push.mode = 2;
                            }

                            // Cancels the notification of the intent's payload, not of the one
                            // opened.
                            int targetTime = Integer.parseInt((String) payload.get("NOTFYTIME"));
                            push.cancelNotification(targetTime);


                            stopSelf();
                            // Returns early so the menu activity is not started for this path.
                            return super.onStartCommand(intent, flags, startId);
                        }
                        menuIntent.putExtra("CheckNotification", true);
                        actionCancel = false;
                    } else {
                        actionCancel = true;
                    }
                    push.appContext.startActivity(menuIntent);

                } else {
                    actionCancel = true;
                }
            }

            if (actionCancel) {
                // 通知を閉じる。
                push.cancelNotification(
                        Integer.parseInt((String) payload.get("NOTFYTIME")));
            }

            if (!isFirstNotify) {
                // ペイロードに対して着信画面を開く.
                push.startCallScreen(true, payload, true);
            }


        }

        stopSelf();

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is used only through start commands.
        return null;
    }
}
