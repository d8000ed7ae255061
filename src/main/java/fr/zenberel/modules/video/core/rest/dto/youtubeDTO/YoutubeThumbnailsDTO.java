/*
 * Holds the named YouTube thumbnail sizes of one item; any size the answer lacks stays null.
 */
package fr.zenberel.modules.video.core.rest.dto.youtubeDTO;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class YoutubeThumbnailsDTO implements Serializable {

    private YoutubeThumbnailDTO maxres;
    private YoutubeThumbnailDTO medium;
    private YoutubeThumbnailDTO standard;
    /**
     * default is a Java keyword, so the field takes another name and the annotation maps it back
     * to the JSON key default.
     */
    @JsonProperty("default")
    private YoutubeThumbnailDTO defaultRes;
    private YoutubeThumbnailDTO high;

    public YoutubeThumbnailDTO getMaxres() {
        return maxres;
    }

    public YoutubeThumbnailDTO getMedium() {
        return medium;
    }

    public YoutubeThumbnailDTO getStandard() {
        return standard;
    }

    public YoutubeThumbnailDTO getDefaultRes() {
        return defaultRes;
    }

    public YoutubeThumbnailDTO getHigh() {
        return high;
    }
}
