package fr.zenberel.modules.video.core.rest.dto.youtubeDTO;

import java.io.Serializable;
import java.util.List;

/**
 * A list answer of the YouTube Data API (playlists, playlistItems, videos): one page of items.
 */
public class YoutubeListDTO implements Serializable {

    /**
     * Null when the answer has no items field. Only the first page is ever read.
     */
    private List<YoutubeItemDTO> items;

    public List<YoutubeItemDTO> getItems() {
        return items;
    }
}
