package fr.zenberel.modules.notifications.core.model;

import java.io.Serializable;

/**
 * A geo-push zone: a circle whose entry triggers the zone's push.
 */
public class GeofenceZone implements Serializable {
    private long id;
    private double latitude;
    private double longitude;
    /**
     * Metres, as setCircularRegion expects.
     */
    private float radius;

    public long getId() {
        return id;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }
}
