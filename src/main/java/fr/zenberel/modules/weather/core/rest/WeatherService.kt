package fr.zenberel.modules.weather.core.rest

import fr.zenberel.modules.common.rest.dto.ResultDTO
import fr.zenberel.modules.weather.core.model.Weather

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

/**
 * The weather module REST API.
 */
interface WeatherService {

    /**
     * The forecast of the source's city, today first.
     */
    @GET("moduleweather/{sourceId}")
    fun getWeather(@Path("sourceId") sourceId: Long): Call<ResultDTO<Weather>>
}
