/*
 * Fills the prices block of an article page. init reads the article's prices text and, only when
 * there is some text and the stub is still available, inflates the stub, styles its header and
 * shows the text as HTML or as plain text.
 */
package fr.zenberel.modules.article.ui.blocks;

import android.content.Context;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import fr.zenberel.modules.article.R;
import fr.zenberel.modules.common.model.item.Article;
import fr.zenberel.modules.common.utils.StringUtils;

/**
 * Prices block: the article's prices text (HTML or plain) under a header.
 */
public class PriceDelegate extends BlockDelegate {

    public PriceDelegate(Article article, ViewStub viewStub) {
        super(article, viewStub);
    }

    @Override
    public void init(Context context) {
        String prices = article.getPrices();
        ViewStub stub = viewStub.get();
        if (!StringUtils.hasLength(prices) || stub == null) {
            return;
        }
        // Inflating comes after the checks so an article without prices keeps the empty stub,
        // which takes no space.
        View inflated = stub.inflate();
        applySectionStyle(inflated.findViewById(R.id.header), R.string.lp_article_section_prices);
        ((TextView) inflated.findViewById(R.id.text)).setText(StringUtils.isHtml(prices) ? StringUtils.fromHtml(prices) : prices);
    }
}
