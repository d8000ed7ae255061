package fr.zenberel.modules.weather.core;

import android.content.Context;

/**
 * Singleton holder for the weather manager; the first call fixes the single instance.
 */
public final class WeatherManager_ extends WeatherManager {

    private WeatherManager_(Context context) {
    }

    public static WeatherManager_ getInstance_(Context context) {
        if (instance_ == null) {
            // The application context is kept rather than the caller's, so no activity outlives
            // its screen here. The context of later calls is ignored.
            instance_ = new WeatherManager_(context.getApplicationContext());
        }
        return instance_;
    }

    /**
     * rootFragment is ignored, so every caller gets the same single instance.
     */
    public static WeatherManager_ getInstance_(Context context, Object rootFragment) {
        return getInstance_(context);
    }

    /**
     * Tests clear this field by reflection under this exact name (RunningApp.resetBeans), so
     * renaming it breaks them.
     */
    private static WeatherManager_ instance_;
}
