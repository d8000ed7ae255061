/*
 * An immutable playlist: every field is final and set once by the constructor. Choosing a
 * thumbnail is delegated to Video.bestThumbnail, so playlists and videos pick thumbnails by the
 * same width rule.
 */
package fr.zenberel.modules.video.core.model;

import org.joda.time.DateTime;

import java.util.Map;

/**
 * A playlist of a YouTube or Dailymotion channel.
 */
public class Playlist {

    private final String id;
    private final String title;
    private final String channelTitle;
    private final DateTime publishedAt;
    /**
     * Keyed by size quality. A null map makes getBestThumbnail return null.
     */
    private final Map<Thumbnail.Quality, Thumbnail> thumbnails;
    private final String platform;
    private final int itemCount;

    public Playlist(String id, String title, String channelTitle, DateTime publishedAt,
                    Map<Thumbnail.Quality, Thumbnail> thumbnails, String platform, int itemCount) {
        this.id = id;
        this.title = title;
        this.channelTitle = channelTitle;
        this.publishedAt = publishedAt;
        this.thumbnails = thumbnails;
        this.platform = platform;
        this.itemCount = itemCount;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getChannelTitle() {
        return channelTitle;
    }

    public DateTime getPublishedAt() {
        return publishedAt;
    }

    public int getItemCount() {
        return itemCount;
    }

    /**
     * The thumbnail closest to the width, see {@link Video#getBestThumbnail(int)}.
     */
    public Thumbnail getBestThumbnail(int targetWidth) {
        // Uses the static helper in Video, which is visible here because both classes are in the
        // same package.
        return Video.bestThumbnail(thumbnails, targetWidth);
    }
}
