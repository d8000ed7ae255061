package fr.zenberel.modules.common.rest.service

import fr.zenberel.modules.common.cache.ApiCache
import fr.zenberel.modules.common.config.ClientConfig
import okhttp3.Request

/**
 * Services of the app's own backend, rooted at ClientConfig's root URL. A GET whose answer is
 * cached is sent as a conditional request (ETag / Last-Modified), so the server may answer 304.
 */
class ApiServiceBuilder : AbstractServiceBuilder(ClientConfig.getInstance().rootUrl + "/") {

    override fun alterRequest(request: Request): Request {
        // Only GET requests are made conditional; other methods go out unchanged.
        if (request.method != "GET") {
            return request
        }
        // With no cached entry or no cache headers, the request is sent as it is.
        val headers = ApiCache.getCachedData(request.url.toString())?.getCacheHeaders() ?: return request
        val builder = request.newBuilder()
        // Each header is added only when the cache holds a value for it.
        headers.getEtag()?.let { builder.header("If-None-Match", it) }
        headers.getLastModifiedToString()?.let { builder.header("If-Modified-Since", it) }
        return builder.build()
    }
}
