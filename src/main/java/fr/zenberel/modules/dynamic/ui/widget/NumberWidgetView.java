/*
 * Dashboard widget that shows the number of items from its source. initContent points a manager at
 * the widget's source, turns loading on and asks for the items with the ASYNC_IF_NEEDED strategy.
 * A successful callback clears loading and writes the list size, for example "12" for twelve
 * items; a failed one only clears loading.
 */
package fr.zenberel.modules.dynamic.ui.widget;

import android.view.ViewGroup;
import android.widget.TextView;

import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.widget.BaseWidgetView;
import fr.zenberel.modules.dynamic.R;
import fr.zenberel.modules.dynamic.core.DynamicManager;
import fr.zenberel.modules.dynamic.core.DynamicManager_;
import fr.zenberel.modules.dynamic.core.model.Item;

import java.util.List;

import org.joda.time.DateTime;

/**
 * Dashboard widget "affichage en nombre": the widget's title and the number of items of its source.
 */
public class NumberWidgetView extends BaseWidgetView {

    public final TextView count;

    public NumberWidgetView(ViewGroup parent) {
        super(parent, R.layout.lp_dynamic_widget_number);
        name = itemView.findViewById(R.id.name);
        count = itemView.findViewById(R.id.count);
    }

    @Override
    protected void initContent() {
        super.initContent();
        DynamicManager manager = DynamicManager_.getInstance_(itemView.getContext());
        // The source id is set before getItems so the request targets this widget's source.
        manager.setSourceId(widgetHolder.getSource().getId());
        setLoadingState(true);
        manager.getItems(CacheStrategy.ASYNC_IF_NEEDED, new ApiCache.Callback<List<Item>>() {
            @Override
            public void onDataRetrieved(List<Item> result, DateTime date, boolean loadedFromCache, Exception error) {
                setLoadingState(false);
                // setLoadingState is called directly, while the text change is posted through
                // runOnUiThread.
                runOnUiThread(() -> count.setText(String.valueOf(result.size())));
            }

            @Override
            public void onDataNotRetrieved(Exception error) {
                setLoadingState(false);
            }
        });
    }
}
