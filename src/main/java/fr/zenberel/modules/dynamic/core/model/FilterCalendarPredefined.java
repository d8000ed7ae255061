/*
 * Calendar filter whose selectable entries are predefined date periods. Each Period turns "now"
 * into a Joda Interval starting at local midnight. getPredicate wraps that interval in Item's
 * in-interval predicate, and getInterval returns the interval itself. Each range ends one
 * millisecond before the next period would begin. The two methods compute weeks differently:
 * getInterval starts weeks on Saturday for mountain customers, while getPredicate always starts
 * them on Monday.
 */
package fr.zenberel.modules.dynamic.core.model;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;

import fr.zenberel.modules.common.config.ClientConfig;
import fr.zenberel.modules.dynamic.R;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.Interval;

public class FilterCalendarPredefined extends Filter {

    private List<Period> period;

    /**
     * Predefined date ranges offered by the calendar filter; label holds a string resource id,
     * not text.
     */
    public enum Period {

        ALL(R.string.lp_common_all),
        TODAY(R.string.lp_dynamic_filter_today),
        WEEK_THIS(R.string.lp_dynamic_filter_this_week),
        WEEK_END_THIS(R.string.lp_dynamic_filter_this_week_end),
        WEEK_NEXT(R.string.lp_dynamic_filter_next_week),
        WEEK_AFTER_NEXT(R.string.lp_dynamic_filter_in_2_weeks),
        MONTH(R.string.lp_dynamic_filter_this_month);

        public final int label;

        Period(int label) {
            this.label = label;
        }

        public Predicate<Item> getPredicate() {
            if (this == ALL)
                return new Predicate<Item>() {
                    @Override
                    public boolean apply(Item input) {
                        return true;
                    }
                };

            // Midnight today in the default time zone, the anchor for every period.
            DateTime today = new DateTime().withMillisOfDay(0);

            Interval interval = null;

            switch (this) {
                case TODAY:
                    // Ends at 23:59:59.999 today.
                    interval = new Interval(today, today.plusDays(1).minusMillis(1));
                    break;
                case WEEK_THIS:
                case WEEK_NEXT:
                case WEEK_AFTER_NEXT:

                    // Joda weeks run Monday to Sunday, so on a Sunday this lands on the Monday six
                    // days earlier.
                    DateTime first = today.withDayOfWeek(DateTimeConstants.MONDAY);

                    if (this == WEEK_NEXT)
                        first = first.plusDays(7);
                    else if (this == WEEK_AFTER_NEXT)
                        first = first.plusDays(14);

                    interval = new Interval(first, first.plusDays(7).minusMillis(1));
                    break;
                case WEEK_END_THIS:
                    // From a Sunday this gives the day before, so the interval still covers the
                    // current weekend.
                    first = today.withDayOfWeek(DateTimeConstants.SATURDAY);
                    interval = new Interval(first, first.plusDays(2).minusMillis(1));
                    break;
                case MONTH:
                    first = today.withDayOfMonth(1);
                    // From a mid-January day this yields January 1 00:00 through January 31
                    // 23:59:59.999, and plusMonths handles month lengths.
                    interval = new Interval(first, first.plusMonths(1).minusMillis(1));
                    break;
                case ALL:
                    return Predicates.alwaysTrue();
            }
            return Item.getPredicateInInterval(interval);
        }

        public Interval getInterval() {
            // ALL has no bounds, so callers must treat null as unrestricted.
            if (this == ALL)
                return null;

            DateTime today = new DateTime().withMillisOfDay(0);

            switch (this) {
                case TODAY:
                    return new Interval(today, today.plusDays(1).minusMillis(1));
                case WEEK_THIS:
                case WEEK_NEXT:
                case WEEK_AFTER_NEXT:

                    // mountain customers start their week on Saturday
                    DateTime first = (ClientConfig.getInstance().isCustomerTypeMountain()) ? today.minusDays((today.getDayOfWeek() + 1) % 7) : today.withDayOfWeek(DateTimeConstants.MONDAY);

                    if (this == WEEK_NEXT)
                        first = first.plusDays(7);
                    else if (this == WEEK_AFTER_NEXT)
                        first = first.plusDays(14);

                    // Seven days from the week start, so WEEK_NEXT and WEEK_AFTER_NEXT are shifted
                    // copies of the current week.
                    return new Interval(first, first.plusDays(7).minusMillis(1));
                case WEEK_END_THIS:
                    DateTime start = today.withDayOfWeek(DateTimeConstants.SATURDAY);
                    return new Interval(start, start.plusDays(2).minusMillis(1));
                case MONTH:
                    start = today.withDayOfMonth(1);
                    return new Interval(start, start.plusMonths(1).minusMillis(1));
            }
            return null;
        }

    }

    public List<Period> getPeriod() {
        return period;
    }
}
