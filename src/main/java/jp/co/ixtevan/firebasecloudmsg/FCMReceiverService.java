/*
 * Handles incoming push messages and token refreshes. A message with a notification payload
 * becomes a local system notification. Tapping it opens the data's pushURL or brings up
 * SplashActivity. A message without that payload is parsed from its "message" data field as JSON,
 * and its HEADER object is handed to PushController. A new token only triggers PushTokenUploader.
 */
package jp.co.ixtevan.firebasecloudmsg;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.push.PushController;
import app.push.PushTokenUploader;
import app.settings.CloudReporter;

import java.util.Map;

import jp.co.ixtevan.josmartphone.MyApplication;
import jp.co.ixtevan.josmartphone.R;
import jp.co.ixtevan.josmartphone.SplashActivity;

import org.json.JSONObject;

public class FCMReceiverService extends FirebaseMessagingService {

    /* FCM Pushメッセージを受信時の処理
     * Parameters:
     *   RemoteMessage message: 受信したメッセージ
     * Returns:
     *   none
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        RemoteMessage.Notification notification = message.getNotification();
        if (notification != null) {
            //通知メッセージの場合
            Map<String, String> data = message.getData();
            Notification.Builder builder;
            // From API 26 a notification must name a channel, whose id comes from a string
            // resource; older versions use the builder without a channel.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder = new Notification.Builder(this,getString(R.string.notice_incoming_channel_id));//oreo
            } else {
                builder = new Notification.Builder(this);//<26
            }
            builder.setContentTitle(notification.getTitle());//タイトル
            builder.setContentText(notification.getBody());//メッセージ本文
            builder.setSmallIcon(R.drawable.icon_notify);//アイコン
            Resources resources = MyApplication.instance.getResources();
            Bitmap btm = BitmapFactory.decodeResource(resources, R.drawable.icon_notify_large);
            // The large icon is scaled to a fixed 156 by 156 pixels, with filtering turned off.
            Bitmap resized = Bitmap.createScaledBitmap(btm, 156, 156, false);
            builder.setLargeIcon(resized);
            int iconColor = ContextCompat.getColor(getApplicationContext(), R.color.colorAccent);
            builder.setColor(iconColor);
            builder.setAutoCancel(true);
            builder.setShowWhen(true);
            // With a pushURL in the data, a tap sends an ACTION_VIEW for that URI to whatever app
            // handles it. Otherwise a tap opens SplashActivity with SINGLE_TOP, which reuses an
            // instance already at the top of the stack.
            if (data.containsKey("pushURL")) {
                Uri uri = Uri.parse(data.get("pushURL"));
                Intent pushIntent = new Intent(Intent.ACTION_VIEW, uri);
                PendingIntent pi = PendingIntent.getActivity(this, 0, pushIntent, PendingIntent.FLAG_IMMUTABLE);
                builder.setContentIntent(pi);
            } else {
                Intent intent = new Intent(this, SplashActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                PendingIntent contentIntent
                        = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
                builder.setContentIntent(contentIntent);
            }

            // 通知を表示
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
            Notification androidNotification = builder.build();
            // A null tag and a fixed id of 0 mean each new notification replaces the one posted
            // before, so only the latest is visible.
            notificationManager.notify(null, 0, androidNotification);
        } else {
        //通知メッセージ以外の場合
            JSONObject jsonObject = null;
            try {
                // Any exception while parsing is reported. If HEADER is missing, optJSONObject
                // returns null, the MID lookup throws, and nothing is forwarded. If HEADER exists
                // but has no MID, the error is still reported, yet the header was already assigned
                // and is forwarded.
                String messageData = message.getData().get("message");
                JSONObject messageObject = new JSONObject(messageData);
                jsonObject = messageObject.optJSONObject("HEADER");
                String MID = jsonObject.getString("MID");
            } catch (Exception e) {
                CloudReporter.reportException(e);
            }
            if (jsonObject != null) {
                PushController.getInstance().onPushReceived(jsonObject);
            }

        }
    }

    /* デバイストークンが変更された時の処理
     * Parameters:
     *   String s: 新しいトークン
     * Returns:
     *   none
     */
    @Override
    public void onNewToken(String s) {
        // The new token value is not used here; the uploader receives only this context and false.
        PushTokenUploader.uploadToken(this, false);
    }
}
