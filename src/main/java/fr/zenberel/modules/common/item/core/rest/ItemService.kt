/*
 * Declares the Retrofit endpoints for a generic source: its category list, the items of one
 * category, and one item by id. Each answers a ResultDTO wrapper around the payload.
 */
package fr.zenberel.modules.common.item.core.rest

import fr.zenberel.modules.common.category.core.model.BaseCategory
import fr.zenberel.modules.common.model.DynamicItem
import fr.zenberel.modules.common.rest.dto.ResultDTO
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface ItemService {
    @GET("generic/{sourceId}/category")
    fun getCategories(@Path("sourceId") sourceId: Long): Call<ResultDTO<List<BaseCategory>>>

    @GET("generic/{sourceId}/category/{categoryId}/data/")
    fun getItems(@Path("sourceId") sourceId: Long, @Path("categoryId") categoryId: String): Call<ResultDTO<List<DynamicItem>>>

    /**
     * The three path segments identify the item, while the time, width and height values travel as
     * query parameters.
     */
    @GET("generic/{sourceId}/category/{categoryId}/data/{id}")
    fun getItemById(@Path("sourceId") sourceId: Long,
                    @Path("categoryId") categoryId: String,
                    @Path("id") id: String,
                    @Query("time") timestamp: Long,
                    @Query("width") width: Int,
                    @Query("height") height: Int): Call<ResultDTO<DynamicItem>>
}
