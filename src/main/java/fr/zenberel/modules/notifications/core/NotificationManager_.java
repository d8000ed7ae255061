/*
 * Gives the app one shared NotificationManager. getInstance_ creates a NotificationManager_ on the
 * first call and runs init_ to copy the stored context into the parent's context field. Every
 * later call returns that same object.
 */
package fr.zenberel.modules.notifications.core;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Singleton holder for the notification manager; the first call fixes the single instance.
 */
public final class NotificationManager_ extends NotificationManager {
    private Context context_;

    private NotificationManager_(Context context) {
        context_ = context;
    }

    public static NotificationManager_ getInstance_(Context context) {
        if (instance_ == null) {
            // The global view-change notifier is cleared while the bean is built, so building it
            // does not attach to a notifier that a fragment being created has installed. The
            // previous notifier is restored afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context lets this long-lived singleton avoid holding on to the
            // calling Activity.
            instance_ = new NotificationManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * rootFragment is ignored, so fragments get the same instance.
     */
    public static NotificationManager_ getInstance_(Context context, Object rootFragment) {
        return getInstance_(context);
    }

    private static NotificationManager_ instance_;

    private void init_() {
        this.context = context_;
    }
}
