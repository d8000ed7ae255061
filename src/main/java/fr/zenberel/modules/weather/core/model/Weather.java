package fr.zenberel.modules.weather.core.model;

import java.io.Serializable;
import java.util.List;

/**
 * Forecast of a city: one Day per date, today first.
 */
public class Weather implements Serializable {

    private String name;
    /**
     * Java serialization of a Weather also needs each Day in this list to be Serializable.
     */
    private List<Day> forecasts;

    public String getName() {
        return name;
    }

    public List<Day> getForecasts() {
        return forecasts;
    }
}
