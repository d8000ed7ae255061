/*
 * Shows the items of one category both as a list and on a child map fragment, with two tabs
 * switching between them. afterViews needs category, sourceId and the view fields set. It wires
 * the list, makes sure the map child exists, then asks ItemManager for the category's items. A
 * result fills the list adapter and the map together; a failure shows a toast and leaves both as
 * they were. A tap in the list, or on the map's item block, reaches onItemSelected, which hands
 * the category and item to TileConfigurationActivity.
 */
package fr.zenberel.modules.dynamictile.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.category.core.model.BaseCategory;
import fr.zenberel.modules.common.item.core.ItemManager;
import fr.zenberel.modules.common.location.LocationManager;
import fr.zenberel.modules.common.model.DynamicItem;
import fr.zenberel.modules.dynamictile.R;

import java.util.List;

import org.joda.time.DateTime;

/**
 * Items of the chosen category, as a list or on a map (tabs); picking one configures the tile.
 */
public class ItemListFragment extends AbstractModuleFragment implements ApiCache.Callback<List<DynamicItem>>, ItemListAdapter.ItemListAdapterListener {

    TabLayout tabLayout;
    TextView categoryName;
    View map;
    RecyclerView recyclerView;
    BaseCategory category;
    LocationManager locationManager;

    private final ItemManager itemManager = new ItemManager();
    private final ItemListAdapter adapter = new ItemListAdapter(this);
    private ItemMapFragment mapFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lp_dynamictile_item_list, container, false);
    }

    void afterViews() {
        categoryName.setText(category.getLabel());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // Looked up first so that a fragment rebuilt with its restored child map reuses that map
        // instead of stacking a second one in R.id.map.
        mapFragment = (ItemMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        if (mapFragment == null) {
            mapFragment = new ItemMapFragment_();
            // before its view exists: its item block keeps the callback it has then
            mapFragment.setCallback(this);
            // commitNow adds the map at once, so mapFragment is attached before onDataRetrieved
            // can call setData on it.
            getChildFragmentManager().beginTransaction().replace(R.id.map, mapFragment).commitNow();
        }
        // Tab 0 is the list and tab 1 the map, and onTabSelected relies on this order. The first
        // tab added is selected before the listener exists, so the starting visibility of list and
        // map comes from the layout.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.lp_dynamictile_list));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.lp_dynamictile_map));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                recyclerView.setVisibility(tab.getPosition() == 0 ? View.VISIBLE : View.GONE);
                map.setVisibility(tab.getPosition() == 1 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        itemManager.setSourceId(sourceId);
        itemManager.setCategoryId(category.getId());
        setLoadingState(true);
        // Loading stays on until one of the two callbacks below turns it off.
        itemManager.retrieveItems(CacheStrategy.ASYNC_IF_NEEDED, this);
    }

    @Override
    public void onDataRetrieved(List<DynamicItem> items, DateTime expirationDate, boolean wasInCache, Exception e) {
        setLoadingState(false);
        adapter.replaceAll(items);
        mapFragment.setData(items);
    }

    @Override
    public void onDataNotRetrieved(Exception e) {
        setLoadingState(false);
        showToast(getString(R.string.lp_dynamictile_error), Toast.LENGTH_SHORT);
    }

    @Override
    public void onItemSelected(DynamicItem item) {
        ((TileConfigurationActivity) requireActivity()).onItemChosen(category, item);
    }
}
