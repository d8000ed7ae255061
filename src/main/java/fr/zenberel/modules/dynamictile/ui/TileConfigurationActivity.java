/*
 * Drives a two-step choice for a dashboard tile. afterViews loads the source's categories and
 * shows them, or closes the activity when they cannot be retrieved. A category tap comes back to
 * showItemListFragment, and the item picked there comes back to onItemChosen. That method writes
 * the item and category ids into every visible widget holder whose id is widgetId, on every
 * dashboard. It then reloads the dashboards, forces a customization send and closes.
 */
package fr.zenberel.modules.dynamictile.ui;

import fr.zenberel.modules.common.AbstractActivity;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.category.core.model.BaseCategory;
import fr.zenberel.modules.common.dashboard.data.Dashboard;
import fr.zenberel.modules.common.dashboard.data.DashboardManager;
import fr.zenberel.modules.common.item.core.ItemManager;
import fr.zenberel.modules.common.model.DynamicItem;
import fr.zenberel.modules.common.userpreference.UserPreferenceManager;
import fr.zenberel.modules.common.widget.WidgetHolder;

import java.util.List;

import org.joda.time.DateTime;

/**
 * Configures a dynamic tile of a dashboard (widget widgetId): the user picks a category, then one of its items,
 * which the tile then shows.
 */
public class TileConfigurationActivity extends AbstractActivity {

    /**
     * Compared with each holder's id in onItemChosen. If no holder matches, nothing is saved, but
     * the reload and send still happen.
     */
    int widgetId;

    @Override
    protected void afterViews() {
        setTitle(overidedTitle);
        ItemManager itemManager = new ItemManager();
        itemManager.setSourceId(sourceId);
        setLoadingState(true);
        itemManager.retrieveCategories(CacheStrategy.ASYNC_IF_NEEDED, new ApiCache.Callback<List<BaseCategory>>() {
            @Override
            public void onDataRetrieved(List<BaseCategory> categories, DateTime expirationDate, boolean wasInCache, Exception e) {
                setLoadingState(false);
                showCategoryListFragment(categories);
            }

            @Override
            public void onDataNotRetrieved(Exception e) {
                setLoadingState(false);
                // Without categories there is nothing to choose, so the activity closes.
                finish();
            }
        });
    }

    protected void showCategoryListFragment(List<BaseCategory> categories) {
        startFragmentWithTag("categories", CategoryListFragment.newInstance(categories), false, false);
    }

    protected void showItemListFragment(BaseCategory category) {
        // The item screen is built with this category, which it shows and loads items for,
        // together with the source id and title.
        startFragmentWithTag("items", ItemListFragment_.builder().sourceId(sourceId).overrideTitle(overidedTitle).category(category).build(), true, true);
    }

    /**
     * The widget shows the item from now on: saved with its dashboard, sent with the customization.
     */
    void onItemChosen(BaseCategory category, DynamicItem item) {
        for (Dashboard dashboard : DashboardManager.getInstance().getDashboards()) {
            // Tracked per dashboard, so only dashboards that hold the widget are reordered.
            boolean changed = false;
            for (WidgetHolder holder : dashboard.getVisibleWidgetHolders()) {
                if (holder.getId() == widgetId) {
                    holder.setItemId(item.getId());
                    holder.setCategoryId(category.getId());
                    changed = true;
                }
            }
            if (changed) {
                // saves the dashboard's widgets
                dashboard.reOrder();
            }
        }
        // new holders, so the dashboard builds the tile again
        DashboardManager.getInstance().loadDashboards(this);
        UserPreferenceManager.getInstance().forceCustomizationSend(this);
        finish();
    }
}
