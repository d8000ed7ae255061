package fr.zenberel.modules.common.rest

import fr.zenberel.modules.common.cache.ApiCache
import fr.zenberel.modules.common.rest.dto.ResultDTO
import fr.zenberel.modules.common.rest.exception.InvalidDataException
import fr.zenberel.modules.common.rest.service.AbstractServiceBuilder
import org.joda.time.DateTime
import retrofit2.Call

/**
 * Base of the module repositories: holds the Retrofit service and runs its calls through ApiCache.
 */
abstract class BaseRepository<S>(serviceClass: Class<S>, builder: AbstractServiceBuilder) {

    /**
     * Built once per repository from serviceClass by the given builder.
     */
    protected val service: S = builder.build(serviceClass)

    /**
     * maxCache is passed to ApiCache unchanged.
     */
    protected fun <T> makeCall(call: Call<T>, maxCache: Int, callback: ApiCache.Callback<T>) {
        ApiCache.makeCall(call, maxCache, callback)
    }

    /**
     * Hands the payload of the ResultDTO envelope to callback; an envelope without data is reported
     * as InvalidDataException.
     */
    protected fun <T> makeCallWithResultDTOResponse(call: Call<ResultDTO<T>>, maxCache: Int, callback: ApiCache.Callback<T>) {
        ApiCache.makeCall(call, maxCache, object : ApiCache.Callback<ResultDTO<T>> {
            // e goes to callback together with the payload. With a null payload, e is reported
            // when set, otherwise an InvalidDataException.
            override fun onDataRetrieved(data: ResultDTO<T>, expirationDate: DateTime, wasInCache: Boolean, e: Exception?) {
                val payload = data.data
                if (payload != null) {
                    callback.onDataRetrieved(payload, expirationDate, wasInCache, e)
                } else {
                    callback.onDataNotRetrieved(e ?: InvalidDataException())
                }
            }

            override fun onDataNotRetrieved(e: Exception) {
                callback.onDataNotRetrieved(e)
            }
        })
    }
}
