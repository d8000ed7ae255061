/*
 * Serializable holder for one item of a generic category, read through getters only. Its Params
 * block carries an optional GeoJSON string and a colour string that getGeoJsonColor converts
 * through ColorUtils.
 */
package fr.zenberel.modules.common.model;

import fr.zenberel.modules.common.utils.ColorUtils;

import java.io.Serializable;

/**
 * Item of a generic category (generic/{sourceId}/category/{categoryId}/data).
 */
public class DynamicItem implements Serializable {
    private String id;
    private String name;
    private String description;
    private String imageURL;
    private double latitude;
    private double longitude;
    /**
     * Nothing gives this a default, so it can be null; check it before calling methods on the
     * result of getParams().
     */
    private Params params;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getImageURL() {
        return imageURL;
    }

    /**
     * (0, 0) stands for no position.
     */
    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public Params getParams() {
        return params;
    }

    public static class Params implements Serializable {
        private String geoJson;
        private String geoJsonColor;

        public String getGeoJson() {
            return geoJson;
        }

        /**
         * geoJsonColor ("#RRGGBB") as a colour int, 0 when missing.
         */
        public int getGeoJsonColor() {
            // The string is converted again on every call; nothing is cached.
            return ColorUtils.parseColor(geoJsonColor);
        }
    }
}
