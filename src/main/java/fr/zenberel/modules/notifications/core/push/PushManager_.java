/*
 * Gives the app one shared PushManager. The first getInstance_ call builds it on the application
 * context, and init_ passes that context to the parent's context field. Every later call returns
 * that object.
 */
package fr.zenberel.modules.notifications.core.push;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Singleton holder for the push manager; the first call fixes the single instance.
 */
public final class PushManager_ extends PushManager {
    private Context context_;

    private PushManager_(Context context) {
        context_ = context;
    }

    public static PushManager_ getInstance_(Context context) {
        if (instance_ == null) {
            // Clears the global notifier while the bean is built, then puts the previous one back.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context keeps an Activity out of the singleton.
            instance_ = new PushManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * rootFragment plays no part.
     */
    public static PushManager_ getInstance_(Context context, Object rootFragment) {
        return getInstance_(context);
    }

    private static PushManager_ instance_;

    private void init_() {
        this.context = context_;
    }
}
