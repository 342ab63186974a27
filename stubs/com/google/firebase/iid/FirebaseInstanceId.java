// Stand-in for Firebase Instance ID (not served by any registry here): no Firebase server issues
// tokens; one random token is made for this install (this process) and handed out on every call.
package com.google.firebase.iid;

import java.util.UUID;

public final class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    private final String token = UUID.randomUUID().toString().replace("-", "");

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public String getToken() {
        return token;
    }
}
