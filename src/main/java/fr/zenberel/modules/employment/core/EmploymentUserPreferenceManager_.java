/*
 * Supplies the single shared preference manager: getInstance_ builds it on the first call from the
 * application context and then returns the same object on every later call.
 */
package fr.zenberel.modules.employment.core;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EmploymentUserPreferenceManager_ extends EmploymentUserPreferenceManager {
    private Context context_;

    private EmploymentUserPreferenceManager_(Context context) {
        context_ = context;
    }

    public static EmploymentUserPreferenceManager_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current view-change notifier is set aside while the instance is built and
            // initialised, then put back, so the setup runs with no notifier in place.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new EmploymentUserPreferenceManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private static EmploymentUserPreferenceManager_ instance_;

    private Object rootFragment_;

    private void init_() {
    }

    private EmploymentUserPreferenceManager_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }
}
