package fr.zenberel.modules.common;

import fr.zenberel.modules.common.model.item.BaseItem;

/**
 * Given to a screen that can add its item to a dashboard; called by the add-to-dashboard button.
 */
public interface AddToDashboardInterface {

    /**
     * Receives the item of the screen to add to the dashboard.
     */
    void addToDashboard(BaseItem item);
}
