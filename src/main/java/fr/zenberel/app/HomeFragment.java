/*
 * Hosts one module fragment at a time in its R.id.pager container, picking among the sources
 * listed by the shared Config's bottom bar. On first view creation it builds the sources list,
 * finds the startup module's index and loads it. Later, showModule, showStartupModule and back
 * navigation swap the child through loadFragment, which keeps currentFragment and currentPosition
 * in step. While the startup module is shown, the top bar gets the app name, a settings icon and
 * extra icons whose taps come back through onItemClick.
 */
package fr.zenberel.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.config.Source;
import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;
import fr.zenberel.modules.common.navigation.ModuleIconBinder;
import fr.zenberel.modules.common.navigation.topbar.TopBarConfig;

import java.util.ArrayList;

import org.androidannotations.api.builder.FragmentBuilder;

public class HomeFragment extends AbstractModuleFragment implements ArrayListRecyclerAdapter.OnClickListener<Config.BarIcon>  {

    // data
    private ArrayList<Source> sources = new ArrayList();
    /**
     * Builds the view of each top-bar icon and sends its taps to this fragment as the
     * OnClickListener.
     */
    private final ModuleIconBinder topBarIcons = new ModuleIconBinder();
    /**
     * Child last committed by loadFragment; while null, back presses, top-bar config and source id
     * fall back to the superclass.
     */
    private AbstractModuleFragment currentFragment;

    // position info
    private int startupPosition = 0;
    /**
     * Index into sources of the shown child; -1 means nothing is loaded yet, which makes
     * onViewCreated try the startup module.
     */
    private int currentPosition = -1;

    // ***********************************************************************************************************
    //
    // LIFECYCLE
    //
    // ***********************************************************************************************************

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);                                                            // Add menu items to top bar

        return inflater.inflate(R.layout.lp_app_home_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //
        // Upon first load, build the list of sources from the bottom bar
        //
        if (sources.isEmpty()) {

            Source startupModule = Config.getInstance().getLaunchOnStartup();

            final Config.Bar bottomBar = Config.getInstance().getBottomBar();
            if (!bottomBar.isEmpty()) {
                int count = bottomBar.getIconNumber();
                // Counts only non-null icons, so it always equals the index the next source gets
                // in sources; for example, icons [A, null, B] with B as the startup module give
                // startupPosition 1, not 2. If several icons match, the last one wins.
                int modulePosition = 0;
                for (int i = 0; i < count; i++) {
                    Config.BarIcon item = bottomBar.getIcon(i);
                    if (item != null) {
                        sources.add(item.getSource());
                        // search startup position
                        if (item.getSource().equals(startupModule)) {
                            startupPosition = modulePosition;
                        }
                        modulePosition++;
                    }
                }
            }

            // in case of failure to retrieve the bottom bar, at least display the startup Module
            if (sources.isEmpty() && startupModule != null) {
                // Only reached when the bottom bar gave no usable icon, so the startup module ends
                // up at index 0, matching the default startupPosition. Without either, sources
                // stays empty and no module is loaded.
                sources.add(startupModule);
            }
        }

        // Skipped once a child is loaded. If loadFragment returns early, currentPosition stays -1
        // and the next view creation tries again.
        if (currentPosition == -1) {
            loadFragment(startupPosition);
        }
    }

    // ***********************************************************************************************************
    //
    // CONFIG
    //
    // ***********************************************************************************************************

    @Override
    protected void setupTopBarConfig(Context context) {
        super.setupTopBarConfig(context);

        // The host's own bar has a blank title and no navigation icon.
        topBarConfig.setTitle("");
        topBarConfig.setNavigationIconType(TopBarConfig.NavigationIconType.NOTHING);
    }

    // ***********************************************************************************************************
    //
    // ICONS
    //
    // ***********************************************************************************************************

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (isStartupModuleDisplayed()) {
            final Config.Bar topBar = Config.getInstance().getTopBar();
            int count = topBar.getIconNumber();
            Activity activity = getActivity();
            if (activity != null) {
                ViewGroup container = activity.findViewById(R.id.toolbar);
                if (container != null) {
                    // We start the loop at 1 to avoid displaying the link to module settings
                    for (int i = 1; i < count; i++) {
                        Config.BarIcon item = topBar.getIcon(i);
                        if (item != null) {
                            final MenuItem action = menu.add("");
                            action.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                            ViewGroup holder = (ViewGroup) LayoutInflater.from(container.getContext()).inflate(R.layout.lp_app_top_navbar_icon_holder, container, false);
                            // Passing this as the listener routes a tap on the icon to
                            // onItemClick.
                            holder.addView(this.topBarIcons.getView(holder, item, this));
                            action.setActionView(holder);
                        }
                    }
                }
            }
        }
    }

    /**
     * Casts the hosting activity to MainActivity, so the module is started there rather than
     * inside this fragment's pager.
     */
    @Override
    public void onItemClick(int position, Config.BarIcon item) {
        // Reload/start module
            FragmentActivity activity = getActivity();
            if (activity != null) {
                ((MainActivity) activity).startModule(item.getSource(), true);
            }
    }

    /**
     * The child gets the back press first. If it declines, a non-startup module is replaced by the
     * startup one. Only on the startup module does false reach the caller.
     */
    @Override
    public boolean onBackPressed() {

        if (currentFragment != null) {
            if (currentFragment.onBackPressed()) {
                return true;
            } else {
                if (!isStartupModuleDisplayed()) {
                    loadFragment(startupPosition);
                    return true;
                }
                return false;
            }
        }

        return super.onBackPressed();
    }

    /**
     * Adjusts and returns the child's own config object, so the changes stay on that child. On the
     * startup module the title becomes the app name with the settings icon. Elsewhere a DEFAULT
     * navigation icon is hidden, and other types are kept.
     */
    @Override
    public TopBarConfig getTopBarConfig() {
        if (currentFragment != null) {
            TopBarConfig contentConfig = currentFragment.getTopBarConfig();

            if (isStartupModuleDisplayed()) {

                // Module settings menu item in first position
                contentConfig.setNavigationIconType(TopBarConfig.NavigationIconType.CONFIG_ICON);
                contentConfig.setTitle(Config.getInstance().getAppName());

            } else if (contentConfig.getNavigationIconType() == TopBarConfig.NavigationIconType.DEFAULT) {
                contentConfig.setNavigationIconType(TopBarConfig.NavigationIconType.NOTHING);
            }

            return contentConfig;
        }

        return super.getTopBarConfig();
    }

    @Override
    public long getSourceId() {
        if(currentFragment != null) {
            return currentFragment.getSourceId();
        }

        return super.getSourceId();
    }

    // ***********************************************************************************************************
    //
    // PAGES
    //
    // ***********************************************************************************************************

    boolean isStartupModuleDisplayed() {
        // False before any load, since -1 never equals startupPosition, which is at least 0.
        return currentPosition == startupPosition;
    }

    void showStartupModule() {
        loadFragment(startupPosition);
    }

    /**
     * Linear search by id: the first matching source is loaded, and an unknown id changes nothing.
     */
    void showModule(long sourceId){
        int size = sources.size();
        for (int i = 0; i < size; i++) {
            Source s = sources.get(i);
            if(s.getId() == sourceId){
                loadFragment(i);
                return;
            }
        }
    }

    /**
     * Returns without touching state when detached, when position is past the end of sources, or
     * when the factory gives no builder. This keeps currentFragment and currentPosition describing
     * the last committed child.
     */
    private void loadFragment(int position) {
        if (getActivity() == null) {
            return;
        }
        if (sources.size() <= position) {
            return;
        }
        Source source = sources.get(position);

        FragmentBuilder fragmentBuilder = source.getFactory().getFragmentBuilder(getActivity(), source);

        if (fragmentBuilder == null) {
            return;
        }

        // Create new Fragment
        AbstractModuleFragment newFragment = (AbstractModuleFragment) fragmentBuilder.build();

        // Replace
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.pager, newFragment);
        // Does not throw if the activity has already saved its state, but then the swap may be
        // lost on restore.
        transaction.commitAllowingStateLoss();

        // Set right after commit, so an immediate back press or top-bar query already sees the new
        // child.
        currentFragment = newFragment;
        currentPosition = position;
    }

    /**
     * Forwards each result to the current child, so modules inside the pager receive results too.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(currentFragment != null){
            currentFragment.onActivityResult(requestCode ,resultCode , data);
        }

    }
}
