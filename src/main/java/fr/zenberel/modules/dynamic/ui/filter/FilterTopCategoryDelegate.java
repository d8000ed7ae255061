/*
 * Offers a row of tabs, "All" plus one tab per sub-category of the current category, and filters
 * items to those whose id is listed in the selected sub-category. getView must run first to create
 * the tab layout; setCurrentCategory then rebuilds the tabs. Selecting a tab stores its category
 * and notifies the callback. The owner is then expected to call getPredicate again. Dates and
 * configuration are ignored by this filter.
 */
package fr.zenberel.modules.dynamic.ui.filter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.tabs.TabLayout;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;

import fr.zenberel.modules.common.utils.CollectionUtils;
import fr.zenberel.modules.dynamic.R;
import fr.zenberel.modules.dynamic.core.model.Category;
import fr.zenberel.modules.dynamic.core.model.Configuration;
import fr.zenberel.modules.dynamic.core.model.Item;
import fr.zenberel.modules.dynamic.ui.OnItemSelected;

import java.util.List;

import org.joda.time.Interval;

/**
 * Filter delegate that filters based on the top category. It only shows when the top category
 * contains at least {@code 2} sub categories.
 */

public class FilterTopCategoryDelegate implements FilterInterface, TabLayout.OnTabSelectedListener {

    private OnItemSelected callback;
    private TabLayout tabLayout;
    /**
     * Null means "All": the predicate then accepts every item.
     */
    private Category selectedCategory;

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void setItems(List<Item> items, Interval allDatesInterval) {
    }

    @Override
    public Interval getDateInterval() {
        // Null: this filter imposes no date restriction.
        return null;
    }

    @Override
    public Predicate<Item> getPredicate() {
        // With no selection, or a selected category whose item list is empty, no item is filtered
        // out.
        if(selectedCategory == null || CollectionUtils.isEmpty(selectedCategory.getItems())) {
            return Predicates.alwaysTrue();
        }
        // Ids come from the selected category's item list; each item matches when its id is
        // contained in that list.
        final List ids = selectedCategory.getItems();
        return new Predicate<Item>() {
            @Override
            public boolean apply(Item item) {
                if(item != null) {
                    return ids.contains(item.getId());
                }
                return false;
            }
        };
    }

    @Override
    public View getView(Context context, ViewGroup container) {
        // Keeps the tab layout reference; until this runs, setCurrentCategory does nothing.
        View view = LayoutInflater.from(context).inflate(R.layout.lp_dynamic_filter_tab_layout, container, false);
        tabLayout = view.findViewById(R.id.tabLayout);
        return view;
    }

    @Override
    public void setConfiguration(Configuration configuration) {

    }

    @Override
    public void setCallback(OnItemSelected callback) {
        this.callback = callback;
    }

    @Override
    public void setCurrentCategory(Category currentCategory) {
        if(tabLayout != null) {
            // The listener is detached while tabs are removed and re-added. The first added tab
            // becomes selected automatically, and that must not fire onTabSelected or notify the
            // callback.
            tabLayout.removeOnTabSelectedListener(this);
            tabLayout.removeAllTabs();

            // Tabs are shown only with more than one sub-category. A null category, null list, or
            // single sub-category hides the row.
            if(currentCategory != null && currentCategory.getCategories() != null && currentCategory.getCategories().size() > 1) {
               TabLayout.Tab tabAll = tabLayout.newTab();
               // The "All" tab has no tag, so selecting it sets selectedCategory to null.
               tabAll.setText(tabLayout.getContext().getString(R.string.lp_common_all));
               tabLayout.addTab(tabAll);
                for(Category category : currentCategory.getCategories()) {
                   TabLayout.Tab tab = tabLayout.newTab();
                   tab.setText(category.getName());
                   // The tag carries the category that onTabSelected reads back.
                   tab.setTag(category);
                   tabLayout.addTab(tab);
               }

                // Rebuilding resets the filter to "All"; so does hiding the tabs below.
                selectedCategory = null;

                tabLayout.setVisibility(View.VISIBLE);
                tabLayout.addOnTabSelectedListener(this);
            }
            else {
                selectedCategory = null;
                tabLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // A tagless tab, such as "All", yields null, which clears the filter.
        this.selectedCategory = (Category) tab.getTag();
        if(callback != null) {
            // Lets the owner re-run filtering with the new predicate.
            callback.onFilterChange();
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
