/*
 * Turns the configuration's predefined calendar filter into a row of tabs and an item predicate.
 * setConfiguration picks the filter, getView adds one tab per period and takes the first period as
 * selected, and each tab selection replaces that period and tells the callback. getPredicate then
 * keeps only items inside the selected period's interval, or every item when no period is
 * selected.
 */
package fr.zenberel.modules.dynamic.ui.filter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.tabs.TabLayout;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;

import fr.zenberel.modules.dynamic.R;
import fr.zenberel.modules.dynamic.core.model.Category;
import fr.zenberel.modules.dynamic.core.model.Configuration;
import fr.zenberel.modules.dynamic.core.model.Filter;
import fr.zenberel.modules.dynamic.core.model.FilterCalendarPredefined;
import fr.zenberel.modules.dynamic.core.model.Item;
import fr.zenberel.modules.dynamic.ui.OnItemSelected;

import java.util.List;

import org.joda.time.Interval;

/**
 * Filter by the predefined periods of the configuration's calendar filter, one tab each. The items kept and the
 * dates shown both come from Period.getInterval.
 */
public class FilterCalendarDelegate implements FilterInterface, TabLayout.OnTabSelectedListener {

    private OnItemSelected callback;
    private TabLayout tabLayout;
    private FilterCalendarPredefined filter;
    private FilterCalendarPredefined.Period selected;

    @Override
    public boolean isAvailable() {
        // getView reads the first period, so it needs a non-null, non-empty list, which is exactly
        // what this returns true for.
        return filter != null && filter.getPeriod() != null && !filter.getPeriod().isEmpty();
    }

    @Override
    public Interval getDateInterval() {
        return selected != null ? selected.getInterval() : null;
    }

    @Override
    public Predicate<Item> getPredicate() {
        Interval interval = getDateInterval();
        // With no selected period the interval is null and the predicate accepts every item.
        return interval == null ? Predicates.<Item>alwaysTrue() : Item.getPredicateInInterval(interval);
    }

    @Override
    public View getView(Context context, ViewGroup container) {
        View view = LayoutInflater.from(context).inflate(R.layout.lp_dynamic_filter_tab_layout, container, false);
        tabLayout = view.findViewById(R.id.tabLayout);
        // Expects setConfiguration to have found a filter with periods, which isAvailable checks;
        // otherwise the filter or the first period is missing.
        List<FilterCalendarPredefined.Period> periods = filter.getPeriod();
        for (FilterCalendarPredefined.Period period : periods) {
            tabLayout.addTab(tabLayout.newTab().setText(period.label).setTag(period));
        }
        // The first period is selected here without telling the callback, and the listener is
        // added after the tabs so adding them does not count as a user choice.
        selected = periods.get(0);
        tabLayout.addOnTabSelectedListener(this);
        return view;
    }

    @Override
    public void setConfiguration(Configuration configuration) {
        // Cleared first so a configuration without a calendar filter turns this filter off; if
        // several match, the last one in the list wins.
        filter = null;
        if (configuration.getFilters() != null) {
            for (Filter candidate : configuration.getFilters()) {
                if (candidate instanceof FilterCalendarPredefined) {
                    filter = (FilterCalendarPredefined) candidate;
                }
            }
        }
    }

    @Override
    public void setCallback(OnItemSelected callback) {
        this.callback = callback;
    }

    @Override
    public void setCurrentCategory(Category category) {
    }

    @Override
    public void setItems(List<Item> items, Interval allDatesInterval) {
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The tag is the Period attached in getView.
        selected = (FilterCalendarPredefined.Period) tab.getTag();
        if (callback != null) {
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
