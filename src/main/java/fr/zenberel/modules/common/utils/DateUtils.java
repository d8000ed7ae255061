package fr.zenberel.modules.common.utils;

import android.content.Context;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.format.DateTimeFormat;

import java.util.Locale;

/**
 * Date texts in the device language.
 */
public class DateUtils {

    /**
     * "" when both dates are null; one date when end is missing or on the same day; otherwise the
     * localized range between the two days.
     */
    public static String formatInterval(Context context, DateTime start, DateTime end) {
        if (start == null && end == null) {
            return "";
        }
        // Only the calendar day of each date is compared; times are ignored.
        if (start == null || end == null || start.toLocalDate().equals(end.toLocalDate())) {
            return formatLongDate(start != null ? start : end);
        }
        // Only dates are shown in the range, not times.
        return android.text.format.DateUtils.formatDateRange(context, start.getMillis(), end.getMillis(),
                android.text.format.DateUtils.FORMAT_SHOW_DATE);
    }

    public static String formatDayOfTheWeek(DateTime date) {
        return DateTimeFormat.forPattern("EEEE").withLocale(Locale.getDefault()).print(date);
    }

    public static String formatShortDate(DateTime date) {
        return DateTimeFormat.shortDate().withLocale(Locale.getDefault()).print(date);
    }

    /**
     * null for a null date.
     */
    public static String formatLongDate(DateTime date) {
        if (date == null) {
            return null;
        }
        return DateTimeFormat.longDate().withLocale(Locale.getDefault()).print(date);
    }

    public static String formatFullDate(DateTime date) {
        return DateTimeFormat.fullDate().withLocale(Locale.getDefault()).print(date);
    }

    public static String formatShortTime(DateTime date) {
        return DateTimeFormat.shortTime().withLocale(Locale.getDefault()).print(date);
    }

    /**
     * "m:ss", or "h:mm:ss" from one hour.
     */
    public static String formatDuration(Duration duration) {
        long seconds = duration.getStandardSeconds();
        // 3725 s gives "1:02:05"; 125 s gives "2:05". Seconds below a whole second are dropped.
        if (seconds >= 3600) {
            // Locale.US keeps ASCII digits whatever the device language.
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Localized relative time from now ("2 days ago").
     */
    public static String formatTimeAgo(Context context, DateTime date) {
        // Spans are counted at least in whole minutes.
        return android.text.format.DateUtils.getRelativeTimeSpanString(date.getMillis(), System.currentTimeMillis(),
                android.text.format.DateUtils.MINUTE_IN_MILLIS).toString();
    }
}
