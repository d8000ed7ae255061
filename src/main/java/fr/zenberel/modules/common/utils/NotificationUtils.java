/*
 * Creates the default notification channel, checks the app-wide notification switch and opens the
 * system screen where the user can change it. Notifications posted on Android 8 and later need a
 * channel whose id matches DEFAULT_CHANNEL_ID.
 */
package fr.zenberel.modules.common.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

import fr.zenberel.modules.common.R;

/**
 * The app's notification channel and the system's notification switch.
 */
public class NotificationUtils {

    public static final String DEFAULT_CHANNEL_ID = "zenberel_default";

    /**
     * Creates the channel the app's notifications are posted on (Android 8 and later).
     */
    public static void createBaseNotificationChannels(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from Android 8, so earlier versions skip this step.
            NotificationChannel channel = new NotificationChannel(DEFAULT_CHANNEL_ID,
                    context.getString(R.string.lp_common_notification_channel_default), NotificationManager.IMPORTANCE_DEFAULT);
            context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }

    public static boolean areOsNotificationsEnabled(Context context) {
        // Reads only the app-level switch, not the state of individual channels.
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Opens the system screen of the app's notification settings.
     */
    public static void openOsNotificationSettings(Context context) {
        Intent intent;
        // From Android 8 the per-app notification screen opens directly; earlier versions get the
        // app details page, addressed by a package URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    .setData(android.net.Uri.fromParts("package", context.getPackageName(), null));
        }
        // NEW_TASK lets a non-activity context, such as the application, start the screen.
        IntentUtils.safelyStartActivity(context, intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
