package fr.zenberel.modules.login.core.rest

import fr.zenberel.modules.common.rest.dto.ResultDTO
import fr.zenberel.modules.login.core.model.config.Configuration
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Every call is scoped by the login module's source id, and only logout answers without a
 * ResultDTO wrapper.
 */
interface LoginService {

    @GET("modulelogin/{sourceId}")
    fun getConfiguration(@Path("sourceId") sourceId: Long): Call<ResultDTO<Configuration>>

    /** body: username, password (in-app) or accessToken (Facebook) */
    @POST("modulelogin/{sourceId}/{provider}")
    fun login(@Path("sourceId") sourceId: Long, @Path("provider") provider: String, @Body body: Map<String, String>): Call<ResultDTO<SessionDTO>>

    /** body: token; answers a new token for the same session */
    @POST("modulelogin/{sourceId}/token")
    fun token(@Path("sourceId") sourceId: Long, @Body body: Map<String, String>): Call<ResultDTO<SessionDTO>>

    /** body: token; ends the session */
    @POST("modulelogin/{sourceId}/logout")
    fun logout(@Path("sourceId") sourceId: Long, @Body body: Map<String, String>): Call<ResponseBody>
}
