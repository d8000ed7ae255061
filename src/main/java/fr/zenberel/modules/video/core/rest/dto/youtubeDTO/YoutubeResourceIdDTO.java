/*
 * Points a YouTube playlist item at its video.
 */
package fr.zenberel.modules.video.core.rest.dto.youtubeDTO;

import java.io.Serializable;

public class YoutubeResourceIdDTO implements Serializable {

    private String videoId;

    public String getVideoId() {
        return videoId;
    }
}
