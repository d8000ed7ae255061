/*
 * Loads a channel's playlists and a playlist's videos from YouTube or Dailymotion through
 * VideoRepository, always with CacheStrategy.ASYNC_IF_NEEDED, and turns the DTOs into Playlist and
 * Video with the matching converter. Most calls wrap the caller's callback in Converting, which
 * converts the data on success and passes failures through unchanged. YouTube playlist videos need
 * two requests: first the playlist items, then the details of those videos to get their durations.
 * items and list replace a null list in a DTO with an empty one, so the converters never receive
 * null.
 */
package fr.zenberel.modules.video.core;

import fr.zenberel.modules.common.AbstractManager;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.video.core.model.Playlist;
import fr.zenberel.modules.video.core.model.Video;
import fr.zenberel.modules.video.core.rest.VideoRepository;
import fr.zenberel.modules.video.core.rest.converter.DailymotionConverter;
import fr.zenberel.modules.video.core.rest.converter.YoutubeConverter;
import fr.zenberel.modules.video.core.rest.dto.dailymotionDTO.DailymotionListDTO;
import fr.zenberel.modules.video.core.rest.dto.dailymotionDTO.DailymotionPlaylistDTO;
import fr.zenberel.modules.video.core.rest.dto.dailymotionDTO.DailymotionVideoDTO;
import fr.zenberel.modules.video.core.rest.dto.youtubeDTO.YoutubeItemDTO;
import fr.zenberel.modules.video.core.rest.dto.youtubeDTO.YoutubeListDTO;

import org.joda.time.DateTime;
import org.joda.time.Duration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Playlists of a channel and videos of a playlist, from YouTube or Dailymotion, as the video model. The lists
 * handed to the callbacks are never null.
 */
public class VideoManager extends AbstractManager {

    /**
     * This repository and the two converters belong to this manager and are shared by all four
     * retrieve methods.
     */
    private final VideoRepository repository = new VideoRepository();
    private final YoutubeConverter youtubeConverter = new YoutubeConverter();
    private final DailymotionConverter dailymotionConverter = new DailymotionConverter();

    public void retrieveYoutubeChannelInfos(String channelId, final ApiCache.Callback<List<Playlist>> callback) {
        repository.getYoutubePlaylists(channelId, CacheStrategy.ASYNC_IF_NEEDED, new Converting<YoutubeListDTO, List<Playlist>>(callback) {
            @Override
            List<Playlist> convert(YoutubeListDTO data) {
                return youtubeConverter.playlistsFromDTO(items(data));
            }
        });
    }

    /**
     * The playlist's items give the videos; their durations come from a second call on the videos' ids.
     */
    public void retrieveYoutubePlaylistInfos(String playlistId, final ApiCache.Callback<List<Video>> callback) {
        // A plain callback is used here instead of Converting, because success has to start a
        // second request rather than answer the caller directly.
        repository.getYoutubePlaylistItems(playlistId, CacheStrategy.ASYNC_IF_NEEDED, new ApiCache.Callback<YoutubeListDTO>() {
            @Override
            public void onDataRetrieved(YoutubeListDTO data, DateTime expirationDate, boolean wasInCache, Exception e) {
                final List<Video> videos = youtubeConverter.videosFromDTO(items(data));
                // With no videos, the caller is answered at once with the first request's
                // expiration date, cache flag and exception, and no details request is made.
                if (videos.isEmpty()) {
                    callback.onDataRetrieved(videos, expirationDate, wasInCache, e);
                    return;
                }
                // Joins the ids with commas, with a separator only before the second and later
                // ids, so videos a, b and c give "a,b,c".
                StringBuilder ids = new StringBuilder();
                for (Video video : videos) {
                    ids.append(ids.length() > 0 ? "," : "").append(video.getVideoId());
                }
                // The caller receives this second request's expiration date, cache flag and
                // exception, not those of the playlist-items request.
                repository.getYoutubeVideos(ids.toString(), CacheStrategy.ASYNC_IF_NEEDED, new Converting<YoutubeListDTO, List<Video>>(callback) {
                    @Override
                    List<Video> convert(YoutubeListDTO details) {
                        // Maps each detail item's id to its duration and skips items without
                        // contentDetails. A video with no entry gets null from get, which
                        // setDuration stores as Duration.ZERO.
                        Map<String, Duration> durations = new HashMap<>();
                        for (YoutubeItemDTO item : items(details)) {
                            if (item.getContentDetails() != null) {
                                durations.put(item.getId(), item.getContentDetails().getDuration());
                            }
                        }
                        // Updates the same Video objects built from the first answer and returns
                        // that list, so the order of the videos follows the playlist items.
                        for (Video video : videos) {
                            video.setDuration(durations.get(video.getVideoId()));
                        }
                        return videos;
                    }
                });
            }

            @Override
            public void onDataNotRetrieved(Exception e) {
                // A failure of the first request is passed on directly; a failure of the second is
                // passed on by Converting.
                callback.onDataNotRetrieved(e);
            }
        });
    }

    public void retrieveDailymotionChannelInfos(String channelId, final ApiCache.Callback<List<Playlist>> callback) {
        repository.getDailymotionPlaylists(channelId, CacheStrategy.ASYNC_IF_NEEDED,
                new Converting<DailymotionListDTO<DailymotionPlaylistDTO>, List<Playlist>>(callback) {
                    @Override
                    List<Playlist> convert(DailymotionListDTO<DailymotionPlaylistDTO> data) {
                        return dailymotionConverter.playlistsFromDTO(list(data));
                    }
                });
    }

    public void retrieveDailymotionPlaylistInfos(String playlistId, final ApiCache.Callback<List<Video>> callback) {
        repository.getDailymotionVideos(playlistId, CacheStrategy.ASYNC_IF_NEEDED,
                new Converting<DailymotionListDTO<DailymotionVideoDTO>, List<Video>>(callback) {
                    @Override
                    List<Video> convert(DailymotionListDTO<DailymotionVideoDTO> data) {
                        return dailymotionConverter.videosFromDTO(list(data));
                    }
                });
    }

    /**
     * Only the list inside the DTO is checked for null; the DTO itself is read directly.
     */
    private static List<YoutubeItemDTO> items(YoutubeListDTO data) {
        return data.getItems() != null ? data.getItems() : new ArrayList<YoutubeItemDTO>();
    }

    private static <T extends java.io.Serializable> List<T> list(DailymotionListDTO<T> data) {
        return data.getList() != null ? data.getList() : new ArrayList<T>();
    }

    /**
     * Hands the converted answer to the caller's callback.
     */
    private abstract static class Converting<D, M> implements ApiCache.Callback<D> {

        /**
         * The caller's callback, which receives the model instead of the DTO.
         */
        private final ApiCache.Callback<M> callback;

        Converting(ApiCache.Callback<M> callback) {
            this.callback = callback;
        }

        abstract M convert(D data);

        @Override
        public void onDataRetrieved(D data, DateTime expirationDate, boolean wasInCache, Exception e) {
            // convert runs inside this callback, and the expiration date, cache flag and exception
            // are passed on unchanged beside the converted data.
            callback.onDataRetrieved(convert(data), expirationDate, wasInCache, e);
        }

        @Override
        public void onDataNotRetrieved(Exception e) {
            callback.onDataNotRetrieved(e);
        }
    }
}
