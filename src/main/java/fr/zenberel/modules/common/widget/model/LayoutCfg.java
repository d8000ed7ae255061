/*
 * Configuration of one runtime tile layout, found by string id or by integer layoutId, together
 * with its list of view entries.
 */
package fr.zenberel.modules.common.widget.model;

import java.io.Serializable;
import java.util.List;

public class LayoutCfg implements Serializable {
    private String id;
    /**
     * Stays 0 until UiLayouts.init assigns an id.
     */
    private int layoutId;
    /**
     * -1 means no fixed height; CustomWidgetView reads a positive value as twelfths of the screen
     * width.
     */
    private float height = -1;
    private float cornerRadius;
    private List<ViewCfg> views;

    public String getId() {
        return id;
    }

    public List<ViewCfg> getViews() {
        return views;
    }

    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    public int getLayoutId() {
        return layoutId;
    }

    public float getCornerRadius() {
        return cornerRadius;
    }

    public float getHeight() {
        return height;
    }
}
