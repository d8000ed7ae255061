package fr.zenberel.modules.common.dashboard;

import fr.zenberel.modules.common.dashboard.data.DashboardCustomization;
import fr.zenberel.modules.common.widget.WidgetHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * A dashboard of the configuration: a page of widgets.
 */
public class DashboardConfiguration {

    public final int id;
    public final String name;
    /**
     * Key of the user's saved widgets ("dashboard_" + reference).
     */
    public final String reference;
    public final DashboardCustomization customization;
    /**
     * Starts empty; it is filled through getWidgetHolders, which hands out this list itself.
     */
    private final List<WidgetHolder> widgetHolders = new ArrayList<>();

    public DashboardConfiguration(int id, String name, String reference, DashboardCustomization customization) {
        this.id = id;
        this.name = name;
        this.reference = reference;
        this.customization = customization;
    }

    public List<WidgetHolder> getWidgetHolders() {
        return widgetHolders;
    }

    /**
     * A dashboard of a single widget shows that module alone.
     */
    public boolean isSingleModuleDashboard() {
        // An empty dashboard is not a single-module one; two or more widgets show the grid.
        return widgetHolders.size() == 1;
    }
}
