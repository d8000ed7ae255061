/*
 * Maps one page of Dailymotion playlist or video DTOs to the shared Playlist and Video model, with
 * one output element per input element. Both mappers use getThumbnails to turn the three
 * fixed-height thumbnail URLs into a map keyed by quality. Both also turn created_time seconds
 * into a DateTime.
 */
package fr.zenberel.modules.video.core.rest.converter;

import fr.zenberel.modules.video.core.model.Playlist;
import fr.zenberel.modules.video.core.model.Thumbnail;
import fr.zenberel.modules.video.core.model.Video;
import fr.zenberel.modules.video.core.rest.dto.dailymotionDTO.DailymotionPlaylistDTO;
import fr.zenberel.modules.video.core.rest.dto.dailymotionDTO.DailymotionVideoDTO;

import org.joda.time.DateTime;
import org.joda.time.Duration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Converts Dailymotion API DTOs to the video model, in the input order.
 */
public class DailymotionConverter {

    public static final String PLATFORM = "dailymotion";

    public List<Playlist> playlistsFromDTO(List<DailymotionPlaylistDTO> pojos) {
        // pojos must not be null; an empty list gives an empty result.
        List<Playlist> playlists = new ArrayList<>(pojos.size());
        for (DailymotionPlaylistDTO dto : pojos) {
            // created_time is in seconds and DateTime takes milliseconds, so 1500000000 becomes
            // 1500000000000; the product is a long because the getter returns long.
            playlists.add(new Playlist(dto.getId(), dto.getName(), dto.getOwnerName(),
                    new DateTime(dto.getCreatedTime() * 1000),
                    getThumbnails(dto.getThumbnail240Url(), dto.getThumbnail480Url(), dto.getThumbnail720Url()),
                    PLATFORM, dto.getVideosTotal()));
        }
        return playlists;
    }

    public List<Video> videosFromDTO(List<DailymotionVideoDTO> pojos) {
        List<Video> videos = new ArrayList<>(pojos.size());
        for (DailymotionVideoDTO dto : pojos) {
            Video video = new Video();
            video.setId(dto.getId());
            // Dailymotion gives a video a single id, so it fills both the model id and the video
            // id.
            video.setVideoId(dto.getId());
            video.setTitle(dto.getTitle());
            video.setDescription(dto.getDescription());
            video.setPublishedDate(new DateTime(dto.getCreatedTime() * 1000));
            // duration is in whole seconds, so 253 gives a Duration of 4 min 13 s.
            video.setDuration(Duration.standardSeconds(dto.getDuration()));
            video.setThumbnails(getThumbnails(dto.getThumbnail240Url(), dto.getThumbnail480Url(), dto.getThumbnail720Url()));
            video.setPlateforme(PLATFORM);
            video.setURL(dto.getUrl());
            videos.add(video);
        }
        return videos;
    }

    /**
     * Dailymotion names its thumbnails by height: 240 (320x240), 480 (640x480), 720 (1280x720).
     */
    private Map<Thumbnail.Quality, Thumbnail> getThumbnails(String url240, String url480, String url720) {
        // Each null URL is skipped, so the map holds zero to three entries and is empty, not null,
        // when all three URLs are null.
        Map<Thumbnail.Quality, Thumbnail> thumbnails = new HashMap<>();
        if (url240 != null) {
            thumbnails.put(Thumbnail.Quality.DEFAULT_QUALITY, new Thumbnail(url240, 320, 240));
        }
        if (url480 != null) {
            thumbnails.put(Thumbnail.Quality.STANDARD, new Thumbnail(url480, 640, 480));
        }
        if (url720 != null) {
            thumbnails.put(Thumbnail.Quality.MAX_RES, new Thumbnail(url720, 1280, 720));
        }
        return thumbnails;
    }
}
