/*
 * Retrofit endpoints for one article wrapped in a ResultDTO: by id in the path, or by importId as
 * a query parameter, for example data/article?importId=x.
 */
package fr.zenberel.modules.article.core.rest

import fr.zenberel.modules.common.model.item.Article
import fr.zenberel.modules.common.rest.dto.ResultDTO
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface ArticleService {
    @GET("data/article/{id}")
    fun getArticle(@Path("id") id: Long): Call<ResultDTO<Article>>

    @GET("data/article")
    fun getArticleByImportId(@Query("importId") importId: String): Call<ResultDTO<Article>>
}
