// Stand-in for Firebase Cloud Messaging's service base (not served by any registry here): a plain
// Service; no push server delivers messages, onMessageReceived is called by whoever has one.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
