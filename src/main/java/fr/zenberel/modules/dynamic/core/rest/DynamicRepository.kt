/*
 * Fetches a dynamic source's configuration and its item list through DynamicService. Both calls
 * pass the maximum cache setting and the callback on to the base repository's call handling. The
 * two calls are independent of each other; DynamicFragment chains them.
 */
package fr.zenberel.modules.dynamic.core.rest

import fr.zenberel.modules.common.cache.ApiCache
import fr.zenberel.modules.common.rest.BaseRepository
import fr.zenberel.modules.common.rest.service.ApiServiceBuilder
import fr.zenberel.modules.dynamic.core.model.Configuration
import fr.zenberel.modules.dynamic.core.model.Item

/**
 * Configuration and items of a dynamic source.
 */
class DynamicRepository : BaseRepository<DynamicService>(DynamicService::class.java, ApiServiceBuilder()) {

    fun getConfiguration(sourceId: Long, maxCache: Int, callback: ApiCache.Callback<Configuration>) {
        makeCallWithResultDTOResponse(service.getConfiguration(sourceId), maxCache, callback)
    }

    fun getItems(sourceId: Long, maxCache: Int, callback: ApiCache.Callback<List<Item>>) {
        makeCallWithResultDTOResponse(service.getItems(sourceId), maxCache, callback)
    }
}
