package fr.zenberel.modules.weather.core.model;

import java.io.Serializable;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Serializable model of one forecast day, covering temperatures, sunrise and sunset, UV index, air
 * quality both as a raw int and as an AirQuality level, and the day's periods. The fields have no
 * setters in this class. getPeriod searches the periods for a given type.
 */
public class Day implements Serializable {

    private DateTime dateTime;
    private float maxTemperature;
    private float minTemperature;
    private DateTime sunrise;
    private DateTime sunset;
    private int uvIndex;
    private int airQuality;
    private AirQuality airQualityIndicator;
    private List<Period> periods;

    public DateTime getDateTime() {
        return dateTime;
    }

    public float getMaxTemperature() {
        return maxTemperature;
    }

    public float getMinTemperature() {
        return minTemperature;
    }

    public DateTime getSunrise() {
        return sunrise;
    }

    public DateTime getSunset() {
        return sunset;
    }

    public int getUvIndex() {
        return uvIndex;
    }

    public int getAirQuality() {
        return airQuality;
    }

    public AirQuality getAirQualityIndicator() {
        return airQualityIndicator;
    }

    public List<Period> getPeriods() {
        return periods;
    }

    /**
     * The first period of the requested type wins if there are several; the result is null when
     * the list is null or no period has that type.
     */
    public Period getPeriod(PeriodType periodType) {
        if (null != periods) {
            for (Period period : periods) {
                if (period.getType() == periodType)
                    return period;
            }
        }
        return null;
    }
}
