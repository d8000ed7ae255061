/*
 * Null-safe size checks, plus two orderings for sorting lists in place: by standardized name, and
 * by straight-line distance from a location. The sort helpers call Collections.sort, which changes
 * and returns the same list, so the list must be modifiable.
 */
package fr.zenberel.modules.common.utils;

import android.location.Location;

import com.google.common.collect.Ordering;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class CollectionUtils {

    /**
     * Elements sorted by their name.
     */
    public interface AlphaSortable {
        String getName();
    }

    /**
     * Elements that have a position (0,0 meaning none).
     */
    public interface Localizable {
        double getLatitude();

        double getLongitude();
    }

    public static boolean isEmpty(Collection<?> collection) {
        // Null counts as empty, so hasItems is false for null as well.
        return collection == null || collection.isEmpty();
    }

    public static boolean hasItems(Collection<?> collection) {
        return !isEmpty(collection);
    }

    public static boolean hasOneItem(Collection<?> collection) {
        return collection != null && collection.size() == 1;
    }

    /**
     * Case- and accent-insensitive order on names; null names last.
     */
    public static Ordering<AlphaSortable> getOrderingByAlpha() {
        return new Ordering<AlphaSortable>() {
            @Override
            public int compare(AlphaSortable left, AlphaSortable right) {
                // Both names pass through StringUtils.standardize before comparing, and null
                // results sort after every non-null one.
                return Ordering.natural().nullsLast().compare(StringUtils.standardize(left.getName()), StringUtils.standardize(right.getName()));
            }
        };
    }

    /**
     * Nearest first from the given location; every element compares equal when location is null.
     */
    public static <T extends Localizable> Ordering<T> getDistanceComparator(final Location location) {
        return new Ordering<T>() {
            @Override
            public int compare(T left, T right) {
                // With no location every pair compares equal, and since Collections.sort is stable
                // the list keeps its original order.
                if (location == null) {
                    return 0;
                }
                // Compares metres: elements 500 m and 1200 m away give a negative result, which
                // puts the nearer one first.
                return Float.compare(distanceTo(location, left), distanceTo(location, right));
            }
        };
    }

    public static <T extends AlphaSortable> List<T> sortByAlpha(List<T> list) {
        Collections.sort(list, getOrderingByAlpha());
        return list;
    }

    public static <T extends Localizable> List<T> sortByNearestElements(Location location, List<T> list) {
        Collections.sort(list, CollectionUtils.<T>getDistanceComparator(location));
        return list;
    }

    private static float distanceTo(Location location, Localizable element) {
        // Uses the element's coordinates as given, so an element at 0,0 is measured to that point.
        return LocationUtils.distance(location.getLatitude(), location.getLongitude(), element.getLatitude(), element.getLongitude());
    }
}
