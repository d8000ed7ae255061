/*
 * A mutable video that is filled through its setters and then completed by VideoManager, which
 * sets the YouTube durations afterwards. Its duration is never null, because the field starts at
 * Duration.ZERO and setDuration turns null into ZERO. bestThumbnail holds the width rule for
 * choosing a thumbnail, and Playlist uses it as well.
 */
package fr.zenberel.modules.video.core.model;

import org.joda.time.DateTime;
import org.joda.time.Duration;

import java.util.Map;

/**
 * A video of a playlist. The platform is "dailymotion" for Dailymotion videos; YouTube ones leave it unset.
 */
public class Video {

    private String id;
    /**
     * VideoManager joins this value into the YouTube details request and matches it against the
     * detail items' ids to assign durations.
     */
    private String videoId;
    private String title;
    private String description;
    private DateTime publishedDate;
    /**
     * Starts at ZERO, so a video that never receives a duration still returns a non-null value.
     */
    private Duration duration = Duration.ZERO;
    private Map<Thumbnail.Quality, Thumbnail> thumbnails;
    private String plateforme;
    private String url;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public DateTime getPublishedDate() {
        return publishedDate;
    }

    public void setPublishedDate(DateTime publishedDate) {
        this.publishedDate = publishedDate;
    }

    /**
     * Never null: a video whose length is unknown lasts Duration.ZERO.
     */
    public Duration getDuration() {
        return duration;
    }

    public void setDuration(Duration duration) {
        // For example, a YouTube video missing from the details answer gets null here and is
        // stored as ZERO.
        this.duration = duration == null ? Duration.ZERO : duration;
    }

    public void setThumbnails(Map<Thumbnail.Quality, Thumbnail> thumbnails) {
        this.thumbnails = thumbnails;
    }

    public String getPlateforme() {
        return plateforme;
    }

    public void setPlateforme(String plateforme) {
        this.plateforme = plateforme;
    }

    public String getURL() {
        return url;
    }

    public void setURL(String url) {
        this.url = url;
    }

    /**
     * The smallest thumbnail at least targetWidth wide, else the widest one; null without thumbnails.
     */
    public Thumbnail getBestThumbnail(int targetWidth) {
        return bestThumbnail(thumbnails, targetWidth);
    }

    /**
     * Three cases let a thumbnail replace the current best: there is no best yet; the best is
     * narrower than the target and this one is wider; or this one is wide enough and narrower than
     * the best. For widths 120, 320, 480 and 1280 with a target of 400 the result is 480 in any
     * iteration order, while a target of 2000 gives 1280. With equal widths the first one seen
     * stays, and an empty or null map gives null.
     */
    static Thumbnail bestThumbnail(Map<Thumbnail.Quality, Thumbnail> thumbnails, int targetWidth) {
        Thumbnail best = null;
        if (thumbnails != null) {
            for (Thumbnail thumbnail : thumbnails.values()) {
                if (best == null
                        || best.getWidth() < targetWidth && thumbnail.getWidth() > best.getWidth()
                        || thumbnail.getWidth() >= targetWidth && thumbnail.getWidth() < best.getWidth()) {
                    best = thumbnail;
                }
            }
        }
        return best;
    }
}
