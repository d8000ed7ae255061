package fr.zenberel.modules.common.utils;

import android.content.Context;
import android.location.Location;

import java.util.Locale;

import fr.zenberel.modules.common.SettingsManager_;

public class LocationUtils {

    /**
     * Distance in metres between two positions.
     */
    public static float distance(double lat1, double lon1, double lat2, double lon2) {
        float[] results = new float[1];
        Location.distanceBetween(lat1, lon1, lat2, lon2, results);
        // results[0] holds the distance in metres.
        return results[0];
    }

    /**
     * "850 m" / "12.3 km", or in miles when the distance unit is imperial; null for a negative distance.
     */
    public static String formattedDistanceFromUser(Context context, float metres) {
        if (metres < 0) {
            return null;
        }
        if (!SettingsManager_.getInstance_(context).isDistanceUnitMetric()) {
            // 1609.344 m per mile, so 3218.688 m gives "2.0 mi".
            return String.format(Locale.getDefault(), "%.1f mi", metres / 1609.344f);
        }
        // 850.4 gives "850 m" and 2500 gives "2.5 km". 999.6 rounds to "1000 m". The default
        // locale may use a comma as the decimal separator.
        return metres < 1000 ? String.format(Locale.getDefault(), "%d m", Math.round(metres))
                : String.format(Locale.getDefault(), "%.1f km", metres / 1000f);
    }
}
