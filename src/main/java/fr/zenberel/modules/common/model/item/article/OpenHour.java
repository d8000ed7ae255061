/*
 * Describes one opening period and finds when it first opens inside a display interval. overlaps
 * checks the date bounds and counts the whole endDate day. computeFirstOccurrence clips the period
 * to the interval and returns its start when there are no schedules. Otherwise it walks day by day
 * and returns the earliest matching schedule slot that overlaps the clipped range.
 */
package fr.zenberel.modules.common.model.item.article;

import java.io.Serializable;
import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.Interval;

/**
 * Opening period of an article: from startDate to the end of the endDate day (a missing bound is
 * open), restricted to the days of its schedules when there are any.
 */
public class OpenHour implements Serializable {
    private DateTime startDate;
    private DateTime endDate;
    private ArrayList<Schedule> schedules;

    public OpenHour() {
    }

    public OpenHour(DateTime startDate, DateTime endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public DateTime getStartDate() {
        return startDate;
    }

    public DateTime getEndDate() {
        return endDate;
    }

    public ArrayList<Schedule> getSchedules() {
        return schedules;
    }

    public boolean overlaps(Interval interval) {
        // A null bound is open. The end bound is the midnight after endDate, so an endDate on 10
        // March still covers that whole day.
        return (startDate == null || !startDate.isAfter(interval.getEnd()))
                && (endDate == null || endOfLastDay().isAfter(interval.getStart()));
    }

    /**
     * First opening start inside display (a slot already begun but not ended counts), null if none.
     */
    public DateTime computeFirstOccurrence(Interval display) {
        if (!overlaps(display)) {
            return null;
        }
        DateTime from = startDate == null || startDate.isBefore(display.getStart()) ? display.getStart() : startDate;
        DateTime to = endDate == null || endOfLastDay().isAfter(display.getEnd()) ? display.getEnd() : endOfLastDay();
        if (schedules == null || schedules.isEmpty()) {
            return from;
        }
        for (DateTime day = from.withTimeAtStartOfDay(); day.isBefore(to); day = day.plusDays(1)) {
            DateTime best = null;
            for (Schedule schedule : schedules) {
                // Schedules with no day, or with a weekday other than this one, are skipped; ALL
                // matches every day.
                if (schedule.getDay() == null || (schedule.getDay() != Days.ALL && schedule.getDay().day != day.getDayOfWeek())) {
                    continue;
                }
                DateTime start = day.withMillisOfDay(schedule.getStartTime1());
                // An endTime1 of 0 means unset, so the slot runs to the next midnight; startTime1
                // of 32 400 000 ms with endTime1 0 covers 09:00 to 24:00.
                DateTime end = schedule.getEndTime1() > 0 ? day.withMillisOfDay(schedule.getEndTime1()) : day.plusDays(1);
                // A slot already under way counts, since only its end has to be after from; the
                // earliest start on the first day with a match wins, even when it is before from.
                if (end.isAfter(from) && start.isBefore(to) && (best == null || start.isBefore(best))) {
                    best = start;
                }
            }
            if (best != null) {
                return best;
            }
        }
        return null;
    }

    private DateTime endOfLastDay() {
        return endDate.withTimeAtStartOfDay().plusDays(1);
    }
}
