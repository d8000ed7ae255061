package fr.zenberel.modules.employment.core.rest

import fr.zenberel.modules.common.rest.dto.ResultDTO
import fr.zenberel.modules.employment.core.model.EmploymentConfiguration
import fr.zenberel.modules.employment.core.model.EmploymentSearch
import fr.zenberel.modules.employment.core.model.JobTitles

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Interface EmploymentService handles the employment module REST API.
 */
interface EmploymentService {

    /**
     * Load the employment module configuration.
     */
    @GET("moduleemployment/{sourceId}")
    fun getConfiguration(@Path("sourceId") sourceId: Long): Call<ResultDTO<EmploymentConfiguration>>

    /**
     * Search for job offer.
     */
    @GET("moduleemployment/{sourceId}/search")
    fun getEmployments(@Path("sourceId") sourceId: Long, @Query("what") jobTitle: String?, @Query("contractTypes") contractTypeIds: String?, @Query("limit") limit: Long, @Query("page") page: Long): Call<ResultDTO<EmploymentSearch>>

    /**
     * Search for job titles.
     */
    @GET("moduleemployment/{sourceId}/jobtext")
    fun getJobTitles(@Path("sourceId") sourceId: Long, @Query("query") jobTitle: String): Call<ResultDTO<JobTitles>>
}
