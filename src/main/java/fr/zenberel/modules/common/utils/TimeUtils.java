package fr.zenberel.modules.common.utils;

import org.joda.time.DateTime;
import org.joda.time.Interval;

public class TimeUtils {

    /**
     * Builds an interval even when end is before start (the bounds are then swapped).
     */
    public static Interval getSafeInterval(DateTime start, DateTime end) {
        // Joda's Interval rejects an end before its start. Equal bounds give an empty interval.
        if (end.isBefore(start)) {
            return new Interval(end, start);
        }
        return new Interval(start, end);
    }
}
