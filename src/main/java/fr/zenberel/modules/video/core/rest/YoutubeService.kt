package fr.zenberel.modules.video.core.rest

import fr.zenberel.modules.video.core.rest.dto.youtubeDTO.YoutubeListDTO

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * The YouTube Data API v3 calls of the video module.
 */
interface YoutubeService {

    /**
     * part is fixed in the path, and the parameters are appended as query fields. contentDetails
     * is asked for here so that playlists carry itemCount.
     */
    @GET("playlists?part=snippet,contentDetails")
    fun getPlaylists(@Query("channelId") channelId: String, @Query("maxResults") maxResults: Int): Call<YoutubeListDTO>

    /**
     * Only snippet is asked for, so these items have a null contentDetails. Durations come from
     * getVideos.
     */
    @GET("playlistItems?part=snippet")
    fun getPlaylistItems(@Query("playlistId") playlistId: String, @Query("maxResults") maxResults: Int): Call<YoutubeListDTO>

    /**
     * ids: comma-separated video ids (at most 50, all in one answer).
     */
    @GET("videos?part=contentDetails")
    fun getVideos(@Query("id") ids: String): Call<YoutubeListDTO>
}
