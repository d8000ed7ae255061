/*
 * Feeds a flipping carousel widget with at most three items from the dynamic source. The
 * constructor sets the manager's source and loads the configuration. Once that arrives, it
 * requests the items with this adapter as the callback, so the configuration is set before any
 * item list is handled. The item callback sorts when the configuration has a sort, keeps up to
 * three items with an image URL or else the first three, replaces the contents and ends the
 * loading state. Binding uses the configuration to decide whether to show titles and which image
 * to load.
 */
package fr.zenberel.modules.dynamic.ui.widget;

import android.content.Context;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.common.widget.BaseWidgetRecyclerAdapter;
import fr.zenberel.modules.common.widget.FlippingWidgetView;
import fr.zenberel.modules.common.widget.WidgetHolder;
import fr.zenberel.modules.dynamic.R;
import fr.zenberel.modules.dynamic.core.DynamicManager;
import fr.zenberel.modules.dynamic.core.DynamicManager_;
import fr.zenberel.modules.dynamic.core.model.Configuration;
import fr.zenberel.modules.dynamic.core.model.Item;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class ItemWidgetAdapter extends BaseWidgetRecyclerAdapter<Item, CarouselWidgetView> implements ApiCache.Callback<List<Item>> {

    private final DynamicManager manager;
    /**
     * Set only by the configuration callback. onBindViewHolder and onDataRetrieved read it without
     * a null check and rely on items being requested only after it is set.
     */
    private Configuration configuration;

    public ItemWidgetAdapter(Context context, FlippingWidgetView widgetView, WidgetHolder holder) {
        super(widgetView, holder);
        manager = DynamicManager_.getInstance_(context);
        manager.setSourceId(holder.getSource().getId());
        manager.getConfiguration(CacheStrategy.ASYNC_IF_NEEDED, new ApiCache.Callback<Configuration>() {
            @Override
            public void onDataRetrieved(Configuration result, DateTime date, boolean loadedFromCache, Exception error) {
                configuration = result;
                manager.getItems(CacheStrategy.ASYNC_IF_NEEDED, ItemWidgetAdapter.this);
            }

            @Override
            public void onDataNotRetrieved(Exception error) {
                // When the configuration fails, items are never requested, so the only effect is
                // clearing the loading state.
                setLoadingState(false);
            }
        });
    }


    @Override
    public CarouselWidgetView onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CarouselWidgetView(parent);
    }

    @Override
    public void onBindViewHolder(CarouselWidgetView holder, int position) {
        Item item = getItem(position);
        // A null item leaves the recycled holder exactly as it was.
        if (item == null) {
            return;
        }

        if (holder.title != null) {
            // The title is shown only when the configuration enables titles and the name has text;
            // the name is rendered as HTML.
            if (configuration.isDisplayTitle() && StringUtils.hasLength(item.getName())) {
                Spanned spanned = StringUtils.fromHtml(item.getName());
                holder.title.setText(spanned, TextView.BufferType.SPANNABLE);
                holder.title.setVisibility(View.VISIBLE);
            } else {
                holder.title.setVisibility(View.GONE);
            }
        }

        if (holder.background != null) {
            // The item's own image URL overrides the configured placeholder URL. If neither has
            // text, the bundled placeholder drawable is set directly without Picasso.
            String imageUrl = configuration.getPlaceholderUrl();
            if (item.getData() != null && StringUtils.hasLength(item.getData().getImageURL())) {
                imageUrl = item.getData().getImageURL();
            }
            if (StringUtils.hasLength(imageUrl)) {
                Picasso.get()
                        .load(imageUrl)
                        .fit()
                        .centerCrop()
                        .placeholder(R.drawable.widget_placeholder)
                        .into(holder.background);
            } else {
                holder.background.setImageResource(R.drawable.widget_placeholder);
            }

        }

    }

    @Override
    public void onDataRetrieved(List<Item> result, DateTime date, boolean loadedFromCache, Exception error) {
        List<Item> items = new ArrayList<>();
        List<Item> sortedList = result;
        // With no configured sort, the list is used in the order it was received.
        if (configuration.getSort() != null) {
            sortedList = manager.getSortedCategory(result, configuration.getSort());
        }
        // Prefer up to 3 items that have an image
        for (Item item : sortedList) {
            if (item.getData() == null || !StringUtils.hasLength(item.getData().getImageURL())) {
                continue;
            }
            items.add(item);

            if (items.size() == 3) {
                break;
            }
        }

        // Otherwise fall back to the first 3 items
        if (items.size() == 0) {
            for (Item item : sortedList) {
                items.add(item);
                if (items.size() == 3) {
                    break;
                }
            }

        }
        // The adapter contents are replaced before the loading state is cleared.
        replaceAll(items);

        setLoadingState(false);
    }

    @Override
    public void onDataNotRetrieved(Exception error) {
        setLoadingState(false);
    }

}
