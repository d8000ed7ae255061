/*
 * Sends the login endpoints of LoginService for one source id through the base repository and
 * hands each result to an ApiCache callback. Only the configuration request uses ASYNC_IF_NEEDED;
 * login, token renewal and logout are sent with NO_CACHE.
 */
package fr.zenberel.modules.login.core.rest

import fr.zenberel.modules.common.cache.ApiCache
import fr.zenberel.modules.common.cache.CacheStrategy
import fr.zenberel.modules.common.rest.BaseRepository
import fr.zenberel.modules.common.rest.service.ApiServiceBuilder
import fr.zenberel.modules.login.core.model.config.Configuration
import okhttp3.ResponseBody

class LoginRepository : BaseRepository<LoginService>(LoginService::class.java, ApiServiceBuilder()) {

    fun getConfiguration(sourceId: Long, callback: ApiCache.Callback<Configuration>) {
        makeCallWithResultDTOResponse(service.getConfiguration(sourceId), CacheStrategy.ASYNC_IF_NEEDED, callback)
    }

    fun login(sourceId: Long, provider: String, body: Map<String, String>, callback: ApiCache.Callback<SessionDTO>) {
        makeCallWithResultDTOResponse(service.login(sourceId, provider, body), CacheStrategy.NO_CACHE, callback)
    }

    fun token(sourceId: Long, token: String, callback: ApiCache.Callback<SessionDTO>) {
        // The token travels in the JSON body under the key "token", not in the URL.
        makeCallWithResultDTOResponse(service.token(sourceId, mapOf("token" to token)), CacheStrategy.NO_CACHE, callback)
    }

    fun logout(sourceId: Long, token: String, callback: ApiCache.Callback<ResponseBody>) {
        // makeCall rather than the ResultDTO helper, because logout answers a raw ResponseBody and
        // not a ResultDTO.
        makeCall(service.logout(sourceId, mapOf("token" to token)), CacheStrategy.NO_CACHE, callback)
    }
}
