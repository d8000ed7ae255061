/*
 * Retrofit builds the implementation of this interface, and each method returns a Call that runs
 * only when executed or enqueued. The id fills the path placeholder, and limit is added as a query
 * parameter after the fixed fields list.
 */
package fr.zenberel.modules.video.core.rest

import fr.zenberel.modules.video.core.rest.dto.dailymotionDTO.DailymotionListDTO
import fr.zenberel.modules.video.core.rest.dto.dailymotionDTO.DailymotionPlaylistDTO
import fr.zenberel.modules.video.core.rest.dto.dailymotionDTO.DailymotionVideoDTO

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The Dailymotion API calls of the video module; a channel is a Dailymotion user.
 */
interface DailymotionService {

    /**
     * The fields parameter limits the answer to the listed attributes, which are the ones
     * DailymotionPlaylistDTO reads.
     */
    @GET("user/{userId}/playlists?fields=id,name,owner.screenname,created_time,videos_total,thumbnail_240_url,thumbnail_480_url,thumbnail_720_url")
    fun getPlaylists(@Path("userId") userId: String, @Query("limit") limit: Int): Call<DailymotionListDTO<DailymotionPlaylistDTO>>

    /**
     * Requests the attributes DailymotionVideoDTO reads, including url and duration, for the
     * videos of one playlist.
     */
    @GET("playlist/{playlistId}/videos?fields=id,title,description,url,duration,created_time,thumbnail_240_url,thumbnail_480_url,thumbnail_720_url")
    fun getVideos(@Path("playlistId") playlistId: String, @Query("limit") limit: Int): Call<DailymotionListDTO<DailymotionVideoDTO>>
}
