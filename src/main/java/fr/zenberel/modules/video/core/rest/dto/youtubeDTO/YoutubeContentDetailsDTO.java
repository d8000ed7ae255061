package fr.zenberel.modules.video.core.rest.dto.youtubeDTO;

import org.joda.time.Duration;
import org.joda.time.format.ISOPeriodFormat;

import java.io.Serializable;

/**
 * itemCount comes with playlists, duration (ISO 8601, e.g. "PT4M13S") with videos.
 */
public class YoutubeContentDetailsDTO implements Serializable {

    /**
     * Reads 0 on video items, which carry no itemCount.
     */
    private int itemCount;
    private String duration;

    public int getItemCount() {
        return itemCount;
    }

    /**
     * Null when the API gave no duration.
     */
    public Duration getDuration() {
        // For example, "PT4M13S" gives 253 seconds. Joda throws on malformed text, and also on
        // periods holding months or years.
        return duration == null ? null : ISOPeriodFormat.standard().parsePeriod(duration).toStandardDuration();
    }
}
