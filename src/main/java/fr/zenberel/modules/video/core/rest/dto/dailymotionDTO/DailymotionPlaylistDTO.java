/*
 * Holds one Dailymotion playlist as read by Jackson, and exposes it through getters only; fields
 * without an annotation match JSON keys of the same name.
 */
package fr.zenberel.modules.video.core.rest.dto.dailymotionDTO;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * A playlist with the fields VideoManager asks for; created_time is in seconds since 1970.
 */
public class DailymotionPlaylistDTO implements Serializable {

    private String id;
    private String name;
    /**
     * The JSON key is the literal flat name owner.screenname, not a nested owner object.
     */
    @JsonProperty("owner.screenname")
    private String ownerName;
    @JsonProperty("created_time")
    private long createdTime;
    /**
     * Stays 0 when the key is absent, since it is a primitive int.
     */
    @JsonProperty("videos_total")
    private int videosTotal;
    /**
     * Each thumbnail URL stays null when its key is absent, and DailymotionConverter then leaves
     * that quality out.
     */
    @JsonProperty("thumbnail_240_url")
    private String thumbnail240Url;
    @JsonProperty("thumbnail_480_url")
    private String thumbnail480Url;
    @JsonProperty("thumbnail_720_url")
    private String thumbnail720Url;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public int getVideosTotal() {
        return videosTotal;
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
