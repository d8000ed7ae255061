package fr.zenberel.modules.weather.core.model;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonProperty;

import fr.zenberel.modules.common.utils.ResourceUtil;

import java.io.Serializable;
import java.util.Locale;

/**
 * Day or night part of a forecast day. The weather code names its picture (lp_weather_icon_NN) and
 * its text (lp_weather_desc_NN).
 */
public class Period implements Serializable {

    private PeriodType type;
    /**
     * No getter reads this field, so this annotation is what lets Jackson fill it from the JSON.
     */
    @JsonProperty
    private int weatherCode;
    private float windSpeed;
    private float windGust;
    private float windDirection;
    private int precipitation;
    private float rainfallLevel;
    private int hoursOfRain;

    public PeriodType getType() {
        return type;
    }

    /** 0 when no picture exists for the code. */
    public int getIcon(Context context) {
        // %02d pads the code to two digits. For example, code 5 looks up lp_weather_icon_05 and
        // code 12 looks up lp_weather_icon_12. Locale.US keeps the digits ASCII in any device
        // language.
        return ResourceUtil.findDrawableWithString(context, String.format(Locale.US, "lp_weather_icon_%02d", weatherCode));
    }

    /** null when no text exists for the code. */
    public String getWeatherDesc(Context context) {
        // getIdentifier returns 0 when no string resource has this name, hence the null below.
        int id = context.getResources().getIdentifier(String.format(Locale.US, "lp_weather_desc_%02d", weatherCode), "string", context.getPackageName());
        return id == 0 ? null : context.getString(id);
    }

    public float getWindSpeed() {
        return windSpeed;
    }

    public float getWindGust() {
        return windGust;
    }

    public float getWindDirection() {
        return windDirection;
    }

    public int getPrecipitation() {
        return precipitation;
    }

    public float getRainfallLevel() {
        return rainfallLevel;
    }

    public int getHoursOfRain() {
        return hoursOfRain;
    }
}
