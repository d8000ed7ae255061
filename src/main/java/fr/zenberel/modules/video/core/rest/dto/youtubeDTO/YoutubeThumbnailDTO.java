/*
 * One YouTube thumbnail: its URL and its size in pixels; width and height stay 0 when missing.
 */
package fr.zenberel.modules.video.core.rest.dto.youtubeDTO;

import java.io.Serializable;

public class YoutubeThumbnailDTO implements Serializable {

    private String url;
    private int width;
    private int height;

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
