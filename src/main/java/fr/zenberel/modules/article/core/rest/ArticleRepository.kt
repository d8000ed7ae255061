package fr.zenberel.modules.article.core.rest

import fr.zenberel.modules.common.cache.ApiCache
import fr.zenberel.modules.common.model.item.Article
import fr.zenberel.modules.common.rest.BaseRepository
import fr.zenberel.modules.common.rest.service.ApiServiceBuilder

/**
 * One full article from the platform, by id or by import id (the paths of the app's deep links).
 */
class ArticleRepository : BaseRepository<ArticleService>(ArticleService::class.java, ApiServiceBuilder()) {

    /**
     * maxCache takes a CacheStrategy value, as ArticleManager passes. The service wraps the
     * Article in a ResultDTO.
     */
    fun getArticle(id: Long, maxCache: Int, callback: ApiCache.Callback<Article>) {
        makeCallWithResultDTOResponse(service.getArticle(id), maxCache, callback)
    }

    fun getArticleByImportId(importId: String, maxCache: Int, callback: ApiCache.Callback<Article>) {
        makeCallWithResultDTOResponse(service.getArticleByImportId(importId), maxCache, callback)
    }
}
