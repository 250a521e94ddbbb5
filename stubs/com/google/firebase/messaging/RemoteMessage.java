// Stand-in for com.google.firebase.messaging.RemoteMessage (Firebase Cloud Messaging; Google Maven only).
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * A message as delivered in extras: "from" is the sender, "gcm.notification.title" and
 * "gcm.notification.body" make up the notification part, and every other key not starting
 * with "gcm." or "google." is a data entry.
 */
public class RemoteMessage {
    private final String from;
    private final Notification notification;
    private final Map<String, String> data = new HashMap<>();

    public RemoteMessage(Bundle bundle) {
        Bundle extras = bundle == null ? new Bundle() : bundle;
        from = extras.getString("from");
        String title = extras.getString("gcm.notification.title");
        String body = extras.getString("gcm.notification.body");
        notification = (title == null && body == null) ? null : new Notification(title, body);
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (!key.equals("from") && !key.startsWith("gcm.") && !key.startsWith("google.") && value instanceof String) {
                data.put(key, (String) value);
            }
        }
    }

    public String getFrom() {
        return from;
    }

    public Notification getNotification() {
        return notification;
    }

    public Map<String, String> getData() {
        return data;
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
