/*
 * Maps each air quality level to a label string, a colour and a status drawable, all as resource
 * ids. The six levels share three sets of display resources: GOOD and LOW show the good ones,
 * MODERATE and HIGH the moderate ones, and UNHEALTHY and HAZARDOUS the bad ones. As a result, the
 * UI can show only three distinct states.
 */
package fr.zenberel.modules.weather.core.model;

import fr.zenberel.modules.weather.R;

public enum AirQuality {

    GOOD(R.string.lp_weather_air_quality_good, R.color.lp_weather_air_quality_status_good, R.drawable.lp_weather_air_quality_status_good),
    LOW(R.string.lp_weather_air_quality_good, R.color.lp_weather_air_quality_status_good, R.drawable.lp_weather_air_quality_status_good),
    MODERATE(R.string.lp_weather_air_quality_moderate, R.color.lp_weather_air_quality_status_moderate, R.drawable.lp_weather_air_quality_status_moderate),
    HIGH(R.string.lp_weather_air_quality_moderate, R.color.lp_weather_air_quality_status_moderate, R.drawable.lp_weather_air_quality_status_moderate),
    UNHEALTHY(R.string.lp_weather_air_quality_bad, R.color.lp_weather_air_quality_status_bad, R.drawable.lp_weather_air_quality_status_bad),
    HAZARDOUS(R.string.lp_weather_air_quality_bad, R.color.lp_weather_air_quality_status_bad, R.drawable.lp_weather_air_quality_status_bad)
    ;

    public final int text;
    public final int color;
    public final int image;

    AirQuality(int text, int color, int image) {
        this.text = text;
        this.color = color;
        this.image = image;
    }
}
