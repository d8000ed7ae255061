/*
 * Wraps the NotificationService Retrofit interface, which BaseRepository builds with an
 * ApiServiceBuilder. The asynchronous methods pass the Call, the caller's cache setting and the
 * callback to makeCallWithResultDTOResponse for endpoints answering with a ResultDTO, or to
 * makeCall for posts answering with a raw ResponseBody. The Now methods run the call on the
 * current thread.
 */
package fr.zenberel.modules.notifications.core.rest

import fr.zenberel.modules.common.cache.ApiCache
import fr.zenberel.modules.common.rest.BaseRepository
import fr.zenberel.modules.common.rest.service.ApiServiceBuilder
import fr.zenberel.modules.notifications.core.model.GeofenceZone
import fr.zenberel.modules.notifications.core.model.NotificationCategory
import fr.zenberel.modules.notifications.core.model.NotificationMessage
import okhttp3.ResponseBody

/**
 * Handle all calls of the push module: categories, messages, registration.
 */
class NotificationRepository : BaseRepository<NotificationService>(NotificationService::class.java, ApiServiceBuilder()) {

    /**
     * maxCache is passed on unchanged; callers give CacheStrategy constants.
     */
    fun getCategories(appId: Int, maxCache: Int, callback: ApiCache.Callback<List<NotificationCategory>>) {
        makeCallWithResultDTOResponse(service.getCategories(appId), maxCache, callback)
    }

    fun getMessages(appId: Int, uid: String, categories: List<Long>, maxCache: Int, callback: ApiCache.Callback<List<NotificationMessage>>) {
        makeCallWithResultDTOResponse(service.getMessages(appId, uid, categories), maxCache, callback)
    }

    /**
     * Blocking calls, for callers already off the UI thread (background tasks, the JS bridge).
     */
    fun getCategoriesNow(appId: Int): List<NotificationCategory>? = service.getCategories(appId).execute().body()?.data

    /**
     * Returns null when the response has no body, as with a non-success status, or when its data
     * is null. A network failure throws from execute().
     */
    fun getMessageNow(appId: Int, messageId: Long): NotificationMessage? = service.getMessage(appId, messageId).execute().body()?.data

    /**
     * The map is posted as the request body. PushManager fills it with the registration id, uid,
     * platform, categories and app ids.
     */
    fun sendRegistration(appId: Int, registration: Map<String, Any?>, maxCache: Int, callback: ApiCache.Callback<ResponseBody>) {
        makeCall(service.sendRegistration(appId, registration), maxCache, callback)
    }

    fun sendDashboardsPushInfo(appId: Int, info: Map<String, Any?>, maxCache: Int, callback: ApiCache.Callback<ResponseBody>) {
        makeCall(service.sendDashboardsPushInfo(appId, info), maxCache, callback)
    }

    /**
     * Used by GeofenceManager.updateZones.
     */
    fun getZones(appId: Int, maxCache: Int, callback: ApiCache.Callback<List<GeofenceZone>>) {
        makeCallWithResultDTOResponse(service.getZones(appId), maxCache, callback)
    }
}
