/*
 * Serializable tree node for the dynamic module's category configuration, also usable as a
 * dashboard tile. A category holds its child categories and the ids, not the objects, of the items
 * it lists, plus refresh settings and a sort type. Getters supply display defaults: a 12 by 12
 * tile when no tile view is set, and the list view when no view type is set. The list icon color
 * arrives as a string and is stored as the int that ColorUtils parses.
 */
package fr.zenberel.modules.dynamic.core.model;

import fr.zenberel.modules.common.dashboard.data.TileInterface;
import fr.zenberel.modules.common.dashboard.data.TileView;
import fr.zenberel.modules.common.model.item.article.ViewType;
import fr.zenberel.modules.common.utils.ColorUtils;

import java.io.Serializable;
import java.util.List;

public class Category implements Serializable, TileInterface {

    /**
     * Protected rather than private, unlike the other fields, so subclasses can read or set it
     * directly.
     */
    protected SortType sort;
    private String name;
    private long id;
    private boolean dynamic;
    private boolean refreshEnabled;
    private long refreshFrequency;
    private List<Category> categories;
    private String listIconURL;
    private int listIconColor;

    private TileView tileView;

    /**
     * Item ids, resolved against a separately loaded item list.
     */
    private List<Long> items;
    private boolean mapViewDefault;
    private ViewType view;
    private String analytics;

    public long getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    public SortType getSort() {
        return sort;
    }

    @Override
    public TileView getTileView() {
        return tileView;
    }

    public boolean isDynamic() {
        return dynamic;
    }

    public boolean isRefreshEnabled() {
        return refreshEnabled;
    }

    public long getRefreshFrequency() {
        return refreshFrequency;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public String getListIconURL() {
        return listIconURL;
    }

    @Override
    public int getHeight() {
        // 12 is the fallback size when the category has no tile view of its own; getWidth uses the
        // same value.
        return tileView != null ? tileView.getHeight() : 12;
    }

    @Override
    public int getWidth() {
        return tileView != null ? tileView.getWidth() : 12;
    }

    public List<Long> getItems() {
        return items;
    }

    public boolean isMapViewDefault() {
        return mapViewDefault;
    }

    public ViewType getView() {
        return view == null ? ViewType.LIST : view;
    }

    public String getAnalytics() {
        return analytics;
    }

    public void setListIconColor(String listIconColor) {
        // Only the parsed int is kept; the original string is not stored.
        this.listIconColor = ColorUtils.parseColor(listIconColor);
    }

    public int getListIconColor() {
        return listIconColor;
    }

    @Override
    public String toString() {
        // Returns the name alone, so a category with no name yields null here.
        return name;
    }
}
