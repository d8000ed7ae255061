package fr.zenberel.modules.dynamic.core;

import android.content.Context;

import fr.zenberel.modules.common.location.LocationManager_;

/**
 * Factory wrapper for DynamicManager: a new instance per call (each widget sets its own source), with its location
 * manager injected.
 */
public final class DynamicManager_ extends DynamicManager {

    private Context context_;

    private DynamicManager_(Context context) {
        context_ = context;
        init_();
    }

    public static DynamicManager_ getInstance_(Context context) {
        // Nothing is cached: every call builds a new manager.
        return new DynamicManager_(context);
    }

    private void init_() {
        locationManager = LocationManager_.getInstance_(context_);
    }

    /**
     * This swaps the context and fetches the location manager again for the new one.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }
}
