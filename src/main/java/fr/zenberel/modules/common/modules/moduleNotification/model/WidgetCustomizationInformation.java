package fr.zenberel.modules.common.modules.moduleNotification.model;

import java.util.List;

/**
 * Customization of one visible dashboard widget (items may be null), sent to the push backend.
 */
public class WidgetCustomizationInformation {
    /**
     * Identifies the dashboard widget tile that the items belong to.
     */
    private long tileReference;
    private List<WidgetCustomizationItem> items;

    public WidgetCustomizationInformation() {
    }

    public WidgetCustomizationInformation(long tileReference, List<WidgetCustomizationItem> items) {
        this.tileReference = tileReference;
        // The list is stored as given, not copied, so later changes to it show here.
        this.items = items;
    }

    public long getTileReference() {
        return tileReference;
    }

    public List<WidgetCustomizationItem> getItems() {
        return items;
    }
}
