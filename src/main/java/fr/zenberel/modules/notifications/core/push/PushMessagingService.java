package fr.zenberel.modules.notifications.core.push;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import fr.zenberel.modules.notifications.core.NotificationManager_;

/**
 * Receives the pushes: a new push id is registered; a message makes the store reload, which tells
 * the badge and the home banner (SourceUpdateEvent).
 */
public class PushMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        PushManager_.getInstance_(this).setRegistrationId(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        NotificationManager_.getInstance_(this).updateDataAsync(null);
    }
}
