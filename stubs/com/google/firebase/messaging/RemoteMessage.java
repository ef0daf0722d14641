// Stand-in for a Firebase Cloud Messaging message: a data map and an optional notification.
// The notification is read under the short name the app calls: T().
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;
    private final Notification notification;

    public RemoteMessage(Map<String, String> data) {
        this(data, null);
    }

    public RemoteMessage(Map<String, String> data, Notification notification) {
        this.data = data == null ? Collections.emptyMap() : Collections.unmodifiableMap(new HashMap<>(data));
        this.notification = notification;
    }

    /** The data map. */
    public Map<String, String> getData() {
        return data;
    }

    /** The notification, or null when there is none. */
    public Notification T() {
        return notification;
    }

    /** A message's notification part: a() is the body, b() the title. */
    public static class Notification {

        private final String title;
        private final String body;

        public Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        /** The body. */
        public String a() {
            return body;
        }

        /** The title. */
        public String b() {
            return title;
        }
    }
}
