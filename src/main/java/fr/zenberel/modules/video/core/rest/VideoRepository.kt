/*
 * Wraps the YouTube and Dailymotion Retrofit services in one repository. Each public method builds
 * a fresh call from the matching service and hands it to ApiCache.makeCall, passing the caller's
 * maxCache and callback through unchanged. Both services are built once, when the repository is
 * created.
 */
package fr.zenberel.modules.video.core.rest

import fr.zenberel.modules.common.cache.ApiCache
import fr.zenberel.modules.video.core.rest.dto.dailymotionDTO.DailymotionListDTO
import fr.zenberel.modules.video.core.rest.dto.dailymotionDTO.DailymotionPlaylistDTO
import fr.zenberel.modules.video.core.rest.dto.dailymotionDTO.DailymotionVideoDTO
import fr.zenberel.modules.video.core.rest.dto.youtubeDTO.YoutubeListDTO

/**
 * Calls of the YouTube and Dailymotion APIs, through ApiCache. Each call asks for the first page of at most
 * [MAX_RESULTS] objects.
 */
class VideoRepository {

    companion object {
        const val MAX_RESULTS = 50
    }

    /**
     * The root URL is chosen here, at construction, from the zenberel.rootUrl property, so setting
     * that property after a repository exists does not move its calls.
     */
    private val youtube = VideoServiceBuilder(VideoServiceBuilder.YOUTUBE_URL, "youtube/v3").build(YoutubeService::class.java)

    private val dailymotion = VideoServiceBuilder(VideoServiceBuilder.DAILYMOTION_URL, "dailymotion").build(DailymotionService::class.java)

    fun getYoutubePlaylists(channelId: String, maxCache: Int, callback: ApiCache.Callback<YoutubeListDTO>) {
        ApiCache.makeCall(youtube.getPlaylists(channelId, MAX_RESULTS), maxCache, callback)
    }

    fun getYoutubePlaylistItems(playlistId: String, maxCache: Int, callback: ApiCache.Callback<YoutubeListDTO>) {
        ApiCache.makeCall(youtube.getPlaylistItems(playlistId, MAX_RESULTS), maxCache, callback)
    }

    fun getYoutubeVideos(ids: String, maxCache: Int, callback: ApiCache.Callback<YoutubeListDTO>) {
        // No page size is sent here; the number of items depends on how many ids the
        // comma-separated string holds.
        ApiCache.makeCall(youtube.getVideos(ids), maxCache, callback)
    }

    fun getDailymotionPlaylists(userId: String, maxCache: Int, callback: ApiCache.Callback<DailymotionListDTO<DailymotionPlaylistDTO>>) {
        ApiCache.makeCall(dailymotion.getPlaylists(userId, MAX_RESULTS), maxCache, callback)
    }

    fun getDailymotionVideos(playlistId: String, maxCache: Int, callback: ApiCache.Callback<DailymotionListDTO<DailymotionVideoDTO>>) {
        ApiCache.makeCall(dailymotion.getVideos(playlistId, MAX_RESULTS), maxCache, callback)
    }
}
