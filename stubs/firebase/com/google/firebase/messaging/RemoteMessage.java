// Stand-in for com.google.firebase.messaging.RemoteMessage: one push message as handed to
// FirebaseMessagingService.onMessageReceived, read from the extras of the MESSAGING_EVENT intent
// that delivers it. String extras are the data payload, except the reserved "google.*", "gcm.*",
// "from", "message_type" and "collapse_key" entries; "gcm.notification.title" and
// "gcm.notification.body" make up the notification part.
package com.google.firebase.messaging;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    static final String NOTIFICATION_TITLE = "gcm.notification.title";
    static final String NOTIFICATION_BODY = "gcm.notification.body";

    /** The notification part of a message: what the system would show when the app is closed. */
    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        @Nullable
        public String getTitle() {
            return title;
        }

        @Nullable
        public String getBody() {
            return body;
        }
    }

    private final Map<String, String> data;
    private final Notification notification;

    public RemoteMessage(Bundle bundle) {
        Map<String, String> d = new HashMap<>();
        String title = null, body = null;
        boolean hasNotification = false;
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (key.equals(NOTIFICATION_TITLE)) {
                    title = value == null ? null : value.toString();
                    // A title or body alone makes a notification here; the Firebase SDK also needs
                    // the gcm.n.e flag set to 1.
                    hasNotification = true;
                } else if (key.equals(NOTIFICATION_BODY)) {
                    body = value == null ? null : value.toString();
                    hasNotification = true;
                } else if (value instanceof String && !isReserved(key)) {
                    d.put(key, (String) value);
                }
            }
        }
        data = Collections.unmodifiableMap(d);
        notification = hasNotification ? new Notification(title, body) : null;
    }

    private static boolean isReserved(String key) {
        return key.startsWith("google.") || key.startsWith("gcm.") || key.equals("from")
                || key.equals("message_type") || key.equals("collapse_key");
    }

    /** The data payload; empty for a notification-only message. */
    @NonNull
    public Map<String, String> getData() {
        return data;
    }

    /** The notification part, or null for a data-only message. */
    @Nullable
    public Notification getNotification() {
        return notification;
    }
}
