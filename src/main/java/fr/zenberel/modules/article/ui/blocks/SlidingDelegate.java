package fr.zenberel.modules.article.ui.blocks;

import android.content.Context;
import android.view.ViewStub;

import fr.zenberel.modules.article.ui.ArticleFragment;
import fr.zenberel.modules.common.model.item.Article;

/**
 * Sliding content block. SlidingContent carries no entries yet, so there is nothing to show.
 */
public class SlidingDelegate extends BlockDelegate {

    public SlidingDelegate(Article article, ViewStub viewStub, ArticleFragment articleFragment) {
        super(article, viewStub);
    }

    /**
     * Inflates nothing, so the stub stays hidden.
     */
    @Override
    public void init(Context context) {
    }
}
