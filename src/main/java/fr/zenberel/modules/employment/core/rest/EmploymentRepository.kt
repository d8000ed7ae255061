/*
 * Gives callers the employment endpoints with caching. Each method builds a Call from the
 * EmploymentService that BaseRepository creates with ApiServiceBuilder, then hands it to
 * makeCallWithResultDTOResponse along with maxCache and the callback.
 */
package fr.zenberel.modules.employment.core.rest

import fr.zenberel.modules.common.cache.ApiCache
import fr.zenberel.modules.common.rest.BaseRepository
import fr.zenberel.modules.common.rest.service.ApiServiceBuilder
import fr.zenberel.modules.employment.core.model.EmploymentConfiguration
import fr.zenberel.modules.employment.core.model.EmploymentSearch
import fr.zenberel.modules.employment.core.model.JobTitles

/**
 * Handle all custom calls to retrieve employment information.
 */
class EmploymentRepository : BaseRepository<EmploymentService>(EmploymentService::class.java, ApiServiceBuilder()) {

    /**
     * sourceId fills the {sourceId} path segment of every employment endpoint.
     */
    fun getConfiguration(sourceId: Long, maxCache: Int, callback: ApiCache.Callback<EmploymentConfiguration>) {
        makeCallWithResultDTOResponse(service.getConfiguration(sourceId), maxCache, callback)
    }

    /**
     * jobTitle and contractTypeIds are non-null here, although the service accepts nulls, and
     * limit and page are sent as query values for paging.
     */
    fun getEmployments(sourceId: Long, jobTitle: String, contractTypeIds: String, limit: Long, page: Long, maxCache: Int, callback: ApiCache.Callback<EmploymentSearch>) {
        makeCallWithResultDTOResponse(service.getEmployments(sourceId, jobTitle, contractTypeIds, limit, page), maxCache, callback)
    }

    fun getJobTitles(sourceId: Long, jobTitle: String, maxCache: Int, callback: ApiCache.Callback<JobTitles>) {
        makeCallWithResultDTOResponse(service.getJobTitles(sourceId, jobTitle), maxCache, callback)
    }
}
