package fr.zenberel.modules.common.modules.moduleNotification.model;

/**
 * One customized element of a dashboard widget (e.g. type "zenberel.BASEITEMID" with an item id),
 * sent to the push backend.
 */
public class WidgetCustomizationItem {
    private String type;
    /**
     * The id is a string, so item ids are sent as text, e.g. "42".
     */
    private String id;

    public WidgetCustomizationItem() {
    }

    public WidgetCustomizationItem(String type, String id) {
        this.type = type;
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public String getId() {
        return id;
    }
}
