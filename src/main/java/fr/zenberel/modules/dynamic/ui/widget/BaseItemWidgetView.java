/*
 * Shows one dashboard tile for the item whose id is stored in the widget holder. When content is
 * initialised it points the dynamic manager at the holder's source, fetches the configuration,
 * then fetches the item list and binds the first item whose id matches. The fetches are nested, so
 * the configuration is already available when the matching item is turned into a tile view.
 * Binding updates the holder and notifies the listener on the calling thread, and then posts the
 * layout work to the UI thread. The stored item is what a later click opens.
 */
package fr.zenberel.modules.dynamic.ui.widget;

import android.view.ViewGroup;

import fr.zenberel.modules.common.ModuleFragmentListener;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.dashboard.data.TileView;
import fr.zenberel.modules.common.utils.Logger;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.common.widget.StaticWidgetView;
import fr.zenberel.modules.common.widget.WidgetHolder;
import fr.zenberel.modules.dynamic.core.DynamicManager;
import fr.zenberel.modules.dynamic.core.DynamicManager_;
import fr.zenberel.modules.dynamic.core.model.Configuration;
import fr.zenberel.modules.dynamic.core.model.Item;
import fr.zenberel.modules.dynamic.ui.DynamicFragment;

import java.util.List;

import org.joda.time.DateTime;

public class BaseItemWidgetView extends StaticWidgetView {

    /**
     * Obtained from DynamicManager_.getInstance_ with the parent's context; its source id is set
     * in initContent before any fetch.
     */
    private DynamicManager dynamicManager;

    /**
     * Set only by setData; while it is null, customClickActions does nothing.
     */
    private Item item;

    public BaseItemWidgetView(ViewGroup parent, WidgetHolder holder) {
        super(parent, null);
        dynamicManager = DynamicManager_.getInstance_(parent.getContext());
    }

    @Override
    protected void initContent() {
        super.initContent();
        // Set before loadData so that both fetches below run against this holder's source.
        dynamicManager.setSourceId(widgetHolder.getSource().getId());
        loadData();
    }

    private void loadData() {
        // Without an item id nothing could match, so no fetch is made at all.
        if (StringUtils.isEmpty(widgetHolder.getItemId())) {
            Logger.debug("Holder not configured");
            return;
        }

        dynamicManager.getConfiguration(CacheStrategy.ASYNC_IF_NO_CACHE, new ApiCache.Callback<Configuration>() {

            @Override
            public void onDataRetrieved(Configuration result, DateTime date, boolean loadedFromCache, Exception error) {
                final Configuration configuration = result;
                // Items are requested only after the configuration arrives, so the captured final
                // configuration is in scope when a tile view is built.
                dynamicManager.getItems(CacheStrategy.ASYNC_IF_NO_CACHE, new ApiCache.Callback<List<Item>>() {
                    @Override
                    public void onDataRetrieved(List<Item> result, DateTime date, boolean loadedFromCache, Exception error) {
                        // The holder can be gone by the time the asynchronous result arrives; in
                        // that case the result is dropped.
                        if (widgetHolder == null) {
                            return;
                        }
                        // Only the first item matching the configured id is considered
                        for (Item item : result) {
                            if (item.getId() == Integer.valueOf(widgetHolder.getItemId())) {
                                TileView tileView = configuration.getTileView(item);
                                if (tileView!=null) {
                                    setData(item, tileView);
                                }
                                // The loop ends at the first id match even when it has no tile
                                // view, so a later item with the same id is never tried.
                                return;
                            }
                        }
                    }

                    @Override
                    public void onDataNotRetrieved(Exception error) {

                    }
                });
            }

            @Override
            public void onDataNotRetrieved(Exception error) {

            }
        });

    }

    /**
     * Holder state and the listener notification happen on the calling thread; only the view calls
     * are wrapped in runOnUiThread.
     */
    private void setData(Item item, TileView tileView) {
        this.item = item;
        widgetHolder.setTileView(tileView);
        widgetHolder.setTitle(item.getName());
        tileView.setRemovable(true);
        if (listener != null) {
            listener.onTileViewChanged();
        }

        runOnUiThread(() -> {
            // The layout is chosen by the enum name of the tile view's label type.
            configureLayout(tileView.getLabelType().name());
            init(item.getName(), "", tileView);
        });
    }

    @Override
    public boolean hasCustomClickActions() {
        return true;
    }

    @Override
    public void customClickActions(ModuleFragmentListener listener) {
        // A click before an item is bound, or after the holder is cleared, opens nothing.
        if (widgetHolder == null || item == null) {
            return;
        }
        listener.openFragment(DynamicFragment.getModuleFragmentWithAddToDashboardFeature(itemView.getContext(), item.getData(), widgetHolder));
    }

}
