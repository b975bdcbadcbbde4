// Stands in for Firebase Cloud Messaging's service (com.google.firebase:firebase-messaging),
// whose dependencies no registry here serves: no push message or token ever arrives here, so it
// is a plain service that its subclass can override.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
