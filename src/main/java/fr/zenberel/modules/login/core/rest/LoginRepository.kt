package fr.zenberel.modules.login.core.rest

import android.os.Handler
import android.os.Looper
import fr.zenberel.modules.common.cache.ApiCache
import fr.zenberel.modules.common.cache.CacheStrategy
import fr.zenberel.modules.common.rest.BaseRepository
import fr.zenberel.modules.common.rest.service.ApiServiceBuilder
import fr.zenberel.modules.login.core.model.config.Configuration
import okhttp3.ResponseBody
import org.joda.time.DateTime

class LoginRepository : BaseRepository<LoginService>(LoginService::class.java, ApiServiceBuilder()) {

    fun getConfiguration(sourceId: Long, callback: ApiCache.Callback<Configuration>) {
        makeCallWithResultDTOResponse(service.getConfiguration(sourceId), CacheStrategy.ASYNC_IF_NEEDED, onMain(callback))
    }

    fun login(sourceId: Long, provider: String, body: Map<String, String>, callback: ApiCache.Callback<SessionDTO>) {
        makeCallWithResultDTOResponse(service.login(sourceId, provider, body), CacheStrategy.NO_CACHE, onMain(callback))
    }

    fun token(sourceId: Long, token: String, callback: ApiCache.Callback<SessionDTO>) {
        makeCallWithResultDTOResponse(service.token(sourceId, mapOf("token" to token)), CacheStrategy.NO_CACHE, onMain(callback))
    }

    fun logout(sourceId: Long, token: String, callback: ApiCache.Callback<ResponseBody>) {
        makeCall(service.logout(sourceId, mapOf("token" to token)), CacheStrategy.NO_CACHE, onMain(callback))
    }

    /** Answers on the main thread, as Retrofit does on a device, since the screens take them there. */
    private fun <T> onMain(callback: ApiCache.Callback<T>) = object : ApiCache.Callback<T> {
        private val main = Handler(Looper.getMainLooper())

        override fun onDataRetrieved(data: T, expirationDate: DateTime, wasInCache: Boolean, e: Exception?) {
            main.post { callback.onDataRetrieved(data, expirationDate, wasInCache, e) }
        }

        override fun onDataNotRetrieved(e: Exception) {
            main.post { callback.onDataNotRetrieved(e) }
        }
    }
}
