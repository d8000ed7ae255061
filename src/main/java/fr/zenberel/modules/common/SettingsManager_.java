/*
 * Keeps one SettingsManager for the process. It is created on the first call with the application
 * context, so it outlives any activity, and init_ copies that context into the inherited context
 * field.
 */
package fr.zenberel.modules.common;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Singleton holder for the settings manager; the first call fixes the single instance.
 */
public final class SettingsManager_ extends SettingsManager {
    private Context context_;

    private SettingsManager_(Context context) {
        context_ = context;
    }

    public static SettingsManager_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current view notifier is set aside while the instance is built, and restored
            // afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new SettingsManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private static SettingsManager_ instance_;

    private void init_() {
        this.context = context_;
    }
}
