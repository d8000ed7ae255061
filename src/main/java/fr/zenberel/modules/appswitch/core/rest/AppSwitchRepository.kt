/*
 * Fetches AppVersion configuration lists for a source id by handing the service call to the base
 * repository's cached call path.
 */
package fr.zenberel.modules.appswitch.core.rest

import fr.zenberel.modules.appswitch.core.model.AppVersion
import fr.zenberel.modules.common.cache.ApiCache
import fr.zenberel.modules.common.rest.BaseRepository
import fr.zenberel.modules.common.rest.service.ApiServiceBuilder

class AppSwitchRepository : BaseRepository<AppSwitchService>(AppSwitchService::class.java, ApiServiceBuilder()) {

    /**
     * maxCache is passed through unchanged, so it carries the same meaning as in
     * ApiCache.makeCall.
     */
    fun getConfiguration(sourceId: Long, maxCache: Int, callback: ApiCache.Callback<List<AppVersion>>) {
        makeCallWithResultDTOResponse(service.getConfiguration(sourceId), maxCache, callback)
    }

}
