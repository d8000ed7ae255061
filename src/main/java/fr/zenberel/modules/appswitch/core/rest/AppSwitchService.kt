package fr.zenberel.modules.appswitch.core.rest

import fr.zenberel.modules.appswitch.core.model.AppVersion
import fr.zenberel.modules.common.rest.dto.ResultDTO

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

/**
 * The app switch module REST API.
 */
interface AppSwitchService {

    /**
     * The apps listed by the switcher source.
     */
    @GET("moduleappswitch/{sourceId}")
    fun getConfiguration(@Path("sourceId") sourceId: Long): Call<ResultDTO<List<AppVersion>>>
}
