// Stand-in for Firebase Cloud Messaging (a push service, not served): a push message. Names as the
// app calls them: a() the sender, b() the data map, c() the notification part or null.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final String from;
    private final Map<String, String> data;
    private final Object notification;

    public RemoteMessage(String from, Map<String, String> data, Object notification) {
        this.from = from;
        this.data = data == null ? Collections.<String, String>emptyMap()
                : Collections.unmodifiableMap(new HashMap<String, String>(data));
        this.notification = notification;
    }

    public String a() {
        return from;
    }

    public Map<String, String> b() {
        return data;
    }

    public Object c() {
        return notification;
    }
}
