/*
 * Maps the ARTICLE module type to an article fragment. It reads the source's "articleId" param
 * into an otherwise empty Article and passes that as the fragment's article argument, so the
 * fragment has only an id to load from.
 */
package fr.zenberel.modules.article;

import android.content.Context;

import fr.zenberel.modules.article.ui.ArticleFragment_;
import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.BaseModuleFactory;
import fr.zenberel.modules.common.config.Source;
import fr.zenberel.modules.common.model.item.Article;
import fr.zenberel.modules.common.modules.ModuleType;

import org.androidannotations.api.builder.FragmentBuilder;

/**
 * Plugs the article module into the common module system: a source shows the article of its "articleId" param.
 */
public class ModuleArticleFactory extends BaseModuleFactory {
    @Override
    public ModuleType getType() {
        return ModuleType.ARTICLE;
    }

    @Override
    public FragmentBuilder<?, ? extends AbstractModuleFragment> buildFragmentBuilder(final Context context,
                                                                                     final Source source) {
        Article article = new Article();
        // A missing param gives id 0. A non-numeric value makes Long.parseLong throw
        // NumberFormatException; for example "42" gives id 42.
        article.setId(Long.parseLong(source.getString("articleId", "0")));
        return ArticleFragment_.builder().article(article);
    }
}
