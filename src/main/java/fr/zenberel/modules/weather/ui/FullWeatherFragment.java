/*
 * Shows a weather forecast as a horizontally snapping list of full-day cards, kept in step with a
 * bottom bar of forecast tiles. afterViews starts loading and wires the list; onDataRetrieved
 * builds a fresh DayFullAdapter and feeds the bar, while empty forecasts or a failure show the
 * error state. Scrolling the list to rest selects the matching bar item, and picking a bar item
 * scrolls the list, which then settles and selects it again.
 */
package fr.zenberel.modules.weather.ui;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.ui.UIStateDelegate;
import fr.zenberel.modules.common.utils.CollectionUtils;
import fr.zenberel.modules.weather.R;
import fr.zenberel.modules.weather.core.WeatherManager;
import fr.zenberel.modules.weather.core.model.DisplayType;
import fr.zenberel.modules.weather.core.model.Weather;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;

@EFragment(R.layout.lp_weather)
public class FullWeatherFragment extends AbstractModuleFragment
        implements ApiCache.Callback<Weather>, WeatherBottomBarDelegate.OnItemSelected {

    @FragmentArg(value = "displayType")
    DisplayType displayType;

    @ViewById(R.id.recyclerView)
    RecyclerView recyclerView;
    @ViewById(R.id.forecasts)
    ViewGroup forecasts;

    @Bean
    WeatherManager weatherManager;

    private WeatherBottomBarDelegate delegate;
    private UIStateDelegate uiStateDelegate;

    private Weather data;

    @AfterViews
    protected void afterViews() {

        // Both delegates are created before retrieval starts, because the callbacks below use
        // them.
        delegate = new WeatherBottomBarDelegate(forecasts, this);

        uiStateDelegate = new UIStateDelegate(getView(), R.id.data);

        weatherManager.setSourceId(getSourceId());
        uiStateDelegate.setState(UIStateDelegate.UIState.LOADING);

        weatherManager.retrieveWeather(CacheStrategy.ASYNC_IF_NEEDED, this);

        // Snapping makes each fling settle on one card, so the first visible position at rest is
        // the card shown; the cast below requires the list's layout manager to be a
        // LinearLayoutManager.
        new PagerSnapHelper().attachToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    delegate.setSelectedIndex(layoutManager.findFirstVisibleItemPosition());
                    refreshFooter();
                }
            }
        });
    }

    /**
     * Sends the stored data and display type to the bar again; the selected index is set
     * separately, before this call.
     */
    private void refreshFooter() {
        delegate.setData(data, displayType);
    }

    @Override
    public void onDataRetrieved(final Weather data, DateTime expirationDate, boolean wasInCache, Exception exception) {
        // A response without forecast days is treated as an error, and the previous data and
        // adapter are left as they were.
        if (CollectionUtils.hasItems(data.getForecasts())) {
            this.data = data;
            refreshFooter();
            uiStateDelegate.setState(UIStateDelegate.UIState.DATA);

            DayFullAdapter dayAdapter = new DayFullAdapter();
            dayAdapter.setWeather(data);
            recyclerView.setAdapter(dayAdapter);

        } else {
            uiStateDelegate.error();
        }
    }

    @Override
    public void onDataNotRetrieved(Exception exception) {
        uiStateDelegate.error(exception);
    }

    @Override
    public void onItemSelected(int index) {
        recyclerView.smoothScrollToPosition(index);
    }
}
