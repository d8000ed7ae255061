/*
 * Wraps the InformService endpoints for the inform module: each public method builds a Retrofit
 * Call and hands it to a BaseRepository helper along with the caller's callback. Configuration and
 * sheet lookups go through makeCallWithResultDTOResponse with a cache limit, and their callbacks
 * are typed on the payload rather than on the ResultDTO wrapper that the service declares. Issue
 * reports are sent as a multipart upload with no caching.
 */
package fr.zenberel.modules.inform.core.rest

import fr.zenberel.modules.common.cache.ApiCache
import fr.zenberel.modules.common.cache.CacheStrategy
import fr.zenberel.modules.common.rest.BaseRepository
import fr.zenberel.modules.common.rest.service.ApiServiceBuilder
import fr.zenberel.modules.inform.core.model.InformConfiguration
import fr.zenberel.modules.inform.core.rest.dto.GetSheetsDTO
import fr.zenberel.modules.inform.core.rest.dto.SheetDTO

import java.io.File

import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody

class InformRepository : BaseRepository<InformService>(InformService::class.java, ApiServiceBuilder()) {

    fun getConfiguration(sourceId: Long, maxCache: Int, callback: ApiCache.Callback<InformConfiguration>) {
        val call = service.getConfiguration(sourceId)
        super.makeCallWithResultDTOResponse(call, maxCache, callback)
    }

    fun getSheets(dto: GetSheetsDTO, maxCache: Int, callback: ApiCache.Callback<ArrayList<SheetDTO>>) {
        val call = service.getSheets(dto)
        super.makeCallWithResultDTOResponse(call, maxCache, callback)
    }

    /**
     * The request body is the same as in getSheets but goes to the secure endpoint, and the cache
     * and callback path is the same.
     */
    fun getSheetsSecurely(dto: GetSheetsDTO, maxCache: Int, callback: ApiCache.Callback<ArrayList<SheetDTO>>) {
        val call = service.getSheetsSecurely(dto)
        super.makeCallWithResultDTOResponse(call, maxCache, callback)
    }

    fun reportIssue(sourceId: Long, json: String, images: List<File>, callback: ApiCache.Callback<ResponseBody>) {
        val files = mutableListOf<MultipartBody.Part>()
        val jsonBody = json.toByteArray().toRequestBody(MultipartBody.FORM)
        // The JSON text becomes the "issue" part, named issue.json, and is always the first part.
        // With an empty images list it is the only part sent.
        files.add(MultipartBody.Part.createFormData("issue", "issue.json", jsonBody))
        // Each image file adds one "images" part that carries the file's own name, so two images
        // give three parts in all.
        images.forEach { image ->
            val imageBody = image.asRequestBody(MultipartBody.FORM)
            files.add(MultipartBody.Part.createFormData("images", image.name, imageBody))
        }
        val call = service.reportIssue(sourceId, files)
        // Unlike the lookups, the report uses CacheStrategy.NO_CACHE, and its callback receives
        // the raw ResponseBody.
        super.makeCall(call, CacheStrategy.NO_CACHE, callback)
    }
}
