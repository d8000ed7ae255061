package fr.zenberel.modules.common.item.widget;

import android.view.ViewGroup;

import com.squareup.picasso.Picasso;

import fr.zenberel.modules.common.ModuleFragmentListener;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.dashboard.data.TileView;
import fr.zenberel.modules.common.item.core.ItemManager;
import fr.zenberel.modules.common.model.DynamicItem;
import fr.zenberel.modules.common.model.item.Article;
import fr.zenberel.modules.common.utils.Logger;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.common.widget.StaticWidgetView;

import org.joda.time.DateTime;

/**
 * The tile of one item chosen by the user (the holder's item id in its category): the tile's layout, filled with
 * the item's name and image once loaded. A tile not configured yet keeps the holder's own title.
 */
public class ItemWidgetView extends StaticWidgetView {

    /**
     * One manager per tile, set to the holder's source and category before each load.
     */
    private final ItemManager itemManager = new ItemManager();
    private final TileView tileView;

    public ItemWidgetView(ViewGroup container, TileView tileView) {
        super(container, tileView.getLayoutId());
        this.tileView = tileView;
    }

    @Override
    protected void initContent() {
        super.initContent();
        // Both ids are needed. Until they are set, the tile keeps what super.initContent drew and
        // nothing is loaded.
        if (StringUtils.isEmpty(widgetHolder.getItemId()) || StringUtils.isEmpty(widgetHolder.getCategoryId())) {
            Logger.debug("Holder not configured");
            return;
        }
        itemManager.setSourceId(widgetHolder.getSource().getId());
        itemManager.setCategoryId(widgetHolder.getCategoryId());
        setLoadingState(true);
        // The server sizes the item's image for the tile.
        int width = itemView.getResources().getDisplayMetrics().widthPixels * Math.max(widgetHolder.getWidth(), 1) / 12;
        int height = itemView.getResources().getDisplayMetrics().widthPixels * Math.max(widgetHolder.getHeight(), 1) / 12;
        itemManager.retrieveItemById(widgetHolder.getItemId(), width, height, CacheStrategy.ASYNC_IF_NEEDED, new ApiCache.Callback<DynamicItem>() {
            @Override
            public void onDataRetrieved(DynamicItem item, DateTime date, boolean loadedFromCache, Exception error) {
                // Loading ends whether or not an item came back.
                setLoadingState(false);
                if (item == null) {
                    return;
                }
                // Kept on the holder, whose title takes precedence when the widget is named, for
                // example in the add dialog.
                widgetHolder.setTitle(item.getName());
                runOnUiThread(() -> {
                    init(item.getName(), null, tileView);
                    // The layout may have no background view; without an image url the tile keeps
                    // its layout's look.
                    if (background != null && StringUtils.hasLength(item.getImageURL())) {
                        Picasso.get().load(item.getImageURL()).fit().centerCrop().into(background);
                    }
                });
            }

            @Override
            public void onDataNotRetrieved(Exception error) {
                setLoadingState(false);
            }
        });
    }

    /**
     * A tile not configured yet opens nothing (the module has no screen of its own).
     */
    @Override
    public boolean hasCustomClickActions() {
        return StringUtils.hasLength(widgetHolder.getItemId());
    }

    /**
     * Opens the item's screen, as a deep link to its id does: the holder's item id is a base item id (sent as
     * "zenberel.BASEITEMID").
     */
    @Override
    public void customClickActions(ModuleFragmentListener listener) {
        Article article = new Article();
        // The item id must be a decimal long, because hasCustomClickActions only checks that it is
        // non-empty.
        article.setId(Long.parseLong(widgetHolder.getItemId()));
        Config.showUi(listener, Config.getInstance().getDataModelUi(itemView.getContext(), article, null));
    }
}
