/*
 * Rebuilds a container of text badges, one per dynamic data entry of an article, in list order,
 * each showing the entry's title. A null container is ignored. A null article or a list without
 * items hides the container.
 */
package fr.zenberel.modules.common.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.zenberel.modules.common.R;
import fr.zenberel.modules.common.model.item.Article;
import fr.zenberel.modules.common.model.item.DynamicData;
import fr.zenberel.modules.common.utils.CollectionUtils;

/**
 * Shows the dynamic data of an article as badges; the container is hidden when there is none.
 */
public class DynamicDataDelegate {

    public static void populate(Article article, ViewGroup container) {
        if (container == null) {
            return;
        }
        // Old badges are removed before the checks, so a reused container never keeps a previous
        // article's badges, even when it is then hidden.
        container.removeAllViews();
        if (article == null || !CollectionUtils.hasItems(article.getDynamicDatas())) {
            container.setVisibility(View.GONE);
            return;
        }
        for (DynamicData data : article.getDynamicDatas()) {
            // Inflated against the container for its layout params but attached by addView.
            TextView badge = (TextView) LayoutInflater.from(container.getContext()).inflate(R.layout.lp_common_dynamic_data_item, container, false);
            badge.setText(data.getTitle());
            container.addView(badge);
        }
        container.setVisibility(View.VISIBLE);
    }
}
