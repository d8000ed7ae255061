/*
 * Shows a loading screen with a hidden top bar while the configuration of the chosen app is
 * loaded. Once views exist, afterViews moves the app to the front of the favorites list and starts
 * a loader with this fragment as listener. On success it installs the loaded Config, records its
 * id and tells an AppSwitchInterface host. On failure it shows a network toast and reports the
 * failure. Both paths then call removeFragment.
 */
package fr.zenberel.modules.appswitch.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import fr.zenberel.modules.appswitch.AppSwitchInterface;
import fr.zenberel.modules.appswitch.R;
import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.config.ConfigLoaderManager;
import fr.zenberel.modules.common.model.item.App;

import java.util.List;

public class AppSwitchLoadingFragment
        extends AbstractModuleFragment
        implements ConfigLoaderManager.OnConfigurationLoaded {

    /**
     * Filled from the app argument; afterViews reads its id, so it must be set before the view is
     * created.
     */
    protected App app;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateViewWithTheme(inflater, container, R.layout.lp_appswitch_loading);
    }

    @Override
    protected void setupTopBarConfig(Context context) {
        super.setupTopBarConfig(context);
        topBarConfig.setVisible(false);
    }

    void afterViews() {
        //Move the app to the front of the favorite apps list
        List<Integer> favoriteApps = ConfigLoaderManager.getFavoriteAppIds();
        // Example: favorites [5, 12, 7] with app id 12 become [5, 7] here and [12, 5, 7] after the
        // add; an id not yet in the list is simply prepended.
        favoriteApps.remove((Integer) (int) app.getId()); //Otherwise it removes the element at the specific position
        favoriteApps.add(0, (int) app.getId());
        ConfigLoaderManager.setFavoriteAppIds(favoriteApps);

        ConfigLoaderManager loader = new ConfigLoaderManager(getContext());
        loader.loadLocalOrTryToDownloadConfig((int) app.getId(), this);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onConfigurationLoaded(Config config) {
        // The shared Config is replaced before the host is notified, so Config.getInstance()
        // already returns the new one when onAppSwitch runs.
        Config.setInstance(config);
        //Remember the actual app
        ConfigLoaderManager.setAppId(config.getId());
        if (getActivity() instanceof AppSwitchInterface)
            ((AppSwitchInterface) getActivity()).onAppSwitch(app);
        removeFragment(2);
    }

    @Override
    public void onConfigurationError() {
        Toast.makeText(getContext(), R.string.lp_common_no_network_error, Toast.LENGTH_LONG).show();
        if (getActivity() instanceof AppSwitchInterface) ((AppSwitchInterface) getActivity()).onAppSwitchFailed();
        removeFragment(1);
    }

    @Override
    public boolean openWithAnimation() {
        return false;
    }
}
