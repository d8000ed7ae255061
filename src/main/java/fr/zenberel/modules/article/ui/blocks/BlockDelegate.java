package fr.zenberel.modules.article.ui.blocks;

import android.content.Context;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.annotation.StringRes;

import fr.zenberel.modules.article.R;
import fr.zenberel.modules.common.model.item.Article;
import fr.zenberel.modules.common.utils.ResourceUtil;

import java.lang.ref.WeakReference;

/**
 * One block of the article screen: inflates its stub when the article has data for it.
 */
public abstract class BlockDelegate {

    protected final Article article;
    /**
     * Held weakly so a delegate does not keep the view hierarchy alive. Subclasses must handle
     * get() returning null.
     */
    protected final WeakReference<ViewStub> viewStub;

    public BlockDelegate(Article article, ViewStub viewStub) {
        this.article = article;
        this.viewStub = new WeakReference<>(viewStub);
    }

    public abstract void init(Context context);

    /**
     * Section header: the text in the app's primary colour.
     */
    protected void applySectionStyle(TextView header, @StringRes int text) {
        header.setText(text);
        header.setTextColor(ResourceUtil.getColor(header.getContext(), R.attr.zenberel_color_primary));
    }
}
