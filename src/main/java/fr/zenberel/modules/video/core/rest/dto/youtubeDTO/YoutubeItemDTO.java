/*
 * One item of a YouTube list answer; snippet or contentDetails stays null when the request's part
 * parameter did not ask for it.
 */
package fr.zenberel.modules.video.core.rest.dto.youtubeDTO;

import java.io.Serializable;

public class YoutubeItemDTO implements Serializable {

    private String id;
    private YoutubeSnippetDTO snippet;
    private YoutubeContentDetailsDTO contentDetails;

    public String getId() {
        return id;
    }

    public YoutubeSnippetDTO getSnippet() {
        return snippet;
    }

    public YoutubeContentDetailsDTO getContentDetails() {
        return contentDetails;
    }
}
