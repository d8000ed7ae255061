package fr.zenberel.modules.common.dashboard.data;

import android.content.Context;

import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.dashboard.DashboardConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * The dashboards of the loaded configuration, each with the user's saved customization.
 */
public class DashboardManager {

    /**
     * One instance for the whole process; getInstance never returns null.
     */
    private static final DashboardManager INSTANCE = new DashboardManager();

    private List<Dashboard> dashboards = new ArrayList<>();

    public static DashboardManager getInstance() {
        return INSTANCE;
    }

    /**
     * Builds one Dashboard per dashboard of the current Config and applies its customization.
     */
    public void loadDashboards(Context context) {
        List<Dashboard> loaded = new ArrayList<>();
        for (DashboardConfiguration configuration : Config.getInstance().getDashboards()) {
            Dashboard dashboard = new Dashboard(configuration);
            dashboard.loadCustomization();
            loaded.add(dashboard);
        }
        // Built in a separate list and swapped in whole, so readers never see a half-filled list.
        dashboards = loaded;
    }

    public List<Dashboard> getDashboards() {
        // This is the list itself; the next loadDashboards replaces it rather than clearing it.
        return dashboards;
    }

    /**
     * The dashboard whose configuration has this id, null if none.
     */
    public Dashboard getDashboard(int id) {
        for (Dashboard dashboard : dashboards) {
            // If ids repeat, the first match wins.
            if (dashboard.getConfiguration().id == id) {
                return dashboard;
            }
        }
        return null;
    }
}
