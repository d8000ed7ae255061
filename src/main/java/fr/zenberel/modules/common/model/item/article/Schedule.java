package fr.zenberel.modules.common.model.item.article;

import java.io.Serializable;

/**
 * Opening time slot of one day; times are milliseconds of the day, 0 when unset.
 */
public class Schedule implements Serializable {
    private Days day;
    /**
     * For example, 9:30 is 9.5 × 3,600,000 = 34,200,000 ms.
     */
    private int startTime1;
    private int endTime1;

    public Days getDay() {
        return day;
    }

    public int getStartTime1() {
        return startTime1;
    }

    public int getEndTime1() {
        return endTime1;
    }
}
