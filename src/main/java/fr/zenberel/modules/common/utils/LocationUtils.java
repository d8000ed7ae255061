package fr.zenberel.modules.common.utils;

import android.content.Context;
import android.location.Location;

import java.util.Locale;

/**
 * Distances between positions and their text.
 */
public class LocationUtils {

    /**
     * In metres.
     */
    public static float distance(double latitude1, double longitude1, double latitude2, double longitude2) {
        float[] results = new float[1];
        Location.distanceBetween(latitude1, longitude1, latitude2, longitude2, results);
        return results[0];
    }

    /**
     * "850 m" or "12.3 km"; null for a negative distance (unknown).
     */
    public static String formattedDistanceFromUser(Context context, float distance) {
        if (distance < 0) {
            return null;
        }
        if (distance < 1000) {
            return String.format(Locale.getDefault(), "%d m", Math.round(distance));
        }
        return String.format(Locale.getDefault(), "%.1f km", distance / 1000);
    }
}
