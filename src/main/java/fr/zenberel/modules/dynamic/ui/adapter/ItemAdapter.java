/*
 * Binds a list of items to recycler rows, choosing the row class from each item's data type. The
 * type's ordinal is the view type, and onCreateViewHolder maps the ARTICLE and WEBCAM ordinals to
 * their own tile classes. At bind time it pushes the shared display settings (configuration, sort,
 * date interval, highlight, location manager) into the holder before the holder fills its views.
 * replaceAll with a sort and interval stores those settings first and then replaces the list.
 */
package fr.zenberel.modules.dynamic.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;

import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;
import fr.zenberel.modules.common.location.LocationManager;
import fr.zenberel.modules.common.model.item.DynamicType;
import fr.zenberel.modules.dynamic.core.model.Configuration;
import fr.zenberel.modules.dynamic.core.model.Item;
import fr.zenberel.modules.dynamic.core.model.SortType;
import fr.zenberel.modules.dynamic.ui.tile.DynamicArticleView;
import fr.zenberel.modules.dynamic.ui.tile.DynamicItemView;
import fr.zenberel.modules.dynamic.ui.tile.DynamicWebcamView;

import java.util.Collection;

import org.joda.time.DateTime;
import org.joda.time.Interval;

public class ItemAdapter extends ArrayListRecyclerAdapter<Item, DynamicItemView> {

    Context context;

    LocationManager locationManager;

    private String highLight;
    private Configuration configuration;
    private SortType sortType;
    private Interval dateFilterInterval;

    @Override
    public int getItemViewType(final int position) {
        Item item = getItem(position);
        // The ordinal must stay in step with the comparisons in onCreateViewHolder; any type other
        // than ARTICLE or WEBCAM falls through to the generic tile.
        return item.getData().getType().ordinal();
    }

    @Override
    public DynamicItemView onCreateViewHolder(final ViewGroup parent, final int viewType) {
        if (viewType == DynamicType.ARTICLE.ordinal()) {
            return new DynamicArticleView(parent);
        }
        else if (viewType == DynamicType.WEBCAM.ordinal()) {
            return new DynamicWebcamView(parent);
        }
        else {
            return new DynamicItemView(parent);
        }
    }

    @Override
    public void onBindViewHolder(final DynamicItemView holder, final int position) {
        Item item = getItem(position);
        // Every setter runs before setData, because setData reads these fields to choose images,
        // lines and highlighted text.
        holder.setConfiguration(configuration);
        holder.setSortType(sortType);
        holder.setDateFilterInterval(dateFilterInterval);
        holder.setHighLight(highLight);
        holder.setLocationManager(locationManager);
        holder.setData(context, item);
        // The listener captures the position at bind time, so it reports that index even if the
        // list shifts before the row is rebound.
        holder.itemView.setOnClickListener(v -> fireOnClick(position));
    }

    public void setHighLight(String highLight) {
        this.highLight = highLight;
    }

    public void setConfiguration(Configuration configuration) {
        this.configuration = configuration;
    }

    public void replaceAll(Collection<Item> objects, SortType sortType, Interval dateFilterInterval) {
        this.sortType = sortType;
        // A null interval becomes an open-ended one, from the current instant up to the largest
        // representable instant. Holders therefore always receive a non-null interval after this
        // call.
        if(dateFilterInterval == null) {
            this.dateFilterInterval = new Interval(new DateTime(), new DateTime(Long.MAX_VALUE));
        }
        else {
            this.dateFilterInterval = dateFilterInterval;
        }
        // The sort and interval are stored before the list is swapped, so rows bound for the new
        // list read the new values.
        replaceAll(objects);
    }
}
