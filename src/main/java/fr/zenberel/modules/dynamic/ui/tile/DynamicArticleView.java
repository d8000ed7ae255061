/*
 * Article tile whose date text reflects the active date filter interval. When the item holds an
 * Article and an interval is set, the article formats its date against that interval. If the
 * article returns no text, its publish date is formatted as an open interval. Otherwise the
 * generic publish-date format applies.
 */
package fr.zenberel.modules.dynamic.ui.tile;

import android.content.Context;
import android.view.ViewGroup;

import fr.zenberel.modules.common.model.item.Article;
import fr.zenberel.modules.common.utils.DateUtils;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.dynamic.core.model.Item;

public class DynamicArticleView extends DynamicItemView {

    public DynamicArticleView(ViewGroup parent) {
        super(parent, "DYNAMIC_ARTICLE");
    }

    @Override
    protected String formattedDate(Context context, Item item) {
        if(dateFilterInterval != null && item.getData() instanceof Article) {
            Article article = (Article) item.getData();
            String formatted = article.computeFormattedDate(context, dateFilterInterval);
            if(StringUtils.hasLength(formatted)) {
                return formatted;
            }
            else {
                // Fallback when the interval-based text is empty: the publish date formatted with
                // a null end.
                return DateUtils.formatInterval(context, article.getPublishDate(), null);
            }
        }
        // Non-article data, or no interval, keeps the base long-date format.
        return super.formattedDate(context, item);
    }
}
