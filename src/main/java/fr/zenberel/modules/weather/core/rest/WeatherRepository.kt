/*
 * Requests a source's forecast through WeatherService and passes the call, with the cache limit
 * and callback, to BaseRepository's result-DTO handling.
 */
package fr.zenberel.modules.weather.core.rest

import fr.zenberel.modules.common.cache.ApiCache
import fr.zenberel.modules.common.rest.BaseRepository
import fr.zenberel.modules.common.rest.service.ApiServiceBuilder
import fr.zenberel.modules.weather.core.model.Weather

class WeatherRepository : BaseRepository<WeatherService>(WeatherService::class.java, ApiServiceBuilder()) {

    fun getWeather(sourceId: Long, maxCache: Int, callback: ApiCache.Callback<Weather>) {
        // maxCache is the cacheStrategy that WeatherManager passes through.
        makeCallWithResultDTOResponse(service.getWeather(sourceId), maxCache, callback)
    }
}
