/*
 * Builds the opening-hours block as one multi-line text. Each opening period gives a line with its
 * date interval, then one line per schedule with the day and its first time slot. The stub is
 * inflated only after the whole text is built, and only when the article has opening periods.
 */
package fr.zenberel.modules.article.ui.blocks;

import android.content.Context;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import fr.zenberel.modules.article.R;
import fr.zenberel.modules.common.model.item.Article;
import fr.zenberel.modules.common.model.item.article.Days;
import fr.zenberel.modules.common.model.item.article.OpenHour;
import fr.zenberel.modules.common.model.item.article.Schedule;
import fr.zenberel.modules.common.utils.CollectionUtils;
import fr.zenberel.modules.common.utils.DateUtils;

import org.joda.time.DateTime;
import org.joda.time.LocalTime;

/**
 * Opening block: each opening period of the article, then its days and time slots.
 */
public class ScheduleDelegate extends BlockDelegate {

    public ScheduleDelegate(Article article, ViewStub viewStub) {
        super(article, viewStub);
    }

    @Override
    public void init(Context context) {
        ViewStub stub = viewStub.get();
        if (CollectionUtils.isEmpty(article.getOpenHours()) || stub == null) {
            return;
        }
        StringBuilder text = new StringBuilder();
        for (OpenHour openHour : article.getOpenHours()) {
            // Line breaks go only between periods, so the text neither starts nor ends with an
            // empty line.
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(DateUtils.formatInterval(context, openHour.getStartDate(), openHour.getEndDate()));
            if (openHour.getSchedules() != null) {
                for (Schedule schedule : openHour.getSchedules()) {
                    // A schedule with no day, or marked Days.ALL, reads as every day. Any other
                    // day is named through a date moved to that day of the week, so its value must
                    // be a Joda day of week from 1 to 7.
                    String day = schedule.getDay() == null || schedule.getDay() == Days.ALL
                            ? context.getString(R.string.lp_article_schedule_every_day)
                            : DateUtils.formatDayOfTheWeek(new DateTime().withDayOfWeek(schedule.getDay().day));
                    // Start and end times are milliseconds since midnight: 34200000 gives "09:30".
                    text.append('\n').append(context.getString(R.string.lp_article_schedule_slot, day,
                            LocalTime.fromMillisOfDay(schedule.getStartTime1()).toString("HH:mm"),
                            LocalTime.fromMillisOfDay(schedule.getEndTime1()).toString("HH:mm")));
                }
            }
        }
        View inflated = stub.inflate();
        applySectionStyle(inflated.findViewById(R.id.header), R.string.lp_article_section_schedule);
        ((TextView) inflated.findViewById(R.id.text)).setText(text);
    }
}
