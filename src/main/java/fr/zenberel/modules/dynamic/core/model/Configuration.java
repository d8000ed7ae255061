package fr.zenberel.modules.dynamic.core.model;

import fr.zenberel.modules.common.dashboard.data.TileView;

import java.util.List;

/**
 * Configuration of a dynamic source: the root of its category tree, plus zones, filters and display settings.
 */
public class Configuration extends Category {

    private List<Zone> zones;
    private String zonesLabel;
    private long defaultZoneId;
    private String placeholderUrl;
    private boolean displayTitle;
    private List<Filter> filters;

    public List<Zone> getZones() {
        return zones;
    }

    public String getZonesLabel() {
        return zonesLabel;
    }

    public long getDefaultZoneId() {
        return defaultZoneId;
    }

    public String getPlaceholderUrl() {
        return placeholderUrl;
    }

    public boolean isDisplayTitle() {
        return displayTitle;
    }

    public List<Filter> getFilters() {
        return filters;
    }

    /**
     * Tile of the first category holding the item that has one, else the configuration's own tile (may be null).
     */
    public TileView getTileView(Item item) {
        // The item must not be null. The search is depth-first from the root, which is a Category
        // too.
        TileView tileView = findTileView(this, item.getId());
        return tileView != null ? tileView : getTileView();
    }

    private static TileView findTileView(Category category, long itemId) {
        // A category listing the item without its own tile is passed over, but its children are
        // still searched, so an ancestor's tile wins over a descendant's.
        if (category.getTileView() != null && category.getItems() != null && category.getItems().contains(itemId)) {
            return category.getTileView();
        }
        if (category.getCategories() != null) {
            for (Category child : category.getCategories()) {
                TileView tileView = findTileView(child, itemId);
                if (tileView != null) {
                    return tileView;
                }
            }
        }
        return null;
    }
}
