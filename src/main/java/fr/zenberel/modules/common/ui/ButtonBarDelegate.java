/*
 * Fills an item screen's button bar, clearing it first, so init() can run again on the same bar.
 * Up to three buttons are added, each inflated from one item layout: a favourite toggle when
 * favourites are supported, share unless the app is in kiosk mode, and add to dashboard when a
 * handler is given. The fragment argument is not read.
 */
package fr.zenberel.modules.common.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.AddToDashboardInterface;
import fr.zenberel.modules.common.R;
import fr.zenberel.modules.common.config.ClientConfig;
import fr.zenberel.modules.common.favorite.FavoriteManager;
import fr.zenberel.modules.common.model.item.Article;
import fr.zenberel.modules.common.utils.ShareUtils;
import fr.zenberel.modules.common.utils.StringUtils;

/**
 * Action bar of an item screen: favourite (or subscription) toggle, share, add to the dashboard. The bar is
 * hidden when no action applies.
 */
public class ButtonBarDelegate {

    public void init(AbstractModuleFragment fragment, View buttonBar, final Article article, final AddToDashboardInterface addToDashboard) {
        if (buttonBar == null) {
            return;
        }
        final ViewGroup bar = (ViewGroup) buttonBar;
        final Context context = bar.getContext();
        // Clearing first keeps a repeated init() from duplicating buttons.
        bar.removeAllViews();

        if (FavoriteManager.isSupported()) {
            final View favorite = addButton(bar, FavoriteManager.getActionIconDrawable(context, article, true), FavoriteManager.getActionText(context, article));
            favorite.setOnClickListener(v -> {
                FavoriteManager.toggle(context, article);
                // After the toggle, the same button is rebound with the new icon and text, so it
                // reflects the new state without rebuilding the bar.
                bind(favorite, FavoriteManager.getActionIconDrawable(context, article, true), FavoriteManager.getActionText(context, article));
            });
        }
        if (!ClientConfig.getInstance().kiosk) {
            // Passes the article name plus its website, or the name again when the website is
            // empty or null.
            addButton(bar, R.drawable.lp_common_share, R.string.share).setOnClickListener(v ->
                    ShareUtils.shareUrlOrText(context, article.getName(),
                            StringUtils.hasLength(article.getWebsite()) ? article.getWebsite() : article.getName()));
        }
        if (addToDashboard != null) {
            addButton(bar, R.drawable.ui_add_to_dashboard, R.string.lp_common_add_to_dashboard)
                    .setOnClickListener(v -> addToDashboard.addToDashboard(article));
        }
        // With no button added (favourites unsupported, kiosk mode and no dashboard handler), the
        // bar is hidden.
        bar.setVisibility(bar.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Inflated with the bar as parent, so its layout params apply, but attached explicitly by
     * addView.
     */
    private static View addButton(ViewGroup bar, int icon, int text) {
        View button = LayoutInflater.from(bar.getContext()).inflate(R.layout.lp_common_button_bar_item, bar, false);
        bind(button, icon, text);
        bar.addView(button);
        return button;
    }

    private static void bind(View button, int icon, int text) {
        ((ImageView) button.findViewById(R.id.icon)).setImageResource(icon);
        ((TextView) button.findViewById(R.id.label)).setText(text);
    }
}
