/*
 * Shows one dynamic source. It fetches the configuration, then the items, and on the first success
 * builds the map child fragment and two filter delegates. Each display runs showCategory then
 * refreshItems, which takes the items listed under the current category and its sub-categories and
 * keeps those every available filter accepts. It then sorts them and shows them as a list, as
 * sub-categories, or on the map. Opened categories are stacked in parents, so back walks up the
 * tree. afterViews expects manager, adapter and the view fields to be already set, and the code
 * after the first load expects configuration and mapFragment to exist.
 */
package fr.zenberel.modules.dynamic.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.Collections2;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.dashboard.data.Dashboard;
import fr.zenberel.modules.common.dashboard.data.DashboardManager;
import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.common.model.item.article.ViewType;
import fr.zenberel.modules.common.utils.CollectionUtils;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.common.utils.UserPreferencesManager;
import fr.zenberel.modules.common.widget.WidgetHolder;
import fr.zenberel.modules.dynamic.R;
import fr.zenberel.modules.dynamic.core.DynamicManager;
import fr.zenberel.modules.dynamic.core.model.Category;
import fr.zenberel.modules.dynamic.core.model.Configuration;
import fr.zenberel.modules.dynamic.core.model.Item;
import fr.zenberel.modules.dynamic.core.model.SortType;
import fr.zenberel.modules.dynamic.core.model.Zone;
import fr.zenberel.modules.dynamic.ui.adapter.ItemAdapter;
import fr.zenberel.modules.dynamic.ui.component.CategoryIconDrawable;
import fr.zenberel.modules.dynamic.ui.filter.FilterCalendarDelegate;
import fr.zenberel.modules.dynamic.ui.filter.FilterInterface;
import fr.zenberel.modules.dynamic.ui.filter.FilterTopCategoryDelegate;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.androidannotations.api.builder.FragmentBuilder;
import org.joda.time.DateTime;
import org.joda.time.Interval;

/**
 * Screen of a dynamic source: its category tree (sub-categories as a list in LIST view), the items of the current
 * category as a list or on a map, filtered by the top sub-category and period filters and sorted by the category's
 * order. In a customizable source, the category browsed is saved as the widget's choice ("dynamic_preference_<id>").
 */
public class DynamicFragment extends AbstractModuleFragment implements OnItemSelected, ItemPopupDelegate.OnVisibilityChange {

    /**
     * Receives its source id in afterViews, before the first fetch.
     */
    protected DynamicManager manager;
    protected ItemAdapter adapter;

    RecyclerView recyclerView;
    LinearLayout filters;
    View mapContainer;
    TextView emptyText;

    /**
     * Set by the first successful load and kept afterwards. It is also the root category of the
     * tree.
     */
    private Configuration configuration;
    private List<Item> items;
    /**
     * The category being browsed, which is the configuration itself at the root.
     */
    private Category currentCategory;
    /**
     * Categories above the current one, the nearest on top. It is empty at the root.
     */
    private final Deque<Category> parents = new ArrayDeque<>();
    private final List<FilterInterface> filterDelegates = new ArrayList<>();
    private final CategoryAdapter categoryAdapter = new CategoryAdapter();
    private DynamicMapFragment mapFragment;
    /**
     * True shows the map and false the list. It starts from the configuration's default and is
     * flipped by the menu.
     */
    private boolean mapShown;

    /**
     * Linear search by id. The first match wins, and null means no item has that id.
     */
    public static Item getItem(List<Item> items, long id) {
        for (Item item : items) {
            if (item.getId() == id) {
                return item;
            }
        }
        return null;
    }

    /**
     * The screen of the item of a dashboard tile; null when the item opens no module screen. Its add-to-dashboard
     * button puts a tile of the item (a copy of the holder, not counted against the source's tiles) on the dashboard
     * holding the holder.
     */
    public static AbstractModuleFragment getModuleFragmentWithAddToDashboardFeature(Context context, BaseItem data, WidgetHolder holder) {
        Object ui = Config.getInstance().getDataModelUi(context, data, null);
        // The UI for the data may be a fragment builder, which is built here, or a fragment
        // already.
        if (ui instanceof FragmentBuilder) {
            ui = ((FragmentBuilder<?, ?>) ui).build();
        }
        // Any other result, null included, means the data opens no module screen.
        if (!(ui instanceof AbstractModuleFragment)) {
            return null;
        }
        AbstractModuleFragment fragment = (AbstractModuleFragment) ui;
        fragment.setAddToDashboardInterface(item -> {
            for (Dashboard dashboard : DashboardManager.getInstance().getDashboards()) {
                // contains relies on equals, which WidgetHolder as shown does not override. Only
                // dashboards holding this very holder instance get the new tile.
                if (dashboard.getVisibleWidgetHolders().contains(holder)) {
                    // The copy gets a new uuid and the item and category from the config. The
                    // chosen item and the holder's current category then replace them, and
                    // ignoreConfig is set on the new tile.
                    WidgetHolder widget = holder.getEmptyCopy();
                    widget.setItemId(String.valueOf(item.getId()));
                    widget.setCategoryId(holder.getCategoryId());
                    widget.setIgnoreConfig(true);
                    dashboard.addVisibleWidget(context, widget);
                }
            }
        });
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lp_dynamic_fragment, container, false);
    }

    void afterViews() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter.setOnClickListener((position, item) -> onItemSelected(item));
        categoryAdapter.setOnClickListener((position, category) -> openCategory(category));
        // The manager must know the source before any fetch.
        manager.setSourceId(sourceId);
        load(CacheStrategy.ASYNC_IF_NEEDED);
    }

    protected void load(final int maxCache) {
        setLoadingState(true);
        // Items are fetched only after the configuration arrives, with the same cache limit. A
        // failure of either call ends in onDataLoaded(null, null). The error argument of
        // onDataRetrieved is not read, so a null configuration is what reports a failure there.
        manager.getConfiguration(maxCache, new ApiCache.Callback<Configuration>() {
            @Override
            public void onDataRetrieved(final Configuration result, DateTime date, boolean loadedFromCache, Exception error) {
                manager.getItems(maxCache, new ApiCache.Callback<List<Item>>() {
                    @Override
                    public void onDataRetrieved(List<Item> list, DateTime date, boolean loadedFromCache, Exception error) {
                        onDataLoaded(result, list);
                    }

                    @Override
                    public void onDataNotRetrieved(Exception error) {
                        onDataLoaded(null, null);
                    }
                });
            }

            @Override
            public void onDataNotRetrieved(Exception error) {
                onDataLoaded(null, null);
            }
        });
    }

    /**
     * Null configuration or items: the loading failed.
     */
    protected void onDataLoaded(Configuration configuration, List<Item> items) {
        setLoadingState(false);
        if (configuration == null || items == null) {
            // On error the list is hidden and the error text is shown. The map container and any
            // configuration from an earlier load are left as they were.
            recyclerView.setVisibility(View.GONE);
            emptyText.setText(R.string.lp_dynamic_error);
            emptyText.setVisibility(View.VISIBLE);
            return;
        }
        // Each successful load replaces the items, but the configuration is taken only once. Later
        // configurations are only checked for null, and the category being browsed stays.
        this.items = items;
        if (this.configuration == null) {
            this.configuration = configuration;
            currentCategory = configuration;
            // mapShown takes the configuration's default here, whatever the menu set before the
            // first load.
            mapShown = configuration.isMapViewDefault();
            adapter.setConfiguration(configuration);
            // made once the configuration is known: the map zooms on its zones when ready
            mapFragment = new DynamicMapFragment_();
            mapFragment.setCallback(this);
            mapFragment.setPopupCallback(this);
            mapFragment.setConfiguration(configuration);
            // Order matters in refreshItems: when both delegates give a date interval, the
            // calendar's, added last, is the one used.
            filterDelegates.add(new FilterTopCategoryDelegate());
            filterDelegates.add(new FilterCalendarDelegate());
            for (FilterInterface filter : filterDelegates) {
                filter.setConfiguration(configuration);
                filter.setCallback(this);
            }
            // commitNow adds the map fragment synchronously, before showCategory below calls into
            // it.
            getChildFragmentManager().beginTransaction().replace(R.id.mapContainer, mapFragment).commitNow();
        }
        // a new view (back from another screen) gets the filters again
        if (filters.getChildCount() == 0) {
            for (FilterInterface filter : filterDelegates) {
                // Unavailable filters get no view, and refreshItems skips them as well.
                if (filter.isAvailable()) {
                    filters.addView(filter.getView(getContext(), filters));
                }
            }
        }
        showCategory();
    }

    private void showCategory() {
        for (FilterInterface filter : filterDelegates) {
            // The delegates and the map learn the category first, so the predicates read by
            // refreshItems match it.
            filter.setCurrentCategory(currentCategory);
        }
        mapFragment.setCurrentCategory(currentCategory);
        // The root shows overrideTitle, and deeper categories show their own name.
        topBarConfig.setTitle(currentCategory == configuration ? overrideTitle : currentCategory.getName());
        requestNavigationBarsUpdate();
        refreshItems();
    }

    private void refreshItems() {
        // Starts by accepting everything, then ANDs in each available filter. With both filters
        // available, an item must pass both predicates to be shown.
        Predicate<Item> predicate = Predicates.alwaysTrue();
        Interval interval = null;
        for (FilterInterface filter : filterDelegates) {
            if (filter.isAvailable()) {
                predicate = Predicates.and(predicate, filter.getPredicate());
                if (filter.getDateInterval() != null) {
                    interval = filter.getDateInterval();
                }
            }
        }
        // Collections2.filter returns a live view, so the result is copied into a fixed list
        // before sorting.
        List<Item> shown = new ArrayList<>(Collections2.filter(getItems(currentCategory), predicate));
        // The category's own order takes precedence over the configuration's. With neither, items
        // keep the source order.
        SortType sort = currentCategory.getSort() != null ? currentCategory.getSort() : configuration.getSort();
        if (sort != null) {
            shown = manager.getSortedCategory(shown, sort);
        }
        // A LIST category with sub-categories shows them instead of its items. The map still
        // receives the filtered items.
        boolean categoryList = currentCategory.getView() == ViewType.LIST && CollectionUtils.hasItems(currentCategory.getCategories());
        if (categoryList) {
            categoryAdapter.replaceAll(currentCategory.getCategories());
            recyclerView.setAdapter(categoryAdapter);
        } else {
            adapter.replaceAll(shown, sort, interval);
            recyclerView.setAdapter(adapter);
        }
        mapFragment.setItems(shown, interval);
        mapContainer.setVisibility(mapShown ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(mapShown ? View.GONE : View.VISIBLE);
        emptyText.setText(R.string.lp_dynamic_empty);
        // The empty text shows only for an empty item list, never over the map or the sub-category
        // list.
        emptyText.setVisibility(!mapShown && !categoryList && shown.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Items listed by the category and its sub-categories, each once, in the order of the source.
     */
    private List<Item> getItems(Category category) {
        // Ids are gathered depth-first and each kept once, but the result follows the order of
        // items, not of the tree. For example, category [7, 3] with a child [3, 9] and source
        // order 9, 3, 7 gives 9, 3, 7. Ids with no matching item are dropped.
        Set<Long> ids = new LinkedHashSet<>();
        collectIds(category, ids);
        List<Item> result = new ArrayList<>();
        for (Item item : items) {
            if (ids.contains(item.getId())) {
                result.add(item);
            }
        }
        return result;
    }

    private static void collectIds(Category category, Set<Long> ids) {
        if (category.getItems() != null) {
            // Null item or sub-category lists are skipped at every level.
            ids.addAll(category.getItems());
        }
        if (category.getCategories() != null) {
            for (Category child : category.getCategories()) {
                collectIds(child, ids);
            }
        }
    }

    private void openCategory(Category category) {
        // The current category is stacked before leaving it, so back can return to it.
        parents.push(currentCategory);
        currentCategory = category;
        savePreference();
        showCategory();
    }

    @Override
    public boolean onBackPressed() {
        // At the root, returning false lets the host handle back.
        if (parents.isEmpty()) {
            return false;
        }
        currentCategory = parents.pop();
        savePreference();
        showCategory();
        return true;
    }

    private void savePreference() {
        if (isCustomizable) {
            // The root is saved as an empty set, and any other category as its id alone, replacing
            // the previous choice.
            Set<String> ids = currentCategory == configuration ? Collections.<String>emptySet()
                    : Collections.singleton(String.valueOf(currentCategory.getId()));
            // Locale.US keeps the digits ASCII, so source 42 gives the key dynamic_preference_42
            // on every device.
            new UserPreferencesManager().setIdentifiers(String.format(Locale.US, "dynamic_preference_%d", sourceId), ids);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.lp_dynamic_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.switchView) {
            mapShown = !mapShown;
            // Before the first load there is nothing to redraw.
            if (configuration != null) {
                refreshItems();
            }
            return true;
        } else if (item.getItemId() == R.id.zone) {
            chooseZone();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void chooseZone() {
        // Without a configuration or zones, the menu entry does nothing.
        if (configuration == null || configuration.getZones() == null) {
            return;
        }
        final List<Zone> zones = configuration.getZones();
        String[] names = new String[zones.size()];
        // names follows the order of zones, so the index the dialog returns maps straight back to
        // its zone.
        for (int i = 0; i < names.length; i++) {
            names[i] = zones.get(i).getName();
        }
        new AlertDialog.Builder(requireContext())
                .setTitle(configuration.getZonesLabel())
                .setItems(names, (dialog, which) -> mapFragment.zoomOnZone(zones.get(which)))
                .show();
    }

    @Override
    public void onItemSelected(Item item) {
        // Reached from the item list's click listener and from the map, which has this fragment as
        // its callback.
        redirectDataModel(item.getData());
    }

    @Override
    public void onFilterChange() {
        // The filter delegates call this when their selection changes, and the items of the same
        // category are filtered again.
        refreshItems();
    }

    /** The item popup of the map covers the filters: they hide while it shows. */
    @Override
    public void onShow() {
        filters.setVisibility(View.GONE);
    }

    @Override
    public void onHide() {
        filters.setVisibility(View.VISIBLE);
    }

    /**
     * Sub-categories of a LIST category: letter icon and name.
     */
    static class CategoryAdapter extends ArrayListRecyclerAdapter<Category, CategoryAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.lp_dynamic_category_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            Category category = getItem(position);
            holder.name.setText(category.getName());
            // Only a name with at least one character gets a letter icon, built from its first
            // character.
            if (StringUtils.hasLength(category.getName())) {
                holder.icon.setImageDrawable(new CategoryIconDrawable(holder.icon.getContext(), category.getName().charAt(0))
                        .sizeRes(R.dimen.lp_dynamic_category_icon_size).textSizeRes(R.dimen.lp_dynamic_category_icon_text_size));
            }
            // The position is read at click time, so a row that has moved since binding reports
            // where it is now.
            holder.itemView.setOnClickListener(v -> fireOnClick(holder.getAdapterPosition()));
        }

        static class ViewHolder extends RecyclerView.ViewHolder {
            final ImageView icon;
            final TextView name;

            ViewHolder(View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.icon);
                name = itemView.findViewById(R.id.name);
            }
        }
    }
}
