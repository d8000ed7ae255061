package fr.zenberel.modules.notifications.core.push;

import android.app.PendingIntent;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import fr.zenberel.modules.common.model.item.PushNotification;
import fr.zenberel.modules.common.utils.NotificationUtils;
import fr.zenberel.modules.notifications.R;
import fr.zenberel.modules.notifications.core.NotificationManager_;

import java.util.Map;

/**
 * Receives the pushes: a new push id is registered; a message makes the store reload, which tells
 * the badge and the home banner (SourceUpdateEvent), and is shown as a system notification (data
 * "id", "title", "message") whose tap starts the app with the message as its baseItem.
 */
public class PushMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        PushManager_.getInstance_(this).setRegistrationId(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // No callback is passed; the badge and banner learn of the reload from the store's event.
        NotificationManager_.getInstance_(this).updateDataAsync(null);
        Map<String, String> data = message.getData();
        // A push whose "id" is missing or not an integer throws NumberFormatException here. The id
        // is both the notification id and the PendingIntent request code, so a later push with the
        // same id replaces both.
        int id = Integer.parseInt(data.get("id"));
        PushNotification push = new PushNotification();
        push.setId(id);
        // CLEAR_TOP: a task already started from the launcher would otherwise only come to the front, without the item
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName())
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("baseItem", push);
        NotificationManagerCompat.from(this).notify(id, new NotificationCompat.Builder(this, NotificationUtils.DEFAULT_CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(data.get("title"))
                .setContentText(data.get("message"))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(this, id, launch, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .build());
    }
}
