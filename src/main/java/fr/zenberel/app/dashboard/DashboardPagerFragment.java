/*
 * Shows the dashboards listed in the app configuration as swipeable pages with tabs, one
 * DashboardFragment per page, inside a pull-to-refresh layout. onViewCreated binds the tabs to the
 * pager, installs the adapter and the page listener, then fills the adapter, and onResume fills it
 * again each time the fragment comes back. A pull downloads a new configuration, replaces the
 * shared Config instance and rebuilds the pages on the UI thread. Each child page gets this
 * fragment as its SwipeToRefresh callback, and back presses go to the page on screen.
 */
package fr.zenberel.app.dashboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import fr.zenberel.app.R;
import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.config.ConfigLoaderManager;
import fr.zenberel.modules.common.dashboard.DashboardConfiguration;
import fr.zenberel.modules.common.dashboard.DashboardFragment;
import fr.zenberel.modules.common.dashboard.data.DashboardManager;
import fr.zenberel.modules.common.pulltorefresh.PullToRefreshHelper;
import fr.zenberel.modules.notifications.core.push.PushManager;

import java.util.ArrayList;

public class DashboardPagerFragment extends AbstractModuleFragment implements SwipeRefreshLayout.OnRefreshListener, DashboardFragment.SwipeToRefresh {

    private DashboardAdapter adapter;

    private SwipeRefreshLayout swipeRefreshLayout;

    private ViewPager pager;
    private TabLayout tabLayout;

    PushManager pushManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateViewWithTheme(inflater, container,R.layout.lp_dashboard_pager_fragment);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Called back by the child dashboards, which get this fragment in getItem, so a page can
        // switch the pull gesture on or off.
        swipeRefreshLayout.setEnabled(enabled);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        swipeRefreshLayout = view.findViewById(R.id.swipe_layout);
        pager = view.findViewById(R.id.pager);
        tabLayout = view.findViewById(R.id.tabLayout);
        // setupWithViewPager also follows later adapter changes and notifyDataSetChanged calls, so
        // the tabs keep matching the adapter's titles.
        tabLayout.setupWithViewPager(pager);

        PullToRefreshHelper.configurePullToRefresh(swipeRefreshLayout,this);

        adapter = new DashboardAdapter(getChildFragmentManager());
        pager.setAdapter(adapter);
        // Removing the listener first keeps it registered at most once on this pager.
        pager.removeOnPageChangeListener(pagerListener);
        pager.addOnPageChangeListener(pagerListener);

        refreshDashboards();
    }

    private void refreshDashboards() {
        DashboardManager.getInstance().loadDashboards(getContext());
        adapter.setDashboardIds(Config.getInstance().getDashboards());
        // With zero or one dashboard there is nothing to pick, so the tabs are hidden: 1 page
        // gives GONE, 3 pages give VISIBLE.
        tabLayout.setVisibility(adapter.getCount() > 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onBackPressed() {
        // A back press that arrives before the view exists is not consumed.
        if (adapter == null) {
            return false;
        }
        Fragment currentFragment = adapter.getCurrentFragment();
        // The press is consumed only when the page on screen is a DashboardFragment that handles
        // it itself; no page, or any other fragment, returns false.
        return currentFragment instanceof DashboardFragment && ((DashboardFragment) currentFragment).onBackPressed();
    }

    private class DashboardAdapter extends FragmentStatePagerAdapter {

        private final ArrayList<DashboardConfiguration> dashboards = new ArrayList<>();

        DashboardAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return dashboards.size();
        }

        @Override
        public Fragment getItem(int position) {

            // Each call builds a fresh page from the dashboard's id.
            return DashboardFragment.newInstance(dashboards.get(position).id, 0, DashboardPagerFragment.this);
        }

        /**
         * The entries are copied into the adapter's own list, and the notification makes the pager
         * and tabs read the count and titles again.
         */
        void setDashboardIds(ArrayList<DashboardConfiguration> dashboardIds) {
            dashboards.clear();
            dashboards.addAll(dashboardIds);
            notifyDataSetChanged();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return super.isViewFromObject(view,o);
        }

        /**
         * The page the pager last reported as primary; it stays null until the first page is laid
         * out.
         */
        private Fragment currentFragment;

        Fragment getCurrentFragment() {
            return currentFragment;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // The pager calls setPrimaryItem many times for the same page, so the field changes
            // only when the primary page changes.
            if (getCurrentFragment() != object) {
                currentFragment = ((Fragment)object);
            }
            super.setPrimaryItem(container, position, object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return dashboards.get(position).name;
        }

        int getDashboardPosition(int dashboardId) {
            int position = 0;
            for (DashboardConfiguration dashboard : dashboards) {
                if (dashboard.id == dashboardId) {
                    return position;
                }
                position++;
            }
            return -1;
        }
    }

    /**
     * Refresh is allowed only while the pager rests on a dashboard that is not single-module. Any
     * drag or settle turns it off, which keeps the vertical pull from firing during a horizontal
     * swipe.
     */
    private final ViewPager.SimpleOnPageChangeListener pagerListener = new ViewPager.SimpleOnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {
            super.onPageScrollStateChanged(state);
            // Page events can arrive before onViewCreated has found the layout.
            if (swipeRefreshLayout != null) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    if (!adapter.dashboards.get(pager.getCurrentItem()).isSingleModuleDashboard()) {
                        swipeRefreshLayout.setEnabled(true);
                    } else {
                        swipeRefreshLayout.setEnabled(false);
                    }
                } else {
                    swipeRefreshLayout.setEnabled(false);
                }
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the list so dashboards changed while the fragment was away are shown. On first
        // display this runs right after onViewCreated, so the list is set twice.
        refreshDashboards();
    }

    @Override
    public void onRefresh() {
        // The spinner stays on until one of the two callbacks below turns it off.
        swipeRefreshLayout.setRefreshing(true);
        new ConfigLoaderManager(getContext()).downloadConfig(Config.getInstance().getId(), new ConfigLoaderManager.OnConfigurationLoaded() {
            @Override
            public void onConfigurationLoaded(Config config) {

                // The new configuration and app id must be in place before refreshDashboards reads
                // Config.getInstance().getDashboards().
                Config.setInstance(config);

                ConfigLoaderManager.setAppId(config.getId());

                // View changes go through runOnUiThread because this callback can run off the main
                // thread.
                runOnUiThread(() -> {
                    refreshDashboards();
                    // Setting the same adapter again makes the pager drop its page fragments and
                    // build new ones from the new list.
                    pager.setAdapter(adapter);
                    swipeRefreshLayout.setRefreshing(false);
                });


            }

            @Override
            public void onConfigurationError() {
                // On failure only the spinner stops; the previous configuration and pages stay.
                runOnUiThread(()->{
                    swipeRefreshLayout.setRefreshing(false);
                });
            }
        });
    }

}
