package fr.zenberel.modules.common.widget;

import fr.zenberel.modules.common.config.Source;
import fr.zenberel.modules.common.dashboard.data.TileInterface;
import fr.zenberel.modules.common.dashboard.data.TileView;

import java.util.UUID;

/**
 * A widget of a dashboard: a tile of a source. The configuration gives one per widget; dashboards
 * show copies of them, which may carry the item or category the user chose.
 */
public class WidgetHolder implements TileInterface {

    private int id;
    private String name;
    private Source source;
    /**
     * 0 for the static tile, else a module's own widget view.
     */
    private int renderView;
    private TileView tileView;
    private String title;
    private String subTitle;
    private String itemId;
    private String categoryId;
    /** item and category the config gives the widget (itemId/categoryId change with the user's choice) */
    private final String configItemId;
    private final String configCategoryId;
    /**
     * Defaults to 0 until setOrder is called.
     */
    private int order;
    /**
     * Identifies the widget of the configuration in saved dashboards and push customization.
     */
    private long tileReference;
    /**
     * Every instance gets a new random uuid, copies included, so two copies of one configured
     * widget are told apart.
     */
    private String uuid = UUID.randomUUID().toString();
    private boolean ignoreConfig;
    private boolean visible = true;
    private boolean showOnDashboard = true;

    public WidgetHolder(int id, String name, Source source, int renderView, TileView tileView, String title, String subTitle,
                        String itemId, String categoryId, long tileReference, boolean visible, boolean showOnDashboard) {
        this.id = id;
        this.name = name;
        this.source = source;
        this.renderView = renderView;
        this.tileView = tileView;
        this.title = title;
        this.subTitle = subTitle;
        this.itemId = itemId;
        this.categoryId = categoryId;
        // These keep the constructor's item and category. The setters change only itemId and
        // categoryId, and getEmptyCopy goes back to these.
        this.configItemId = itemId;
        this.configCategoryId = categoryId;
        this.tileReference = tileReference;
        this.visible = visible;
        this.showOnDashboard = showOnDashboard;
    }

    /**
     * A new widget of the same configuration (with the item the config gives it), without what the user chose for it.
     */
    public WidgetHolder getEmptyCopy() {
        // The current title, subtitle and tileView are carried over. order and ignoreConfig return
        // to their defaults, and the uuid is new.
        return new WidgetHolder(id, name, source, renderView, tileView, title, subTitle, configItemId, configCategoryId, tileReference, visible, showOnDashboard);
    }

    public int getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    public Source getSource() {
        return source;
    }

    public int getRenderView() {
        return renderView;
    }

    @Override
    public TileView getTileView() {
        return tileView;
    }

    public void setTileView(TileView tileView) {
        this.tileView = tileView;
    }

    @Override
    public int getHeight() {
        // tileView must be set before asking for a size.
        return tileView.getHeight();
    }

    @Override
    public int getWidth() {
        return tileView.getWidth();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public long getTileReference() {
        return tileReference;
    }

    public String getUuid() {
        return uuid;
    }

    public boolean isIgnoreConfig() {
        return ignoreConfig;
    }

    public void setIgnoreConfig(boolean ignoreConfig) {
        this.ignoreConfig = ignoreConfig;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean showOnDashboard() {
        return showOnDashboard;
    }
}
