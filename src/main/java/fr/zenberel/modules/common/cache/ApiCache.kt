/*
 * Wraps Retrofit calls in a URL-keyed cache held by CacheManager, choosing between stored and
 * fresh data by a maxCache value. makeCall reads the entry for the request URL, may answer from
 * it, then, unless it returned early, enqueues the call. A successful GET stores a CacheObject
 * built from the response's HTTP headers. Errors, 304 replies and network failures fall back to
 * the stored entry when the strategy allows it. CacheObject pairs data with CacheHeaders, and that
 * header time and max-age decide freshness and the expiration date given to callers. Only GET
 * responses are ever stored.
 */
package fr.zenberel.modules.common.cache

import fr.zenberel.modules.common.rest.exception.HttpErrorException
import fr.zenberel.modules.common.rest.exception.InvalidCacheException
import fr.zenberel.modules.common.rest.exception.InvalidDataException
import fr.zenberel.modules.common.rest.exception.RestException
import fr.zenberel.modules.common.utils.Logger
import java.io.Serializable
import java.util.Locale
import kotlin.random.Random
import org.joda.time.DateTime
import org.joda.time.Seconds
import org.joda.time.format.DateTimeFormat
import retrofit2.Call
import retrofit2.Response

@Suppress("unused")
class ApiCache {

    /**
     * onDataRetrieved can carry a non-null exception when stored data stands in for a failed
     * request, so receivers must not treat a non-null e as a failure on its own.
     */
    interface Callback<T> {
        fun onDataRetrieved(data: T, expirationDate: DateTime, wasInCache: Boolean, e: Exception?)
        fun onDataNotRetrieved(e: Exception)
    }

    /**
     * Is stored through CacheManager under the full request URL.
     */
    class CacheObject<E> : Serializable {
        private var data: E? = null
        private var cacheHeaders: CacheHeaders? = null

        constructor()

        constructor(data: E?, headers: CacheHeaders) {
            this.data = data
            this.cacheHeaders = headers
        }

        fun getData(): E? {
            return data
        }

        fun setData(data: E?) {
            this.data = data
        }

        /**
         * Without headers, an entry is never valid.
         */
        fun isCacheValid(): Boolean {
            return if (cacheHeaders != null) isCacheValid(cacheHeaders!!.getMaxAge()) else false
        }

        /**
         * Age is measured from the header Date, or from the headers' creation time when no Date
         * header was present. With a Date of 10:00:00 and maxAge 300, the entry is valid at
         * 10:04:59 (299 < 300) and stale at 10:05:00.
         */
        fun isCacheValid(maxAge: Int): Boolean {
            var status = false
            cacheHeaders?.run {
                val interval = Seconds.secondsBetween(getDate(), DateTime.now())
                status = interval.seconds < maxAge
            }
            return status
        }

        fun getCacheHeaders(): CacheHeaders? {
            return cacheHeaders
        }

        fun setCacheHeaders(cacheHeaders: CacheHeaders?) {
            this.cacheHeaders = cacheHeaders
        }

        /**
         * Adds 0 to 9999 ms of random jitter, likely to spread refreshes apart. With a Date of
         * 10:00 and a max-age of 300, the result is 10:05:00 plus the jitter. If that time has
         * already passed, say it is now 10:06, the result becomes 10:16, which is now plus
         * DEFAULT_MAX_AGE.
         */
        fun getExpirationDate(): DateTime {
            var date: DateTime
            if (cacheHeaders != null) {
                date = cacheHeaders!!.getExpirationDate().plus(Random.nextLong(0, 10000))
                date.run {
                    if (isAfterNow) {
                        return date
                    }
                }
            }
            date = DateTime.now().plus(DEFAULT_MAX_AGE.toLong() * 1000)
            return date
        }

    }

    /**
     * Keeps the server's freshness data. The date defaults to the creation time and maxAge to 600
     * seconds when the response lacks them.
     */
    class CacheHeaders : Serializable {
        private var lastModified: DateTime? = null
        private var etag: String? = null
        private var date: DateTime = DateTime.now()
        private var maxAge: Int = DEFAULT_MAX_AGE

        constructor() {}

        /**
         * Last-Modified and Date are parsed as RFC 1123 style GMT strings. A value in any other
         * format makes parseDateTime throw, and nothing here catches it.
         */
        constructor(headers: okhttp3.Headers) {
            headers[LAST_MODIFIED]?.run { lastModified = DateTimeFormat.forPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'").withZoneUTC().withLocale(Locale.US).parseDateTime(this) }
            headers[DATE]?.run { date = DateTimeFormat.forPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'").withZoneUTC().withLocale(Locale.US).parseDateTime(this) }
            headers[CACHE_CONTROL]?.run {
                // Only a header that begins with "max-age=" is read. "max-age=300" and
                // "max-age=300, public" give 300, while "no-cache, max-age=300" keeps the default
                // of 600.
                if (startsWith(MAX_AGE)) {
                    try {
                        // Anything after the number up to a comma is dropped. A value that is not
                        // an integer leaves the default in place.
                        maxAge = substring(MAX_AGE.length).substringBefore(',').trim().toInt()
                    } catch (e: Exception) {
                    }
                }
            }
            headers[ETAG]?.run { etag = this }
        }

        fun getLastModified(): DateTime? {
            return lastModified
        }

        fun setLastModified(lastModified: DateTime?) {
            this.lastModified = lastModified
        }

        fun getLastModifiedToString(): String? {
            return lastModified?.let { dateTime ->
                DateTimeFormat
                        .forPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'")
                        .withZoneUTC()
                        .withLocale(Locale.US)
                        .print(dateTime)
            }
        }

        fun getEtag(): String? {
            return etag
        }

        fun getDate(): DateTime {
            return date
        }

        fun setDate(date: DateTime) {
            this.date = date
        }

        fun getMaxAge(): Int {
            return maxAge
        }

        fun setMaxAge(maxAge: Int) {
            this.maxAge = maxAge
        }

        fun getExpirationDate(): DateTime {
            // A Date of 10:00:00 with maxAge 300 gives 10:05:00. Unlike
            // CacheObject.getExpirationDate, this adds no jitter and has no fallback.
            return date.plus(maxAge * 1000L)
        }

    }

    companion object {
        const val DEFAULT_MAX_AGE = 600

        private const val MAX_AGE = "max-age="

        private const val LAST_MODIFIED = "Last-Modified"

        private const val DATE = "Date"

        private const val CACHE_CONTROL = "Cache-Control"

        private const val ETAG = "ETag"

        @JvmStatic
        fun getCachedData(url: String?): CacheObject<*>? {
            // The cast to CacheObject<*> is unchecked for the data type.
            return (CacheManager.getInstance().get(url) as CacheObject<*>?)
        }

        @JvmStatic
        fun <T> getCachedResponse(call: Call<T>): T? {
            val url = call.request().url.toString()
            val cachedResponse = CacheManager.getInstance().get(url) as CacheObject<T>?
            return cachedResponse?.getData()
        }

        @JvmStatic
        fun <U> makeCall(
                call: Call<U>,
                maxCache: Int,
                callback: Callback<U>?
        ) {
            // The full URL, query string included, is the cache key, so two requests that differ
            // only in their parameters have separate entries.
            val url = call.request().url.toString()

            // The entry is read once here and captured by the async callback below, so fallbacks
            // use this snapshot and not any entry stored later.
            val cacheObject: CacheObject<U>? = CacheManager.getInstance().get(url) as CacheObject<U>?

            var calledWithCachedData = false
            // The stored data is used without the network when one of these holds. A positive
            // maxCache is treated as a limit in seconds on the entry's age. ASYNC_IF_NEEDED defers
            // to the server's max-age. ASYNC_IF_NO_CACHE and CACHE_THEN_ASYNC accept the entry at
            // any age.
            if (call.request().method == "GET" && cacheObject?.getData() != null && (maxCache > 0 && cacheObject.isCacheValid(maxCache)
                            || (maxCache == CacheStrategy.ASYNC_IF_NEEDED && cacheObject.isCacheValid())
                            || maxCache == CacheStrategy.ASYNC_IF_NO_CACHE
                            || maxCache == CacheStrategy.CACHE_THEN_ASYNC)
            ) {
                Logger.debug("Use cached data for GET %s", call.request().url.toString())

                callback?.onDataRetrieved(cacheObject.getData()!!, cacheObject.getExpirationDate(), true, null)

                calledWithCachedData = true

                // Only CACHE_THEN_ASYNC goes on to the network after serving stored data, so in
                // that mode the callback can fire twice: once with the stored data and once with
                // the fresh data.
                if (maxCache != CacheStrategy.CACHE_THEN_ASYNC) {
                    return
                }
            }

            call.enqueue(
                    object : retrofit2.Callback<U> {

                        override fun onResponse(call: Call<U>, response: Response<U>) {
                            val data = response.body()

                            if (call.request().method == "GET") {
                                if (response.isSuccessful && data != null) {
                                    val cacheHeaders = CacheHeaders(response.headers())
                                    val newCacheObject = CacheObject<U>(data, cacheHeaders)
                                    // With NO_CACHE, fresh data reaches the callback but is not
                                    // stored. Any older entry stays in place.
                                    if (maxCache != CacheStrategy.NO_CACHE) {
                                        CacheManager.getInstance().put(url, newCacheObject)
                                    }
                                    callback?.onDataRetrieved(data, newCacheObject.getExpirationDate(), false, null)

                                } else if (response.code() == 304) {
                                    // A 304 can only be answered from the snapshot. With no stored
                                    // data, the failure is reported unless the stored data was
                                    // already delivered.
                                    if (cacheObject?.getData() != null) {
                                        Logger.debug("Use cached data for GET %s", call.request().url.toString())
                                        callback?.onDataRetrieved(cacheObject.getData()!!, cacheObject.getExpirationDate(), true, null)
                                    } else if (callback != null && !calledWithCachedData) {
                                        callback.onDataNotRetrieved(InvalidCacheException())
                                    }
                                } else {
                                    // A successful response with a null body becomes
                                    // InvalidDataException, while a non-2xx response becomes
                                    // HttpErrorException with its code, message and error body.
                                    val e: Exception = if (!response.isSuccessful)
                                        HttpErrorException(response.code(), response.message(), response.errorBody()?.string())
                                    else
                                        InvalidDataException()

                                    // NO_CACHE and ASYNC_ONLY report the error instead of falling
                                    // back. Otherwise the stored data is delivered with the error
                                    // attached as e.
                                    if (maxCache != CacheStrategy.NO_CACHE && maxCache != CacheStrategy.ASYNC_ONLY && cacheObject?.getData() != null) {
                                        Logger.debug("Use cached data for GET %s", call.request().url.toString())
                                        callback?.onDataRetrieved(cacheObject.getData()!!, cacheObject.getExpirationDate(), true, e)
                                    } else if (callback != null && !calledWithCachedData) {
                                        callback.onDataNotRetrieved(e)
                                    }
                                }
                            } else {
                                // Non-GET responses are never cached and use the current time as
                                // their expiration date.
                                if (response.isSuccessful && data != null) {
                                    callback?.onDataRetrieved(data, DateTime.now(), false, null)
                                } else {
                                    val e: Exception =
                                            if (!response.isSuccessful)
                                                HttpErrorException(response.code(), response.message(), response.errorBody()?.string())
                                            else
                                                InvalidDataException()

                                    callback?.onDataNotRetrieved(e)
                                }
                            }
                        }

                        override fun onFailure(call: Call<U>, t: Throwable) {
                            // A transport failure follows the same fallback rule as an HTTP error,
                            // with the throwable wrapped in RestException.
                            if (call.request().method == "GET" &&
                                    cacheObject?.getData() != null &&
                                    maxCache != CacheStrategy.NO_CACHE &&
                                    maxCache != CacheStrategy.ASYNC_ONLY) {
                                Logger.debug("Use cached data for GET %s", call.request().url.toString())

                                callback?.onDataRetrieved(cacheObject.getData()!!, cacheObject.getExpirationDate(), true, RestException(t))
                            } else {
                                Logger.error("", t)
                                callback?.onDataNotRetrieved(RestException(t))
                            }
                        }

                    }
            )
        }

        fun <T> clearCache(call: Call<T>) {
            val url = call.request().url.toString()
            CacheManager.getInstance().del(url)
        }
    }

}
