/*
 * Declares the Retrofit endpoints of the inform module. Each method returns an unexecuted Call
 * that InformRepository runs. The lookups answer with a ResultDTO that wraps the payload, and the
 * issue upload answers with a raw ResponseBody.
 */
package fr.zenberel.modules.inform.core.rest

import fr.zenberel.modules.common.rest.dto.ResultDTO
import fr.zenberel.modules.inform.core.model.InformConfiguration
import fr.zenberel.modules.inform.core.rest.dto.GetSheetsDTO
import fr.zenberel.modules.inform.core.rest.dto.SheetDTO

import okhttp3.MultipartBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path

interface InformService {

    @GET("moduleinform/{sourceId}")
    fun getConfiguration(@Path("sourceId") sourceId: Long?): Call<ResultDTO<InformConfiguration>>

    @POST("signalements")
    fun getSheets(@Body dto: GetSheetsDTO): Call<ResultDTO<ArrayList<SheetDTO>>>

    @POST("signalements/secure")
    fun getSheetsSecurely(@Body dto: GetSheetsDTO): Call<ResultDTO<ArrayList<SheetDTO>>>

    /**
     * Retrofit sends each MultipartBody.Part in the list as its own part, using the name and file
     * name already set on it.
     */
    @Multipart
    @POST("moduleinform/{sourceId}/inform")
    fun reportIssue(@Path("sourceId") sourceId: Long, @Part files: List<MultipartBody.Part>): Call<ResponseBody>

}
