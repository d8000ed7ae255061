/*
 * Holds the snippet part of a YouTube item: its texts, publication time, thumbnails and, for
 * playlist items, the resourceId naming the video.
 */
package fr.zenberel.modules.video.core.rest.dto.youtubeDTO;

import org.joda.time.DateTime;

import java.io.Serializable;

public class YoutubeSnippetDTO implements Serializable {

    private String title;
    private String description;
    private String channelTitle;
    /**
     * Typed as a Joda DateTime, so the JSON timestamp must be turned into one when the answer is
     * read.
     */
    private DateTime publishedAt;
    private YoutubeThumbnailsDTO thumbnails;
    private YoutubeResourceIdDTO resourceId;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getChannelTitle() {
        return channelTitle;
    }

    public DateTime getPublishedAt() {
        return publishedAt;
    }

    public YoutubeThumbnailsDTO getThumbnails() {
        return thumbnails;
    }

    public YoutubeResourceIdDTO getResourceId() {
        return resourceId;
    }
}
