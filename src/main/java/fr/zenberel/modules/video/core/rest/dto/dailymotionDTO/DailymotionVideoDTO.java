/*
 * Holds one Dailymotion video as read by Jackson, with getters only. Fields without an annotation
 * match JSON keys of the same name. DailymotionConverter copies every field into a Video.
 */
package fr.zenberel.modules.video.core.rest.dto.dailymotionDTO;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * A video with the fields VideoManager asks for; created_time and duration are in seconds.
 */
public class DailymotionVideoDTO implements Serializable {

    private String id;
    private String title;
    private String description;
    private String url;
    /**
     * Whole seconds; stays 0 when absent, since it is a primitive long.
     */
    private long duration;
    /**
     * DailymotionConverter multiplies it by 1000, so a missing value, left at 0, becomes the 1970
     * epoch.
     */
    @JsonProperty("created_time")
    private long createdTime;
    @JsonProperty("thumbnail_240_url")
    private String thumbnail240Url;
    @JsonProperty("thumbnail_480_url")
    private String thumbnail480Url;
    @JsonProperty("thumbnail_720_url")
    private String thumbnail720Url;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public long getDuration() {
        return duration;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public String getThumbnail240Url() {
        return thumbnail240Url;
    }

    public String getThumbnail480Url() {
        return thumbnail480Url;
    }

    public String getThumbnail720Url() {
        return thumbnail720Url;
    }
}
