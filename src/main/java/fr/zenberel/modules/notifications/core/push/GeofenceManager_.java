/*
 * Gives the app one shared GeofenceManager. The first getInstance_ call builds it on the
 * application context, and init_ copies that context into the parent's context field. Every later
 * call returns the same object.
 */
package fr.zenberel.modules.notifications.core.push;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Singleton holder for the geofence manager; the first call fixes the single instance.
 */
public final class GeofenceManager_ extends GeofenceManager {
    private Context context_;

    private GeofenceManager_(Context context) {
        context_ = context;
    }

    public static GeofenceManager_ getInstance_(Context context) {
        if (instance_ == null) {
            // The global notifier is swapped out during construction, then restored.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context keeps this singleton from holding an Activity.
            instance_ = new GeofenceManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * rootFragment is ignored, so every caller shares the single instance.
     */
    public static GeofenceManager_ getInstance_(Context context, Object rootFragment) {
        return getInstance_(context);
    }

    private static GeofenceManager_ instance_;

    private void init_() {
        this.context = context_;
    }
}
