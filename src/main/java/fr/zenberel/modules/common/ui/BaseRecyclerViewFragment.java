package fr.zenberel.modules.common.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.R;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.pulltorefresh.PullToRefreshHelper;

/**
 * Module screen showing a list that can be pulled to refresh, with loading, empty and error states.
 * The generated subclasses bind recyclerView and swipe, then call configureSwipeRefreshLayout(), which leads
 * to afterViews().
 */
public abstract class BaseRecyclerViewFragment extends AbstractModuleFragment {

    protected RecyclerView recyclerView;
    protected SwipeRefreshLayout swipe;
    protected UIStateDelegate stateDelegate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lp_common_swipe_recyclerview, container, false);
    }

    /**
     * @param cacheStrategy one of CacheStrategy
     */
    protected abstract void load(int cacheStrategy);

    protected void afterViews() {
        // Overridable method
    }

    public void configureSwipeRefreshLayout() {
        if (swipe != null) {
            PullToRefreshHelper.configurePullToRefresh(swipe, () -> {
                // The spinner stops at once, and the reload skips the cache.
                swipe.setRefreshing(false);
                load(CacheStrategy.NO_CACHE);
            });
        }
        // Needs getView(), so this must run after onCreateView. Before that, stateDelegate is
        // null.
        stateDelegate = new UIStateDelegate(getView(), R.id.recyclerView);
        // A layout manager set earlier, for example a grid by a subclass or in XML, is kept.
        if (recyclerView != null && recyclerView.getLayoutManager() == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        }
        // Runs last, so overrides see stateDelegate and the layout manager already set.
        afterViews();
    }

    protected void setEnabledSwipeRefreshLayout(boolean enabled) {
        if (swipe != null) {
            swipe.setEnabled(enabled);
        }
    }
}
