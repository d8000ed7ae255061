/*
 * Passes article requests, by numeric id or by import id, to one ArticleRepository with the
 * ASYNC_IF_NEEDED cache strategy. The article comes back through the given callback, not as a
 * return value.
 */
package fr.zenberel.modules.article.core;

import fr.zenberel.modules.article.core.rest.ArticleRepository;
import fr.zenberel.modules.common.AbstractManager;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.model.item.Article;

/**
 * Loads one full article, by id or by import id.
 */
public class ArticleManager extends AbstractManager {

    /**
     * Each manager instance builds its own repository.
     */
    private final ArticleRepository repository = new ArticleRepository();

    public void retrieveArticle(ApiCache.Callback<Article> cb, long id) {
        repository.getArticle(id, CacheStrategy.ASYNC_IF_NEEDED, cb);
    }

    public void retrieveArticleByImportId(ApiCache.Callback<Article> cb, String importId) {
        repository.getArticleByImportId(importId, CacheStrategy.ASYNC_IF_NEEDED, cb);
    }
}
