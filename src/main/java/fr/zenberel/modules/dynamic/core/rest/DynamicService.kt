/*
 * Retrofit declarations of the two endpoints of a dynamic source. sourceId fills the path, and
 * each response wraps its payload, a configuration or a list of items, in a ResultDTO.
 */
package fr.zenberel.modules.dynamic.core.rest

import fr.zenberel.modules.common.rest.dto.ResultDTO
import fr.zenberel.modules.dynamic.core.model.Configuration
import fr.zenberel.modules.dynamic.core.model.Item

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

/**
 * REST API of the dynamic module.
 */
interface DynamicService {

    @GET("moduledynamic/{sourceId}")
    fun getConfiguration(@Path("sourceId") sourceId: Long): Call<ResultDTO<Configuration>>

    @GET("moduledynamic/{sourceId}/items")
    fun getItems(@Path("sourceId") sourceId: Long): Call<ResultDTO<List<Item>>>
}
