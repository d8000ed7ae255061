package fr.zenberel.modules.notifications.core.rest

import fr.zenberel.modules.common.rest.dto.ResultDTO
import fr.zenberel.modules.notifications.core.model.GeofenceZone
import fr.zenberel.modules.notifications.core.model.NotificationCategory
import fr.zenberel.modules.notifications.core.model.NotificationMessage
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Interface NotificationService handles the push REST API of an app.
 */
interface NotificationService {

    /**
     * The push categories of the app.
     */
    @GET("push/{appId}/categories")
    fun getCategories(@Path("appId") appId: Int): Call<ResultDTO<List<NotificationCategory>>>

    /**
     * The messages sent to this device, restricted to the given categories (all when none).
     */
    @GET("push/{appId}/messages")
    fun getMessages(@Path("appId") appId: Int, @Query("uid") uid: String, @Query("categories") categories: List<Long>): Call<ResultDTO<List<NotificationMessage>>>

    /**
     * One message, by id.
     */
    @GET("push/{appId}/messages/{messageId}")
    fun getMessage(@Path("appId") appId: Int, @Path("messageId") messageId: Long): Call<ResultDTO<NotificationMessage>>

    /**
     * Registers the device's push id with its selected categories and favourite apps.
     */
    @POST("push/{appId}/registration")
    fun sendRegistration(@Path("appId") appId: Int, @Body registration: Map<String, @JvmSuppressWildcards Any?>): Call<ResponseBody>

    /**
     * Sends which dashboard widgets and favourites the user has, for targeted pushes.
     */
    @POST("push/{appId}/dashboards")
    fun sendDashboardsPushInfo(@Path("appId") appId: Int, @Body info: Map<String, @JvmSuppressWildcards Any?>): Call<ResponseBody>

    /**
     * The geo-push zones of the app.
     */
    @GET("push/{appId}/zones")
    fun getZones(@Path("appId") appId: Int): Call<ResultDTO<List<GeofenceZone>>>
}
