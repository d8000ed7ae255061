package fr.zenberel.modules.dynamic.core.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.Serializable;

/**
 * A named area of the map the user can zoom on, bounded by its north, south, east and west.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class Zone implements Serializable {

    /**
     * Fields are filled by Jackson directly, without setters.
     */
    private long id;
    private String name;
    private double north;
    private double south;
    private double east;
    private double west;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public LatLngBounds getBoundingBox() {
        // The bounds are built from the southwest corner, then the northeast. South must not be
        // above north, or LatLngBounds throws.
        return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
    }
}
