/*
 * Thin repository over the Retrofit ItemService for generic sources. Each method builds the
 * matching service call and passes it, with the caller's maxCache and callback unchanged, to
 * BaseRepository's makeCallWithResultDTOResponse, which decides how the call runs and reaches the
 * callback.
 */
package fr.zenberel.modules.common.item.core.rest

import fr.zenberel.modules.common.cache.ApiCache
import fr.zenberel.modules.common.category.core.model.BaseCategory
import fr.zenberel.modules.common.model.DynamicItem
import fr.zenberel.modules.common.rest.BaseRepository
import fr.zenberel.modules.common.rest.service.ApiServiceBuilder

class ItemRepository : BaseRepository<ItemService>(ItemService::class.java, ApiServiceBuilder()) {

    fun getCategories(sourceId: Long, maxCache: Int, callback: ApiCache.Callback<List<BaseCategory>>) {
        makeCallWithResultDTOResponse(service.getCategories(sourceId), maxCache, callback)
    }

    fun getItems(sourceId: Long, categoryId: String, maxCache: Int, callback: ApiCache.Callback<List<DynamicItem>>) {
        makeCallWithResultDTOResponse(service.getItems(sourceId, categoryId), maxCache, callback)
    }

    /**
     * timestamp, width and height are forwarded as the time, width and height query parameters of
     * the request.
     */
    fun getItemById(sourceId: Long, categoryId: String, id: String, timestamp: Long, width: Int, height: Int, maxCache: Int, callback: ApiCache.Callback<DynamicItem>) {
        makeCallWithResultDTOResponse(service.getItemById(sourceId, categoryId, id, timestamp, width, height), maxCache, callback)
    }

}
