/*
 * Models a listing with contact details, media, amenity lists and a list of open periods, and
 * derives date information from those periods. overlaps tests an interval against the periods, or
 * against the publish date when there are none. computeLastOpenHours finds the latest end.
 * computeFormattedDate builds the date label, trying computeOneDayEventInterval for a single
 * period and computeFirstOccurrence for the next occurrence. fakeEvent replaces the periods with
 * one built from two dates, which changes what every compute method returns afterwards.
 */
package fr.zenberel.modules.common.model.item;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonProperty;

import fr.zenberel.modules.common.R;
import fr.zenberel.modules.common.model.item.article.ArticlePicture;
import fr.zenberel.modules.common.model.item.article.AssociatedDataCategory;
import fr.zenberel.modules.common.model.item.article.Days;
import fr.zenberel.modules.common.model.item.article.MapLink;
import fr.zenberel.modules.common.model.item.article.OpenHour;
import fr.zenberel.modules.common.model.item.article.Schedule;
import fr.zenberel.modules.common.model.item.article.SlidingContent;
import fr.zenberel.modules.common.utils.CollectionUtils;
import fr.zenberel.modules.common.utils.DateUtils;
import fr.zenberel.modules.common.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Interval;

public class Article extends BaseItem {
    /**
     * Joins the date range and the schedule text; it is appended only when text already precedes
     * it, so a label never starts with the separator.
     */
    private static String DATE_SEPARATOR = " - ";

    private String version;

    private Integer rankingValue;

    /**
     * Filled from the JSON key imageMap rather than from a key named after the field.
     */
    @JsonProperty("imageMap")
    private ArrayList<MapLink> mapLinks;

    /**
     * The open periods every date method reads; only overlaps treats null differently from empty,
     * falling back to the publish date on null.
     */
    private List<OpenHour> openHours;

    private List<ArticlePicture> pictures;

    private List<Video> videos;

    private ArrayList<String> equipments;

    private ArrayList<String> services;

    private ArrayList<String> commodities;

    private ArrayList<String> activities;

    private ArrayList<String> accessibilities;

    private ArrayList<String> payments;

    private String website;

    private String phoneNumber;

    private String mobilePhoneNumber;

    private String mail;

    private String twitter;

    private String facebook;

    private String instagram;

    private String prices;

    private String associatedArticleSectionTitle;

    private ArrayList<AssociatedDataCategory> associatedArticles;

    private List<DynamicData> dynamicDatas;

    private SlidingContent slidingContent;

    private String link;

    public Integer getRankingValue() {
        return rankingValue;
    }

    public ArrayList<String> getEquipments() {
        return equipments;
    }

    public ArrayList<String> getServices() {
        return services;
    }

    public ArrayList<String> getCommodities() {
        return commodities;
    }

    public ArrayList<String> getActivities() {
        return activities;
    }

    public ArrayList<String> getAccessibilities() {
        return accessibilities;
    }

    public ArrayList<String> getPayments() {
        return payments;
    }

    public String getFacebook() {
        return facebook;
    }

    public String getInstagram() {
        return instagram;
    }

    public String getMail() {
        return mail;
    }

    public String getMobilePhoneNumber() {
        return mobilePhoneNumber;
    }

    public String getPrices() {
        return prices;
    }

    public String getTwitter() {
        return twitter;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public List<OpenHour> getOpenHours() {
        return openHours;
    }

    public List<ArticlePicture> getPictures() {
        return pictures;
    }

    public void setPictures(List<ArticlePicture> pictures) {
        this.pictures = pictures;
    }

    public List<Video> getVideos() {
        return videos;
    }

    public SlidingContent getSlidingContent() {
        return slidingContent;
    }

    public String getAssociatedArticleSectionTitle() {
        return associatedArticleSectionTitle;
    }

    public ArrayList<AssociatedDataCategory> getAssociatedArticles() {
        return associatedArticles;
    }

    public ArrayList<MapLink> getMapLinks() { return mapLinks; }

    public List<DynamicData> getDynamicDatas() {
        return dynamicDatas;
    }

    public String getLink() { return link; }

    public String getVersion() {
        return version;
    }

    public void setVideos(List<Video> videos) {
        this.videos = videos;
    }

    /**
     * True as soon as any open period overlaps the interval. The publish date is used only when
     * openHours is null, so an empty list gives false. The publish-date test is inclusive at both
     * ends: a publish date equal to the interval's start or end counts as overlapping.
     */
    public boolean overlaps(Interval otherInterval) {
        if (openHours != null) {
            for (OpenHour openHour : openHours) {
                if (openHour.overlaps(otherInterval)) {
                    return true;
                }
            }
        } else if (getPublishDate() != null) {
            return !(getPublishDate().isBefore(otherInterval.getStart()) || getPublishDate().isAfter(otherInterval.getEnd()));
        }
        return false;
    }

    /**
     * Keeps the period with the latest end date, skipping periods with no end. The time of day may
     * then be replaced by a schedule's start time, and that adjusted value is what later periods
     * are compared against. For example, an end at 23:00 on a Friday with a Friday schedule whose
     * startTime1 is 36000000 ms gives 10:00 that Friday.
     */
    public DateTime computeLastOpenHours() {
        if (openHours == null) {
            return null;
        }
        DateTime lastOpenDate = null;

        for (OpenHour openHour : openHours) {
            if (openHour.getEndDate() != null && (lastOpenDate == null || lastOpenDate.isBefore(openHour.getEndDate()))) {
                lastOpenDate = openHour.getEndDate();
                ArrayList<Schedule> schedules = openHour.getSchedules();
                if (schedules != null) {
                    for (Schedule schedule : schedules) {
                        // A startTime1 of 0 counts as having no start time and is skipped; the
                        // first schedule matching the end date's weekday wins.
                        if (schedule.getStartTime1() > 0 && schedule.getDay() != null) {
                            if (schedule.getDay().day == lastOpenDate.getDayOfWeek()) {
                                lastOpenDate = lastOpenDate.withMillisOfDay(schedule.getStartTime1());
                                break;
                            }
                        }
                    }
                }
            }
        }

        return lastOpenDate;
    }

    /**
     * Returns null when there are no open periods. Otherwise the label is the formatted date
     * range, possibly followed by the separator and either a recurrence phrase or the next
     * occurrence inside the display interval.
     */
    public String computeFormattedDate(Context context, Interval displayInterval) {
        if (CollectionUtils.isEmpty(openHours)) {
            return null;
        }

        // A display interval starting in the past is moved to start now, so the occurrence search
        // begins from the current time.
        if (displayInterval.getStart().isBefore(DateTime.now())) {
            displayInterval = new Interval(DateTime.now(), displayInterval.getEnd());
        }

        OpenHour firstOpenHours = openHours.get(0);
        if (openHours.size() == 1) {

            //If one day event
            Interval oneDayEventInterval = computeOneDayEventInterval(context);
            // A single period whose start and end are the same instant, and whose end is still
            // ahead, is shown as that one day with its first schedule's hours, and nothing is
            // appended.
            if (oneDayEventInterval != null) {
                return DateUtils.formatInterval(context, oneDayEventInterval.getStart(), oneDayEventInterval.getEnd());
            }

            String formattedInterval = DateUtils.formatInterval(context, firstOpenHours.getStartDate(), firstOpenHours.getEndDate());
            ArrayList<Schedule> schedules = firstOpenHours.getSchedules();
            if (schedules != null)
            {
                //Si il n'y a qu'un seul jour d'ouverture ou qu'on est dans le cas de tous les jours ouverts
                if (schedules.size() == 1 || schedules.size() == 7) {
                    Schedule schedule = schedules.get(0);
                    if (schedule != null)
                    {
                        if(formattedInterval.length()>0){
                            formattedInterval+=DATE_SEPARATOR;
                        }
                        // Seven schedules give the every-day text whatever the first schedule's
                        // day is.
                        if (schedules.size() == 7 || schedule.getDay() == Days.ALL) {
                            formattedInterval += context.getString(R.string.lp_common_every_day);
                        } else if (schedule.getDay() != null) {
                            // The weekday number is applied to the current date only to obtain a
                            // date whose weekday name can be formatted.
                            formattedInterval += context.getString(R.string.lp_common_every, DateUtils.formatDayOfTheWeek(new DateTime().withDayOfWeek(schedule.getDay().day)));
                        }
                    }
                } else if (schedules.size() > 0) {
                    DateTime firstOccurrence = computeFirstOccurrence(displayInterval);
                    if (firstOccurrence != null) {
                        if(formattedInterval.length()>0){
                            formattedInterval+=DATE_SEPARATOR;
                        }
                        formattedInterval += context.getString(R.string.lp_common_coming, DateUtils.formatShortDate(firstOccurrence));
                    }
                }
            }
            return formattedInterval;
        } else {
            // With several periods, the range spans the earliest start and the latest end across
            // all of them. For example, periods from day 5 to day 12 and from day 2 to day 9 give
            // day 2 to day 12. A null start or end on the first period stays null, because the
            // comparisons only run on non-null values.
            DateTime startDate = firstOpenHours.getStartDate();
            DateTime endDate = firstOpenHours.getEndDate();
            // On trouve le premier OpenHours pour la date d'ouverture de l'évènement
            for (OpenHour openHour : openHours) {
                if (startDate != null && openHour.getStartDate() != null && startDate.isAfter(openHour.getStartDate())) {
                    startDate = openHour.getStartDate();
                }
                if (endDate != null && openHour.getEndDate() != null && endDate.isBefore(openHour.getEndDate())) {
                    endDate = openHour.getEndDate();
                }
            }
            String formattedInterval = DateUtils.formatInterval(context, startDate, endDate);
            // Unlike the single-period case, the next occurrence is appended here whatever the
            // schedule count is.
            DateTime firstOccurrence = computeFirstOccurrence(displayInterval);
            if (firstOccurrence != null) {
                if(formattedInterval.length()>0){
                    formattedInterval+=DATE_SEPARATOR;
                }
                formattedInterval += context.getString(R.string.lp_common_coming, DateUtils.formatShortDate(firstOccurrence));
            }

            return formattedInterval;
        }
    }

    /**
     * Applies only to exactly one period whose start and end dates are equal instants. The first
     * schedule's startTime1 and endTime1 set the times of day on those dates; with no schedules
     * the dates are kept as they are. Returns null when the end is no longer in the future, and in
     * every non-matching case.
     */
    public Interval computeOneDayEventInterval(Context context) {

        // Si il n'y a qu'un seul OpenHours
        if (CollectionUtils.hasOneItem(openHours))
        {
            OpenHour openHour = openHours.get(0);

            // Et que c'est le même jours pour la date de début et la date de fin
            if (openHour != null && openHour.getStartDate() != null && openHour.getEndDate() != null && openHour.getStartDate().isEqual(openHour.getEndDate())) {
                DateTime startDate;
                DateTime endDate;

                // On RAJOUTE la date du début et la date de la fin
                if (CollectionUtils.hasItems(openHour.getSchedules())) {
                    Schedule firstSchedule = openHour.getSchedules().get(0);
                    startDate = openHour.getStartDate().withMillisOfDay(firstSchedule.getStartTime1());
                    endDate = openHour.getEndDate().withMillisOfDay(firstSchedule.getEndTime1());
                }
                else {
                    startDate = openHour.getStartDate();
                    endDate = openHour.getEndDate();
                }

                // Et qu'on est avant l'évènement (sinon on ne peut pas ajouter)
                if (endDate.isAfterNow()) {
                    return TimeUtils.getSafeInterval(startDate, endDate);
                }
            }
        }

        return null;
    }

    /**
     * Takes the earliest non-null occurrence that any period reports for the display interval. For
     * example, occurrences in two days and in five days give the one in two days. Returns null
     * when openHours is null or no period reports an occurrence.
     */
    public DateTime computeFirstOccurrence(Interval displayInterval) {
        if (openHours == null) {
            return null;
        }

        DateTime firstOccurrence = null;
        for (OpenHour openHour : openHours) {
            DateTime toCompare = openHour.computeFirstOccurrence(displayInterval);
            // Open hours without an occurrence (null) are skipped.
            if (toCompare != null && (firstOccurrence == null || firstOccurrence.isAfter(toCompare))) {
                firstOccurrence = toCompare;
            }
        }

        return firstOccurrence;
    }

    /**
     * Replaces any existing periods with a single one built from the two dates, so the compute
     * methods above then work from it. When both dates are null, the current periods are left
     * untouched.
     */
    public void fakeEvent(DateTime startDate, DateTime endDate) {
        if (startDate != null || endDate != null) {
            openHours = new ArrayList<OpenHour>(1);
            openHours.add(new OpenHour(startDate, endDate));
        }
    }
}
