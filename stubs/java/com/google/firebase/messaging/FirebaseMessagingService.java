// Stand-in for Firebase Messaging's com.google.firebase.messaging.FirebaseMessagingService (firebase-messaging),
// which needs Google Play services: a plain Service; the push system calls onNewToken and onMessageReceived.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }
}
