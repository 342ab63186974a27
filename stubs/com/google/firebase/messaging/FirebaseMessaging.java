// Stand-in for Firebase Cloud Messaging upstream sending (not served by any registry here): no push
// server is rebuilt; the upstream messages given to send are kept in order.
package com.google.firebase.messaging;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();

    private final List<RemoteMessage> sent = Collections.synchronizedList(new ArrayList<RemoteMessage>());

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public void send(RemoteMessage message) {
        sent.add(message);
    }

    public List<RemoteMessage> getSentMessages() {
        return sent;
    }
}
