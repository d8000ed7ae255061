package fr.zenberel.modules.video.core.model;

/**
 * One picture of a video or playlist, in one of the sizes the platform gives.
 */
public class Thumbnail {

    /**
     * The constants are not in size order, and thumbnail choice compares widths only, never the
     * quality.
     */
    public enum Quality {
        MAX_RES, MEDIUM, STANDARD, DEFAULT_QUALITY, HIGH
    }

    private final String url;
    private final int width;
    private final int height;

    public Thumbnail(String url, int width, int height) {
        this.url = url;
        this.width = width;
        this.height = height;
    }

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
