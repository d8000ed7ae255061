package fr.zenberel.modules.common.model.item.article;

/**
 * Day of a schedule; day is the Joda day of week (1 = Monday ... 7 = Sunday), 0 for ALL.
 */
public enum Days {
    MONDAY(1),
    TUESDAY(2),
    WEDNESDAY(3),
    THURSDAY(4),
    FRIDAY(5),
    SATURDAY(6),
    SUNDAY(7),
    /**
     * ALL matches every day. Its 0 never equals a Joda day of week.
     */
    ALL(0);

    public final int day;

    Days(int day) {
        this.day = day;
    }
}
