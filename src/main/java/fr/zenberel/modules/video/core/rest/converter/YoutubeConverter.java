/*
 * Maps items parsed from YouTube API responses into the app's Playlist and Video model objects.
 * The two public list methods size their result to the input and convert each item in order, each
 * through its own per-item mapper. Both mappers share getThumbnails, which turns the optional size
 * variants into a map keyed by quality. A null thumbnails object yields an empty map rather than
 * null, and playlists are tagged with the fixed platform string "youtube".
 */
package fr.zenberel.modules.video.core.rest.converter;

import fr.zenberel.modules.video.core.model.Playlist;
import fr.zenberel.modules.video.core.model.Thumbnail;
import fr.zenberel.modules.video.core.model.Video;
import fr.zenberel.modules.video.core.rest.dto.youtubeDTO.YoutubeContentDetailsDTO;
import fr.zenberel.modules.video.core.rest.dto.youtubeDTO.YoutubeItemDTO;
import fr.zenberel.modules.video.core.rest.dto.youtubeDTO.YoutubeResourceIdDTO;
import fr.zenberel.modules.video.core.rest.dto.youtubeDTO.YoutubeSnippetDTO;
import fr.zenberel.modules.video.core.rest.dto.youtubeDTO.YoutubeThumbnailDTO;
import fr.zenberel.modules.video.core.rest.dto.youtubeDTO.YoutubeThumbnailsDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Converts YouTube API DTOs to the video model
 */
public class YoutubeConverter {

    /**
     * Returns one Playlist per item, in input order; an empty input list gives an empty result
     * list.
     */
    public List<Playlist> playlistsFromDTO(List<YoutubeItemDTO> pojos) {
        List<Playlist> playlists = new ArrayList<Playlist>(pojos.size());
        for (YoutubeItemDTO dto : pojos) {
            playlists.add(playlistFromDTO(dto));
        }
        return playlists;
    }

    public List<Video> videosFromDTO(List<YoutubeItemDTO> pojos) {
        List<Video> videos = new ArrayList<Video>(pojos.size());
        for (YoutubeItemDTO dto : pojos) {
            videos.add(videoFromDTO(dto));
        }
        return videos;
    }

    /**
     * Expects the item to carry both a snippet and content details, since both are dereferenced
     * without checks; the item count comes from content details and the source string is fixed to
     * "youtube".
     */
    private Playlist playlistFromDTO(YoutubeItemDTO dto) {

        YoutubeSnippetDTO snippet = dto.getSnippet();
        YoutubeThumbnailsDTO thumbnails = snippet.getThumbnails();
        YoutubeContentDetailsDTO contentDetailsDTO = dto.getContentDetails();

        return new Playlist(dto.getId(),
                snippet.getTitle(),
                snippet.getChannelTitle(),
                snippet.getPublishedAt(),
                getThumbnails(thumbnails), "youtube", contentDetailsDTO.getItemCount());
    }

    /**
     * Unlike playlists, a Video is filled field by field so missing parts are tolerated: with no
     * snippet only the id and possibly the duration are set, and with no content details the
     * duration stays unset.
     */
    private Video videoFromDTO(YoutubeItemDTO dto){
        Video video = new Video();

        video.setId(dto.getId());

        YoutubeSnippetDTO snippet = dto.getSnippet();
        if (snippet != null) {
            YoutubeThumbnailsDTO thumbnails = snippet.getThumbnails();
            YoutubeResourceIdDTO youtubeResourceIdDTO = snippet.getResourceId();

            video.setTitle(snippet.getTitle());
            video.setDescription(snippet.getDescription());
            video.setPublishedDate(snippet.getPublishedAt());
            video.setThumbnails(getThumbnails(thumbnails));
            video.setVideoId(youtubeResourceIdDTO.getVideoId());
            video.setURL("https://www.youtube.com/watch?v=" + youtubeResourceIdDTO.getVideoId());
        }

        YoutubeContentDetailsDTO contentDetailsDTO = dto.getContentDetails();
        if (contentDetailsDTO != null){
            video.setDuration(contentDetailsDTO.getDuration());
        }


        return video;
    }

    /**
     * Only sizes present in the response get a key, so callers must not assume every Quality is in
     * the map; e.g. a response with only default and medium sizes yields a two-entry map.
     */
    private Map<Thumbnail.Quality, Thumbnail> getThumbnails(YoutubeThumbnailsDTO thumbnails) {
        Map<Thumbnail.Quality, Thumbnail> thumbnailMap = new HashMap<>();
        if (thumbnails != null) {
            addThumbnail(thumbnailMap, Thumbnail.Quality.MAX_RES, thumbnails.getMaxres());
            addThumbnail(thumbnailMap, Thumbnail.Quality.MEDIUM, thumbnails.getMedium());
            addThumbnail(thumbnailMap, Thumbnail.Quality.STANDARD, thumbnails.getStandard());
            addThumbnail(thumbnailMap, Thumbnail.Quality.DEFAULT_QUALITY, thumbnails.getDefaultRes());
            addThumbnail(thumbnailMap, Thumbnail.Quality.HIGH, thumbnails.getHigh());
        }

        return thumbnailMap;
    }

    /**
     * Skips a null variant so an absent size leaves no entry rather than a Thumbnail built from
     * null fields.
     */
    private void addThumbnail(Map<Thumbnail.Quality, Thumbnail> thumbnailMap,
                              Thumbnail.Quality quality,
                              YoutubeThumbnailDTO thumbnail) {
        if (thumbnail != null) {
            thumbnailMap.put(quality, new Thumbnail(thumbnail.getUrl(), thumbnail.getWidth(), thumbnail.getHeight()));
        }
    }

}
