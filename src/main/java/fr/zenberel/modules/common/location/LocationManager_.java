/*
 * Builds the single LocationManager instance on first use, bound to the application context so
 * that it does not hold an activity. init_ copies that context into the field the base class
 * reads.
 */
package fr.zenberel.modules.common.location;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Singleton holder for the location manager; the first call fixes the single instance.
 */
public final class LocationManager_ extends LocationManager {
    private Context context_;

    private LocationManager_(Context context) {
        context_ = context;
    }

    public static LocationManager_ getInstance_(Context context) {
        if (instance_ == null) {
            // The view-change notifier is cleared while the bean is built and restored afterwards,
            // so building it registers nothing with a notifier in use.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new LocationManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private static LocationManager_ instance_;

    private void init_() {
        this.context = context_;
    }
}
