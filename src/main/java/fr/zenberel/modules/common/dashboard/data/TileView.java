package fr.zenberel.modules.common.dashboard.data;

import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.config.ImageConfig;
import fr.zenberel.modules.common.utils.ColorUtils;
import fr.zenberel.modules.common.widget.model.LayoutCfg;

import java.io.Serializable;

/**
 * Look of a tile: its UI layout (an id of Config.getUiLayouts), label layout, colours, images and
 * size in twelfths of the screen width. Read from the configuration file and from module JSON.
 */
public class TileView implements Serializable {

    /**
     * Layouts of the tile label; each name is a UI layout id.
     */
    public enum LabelType {
        TILE_LABEL_BOTTOM,
        TILE_LABEL_CENTER,
        TILE_NO_LABEL
    }

    private String layout;
    /**
     * These are the defaults when the configuration omits a field: the label at the bottom and
     * white text.
     */
    private LabelType labelType = LabelType.TILE_LABEL_BOTTOM;
    private int backgroundColor;
    /**
     * Android ARGB: 0xFFFFFFFF is opaque white, and the backgroundColor default of 0 is fully
     * transparent.
     */
    private int textColor = 0xFFFFFFFF;
    private ImageConfig icon;
    private ImageConfig backgroundImage;
    /**
     * 12 twelfths is the full screen width; a height of 4 is a third of the width.
     */
    private int width = 12;
    private int height = 4;
    private boolean removable;

    /**
     * The id UiLayouts.init gave the tile's layout; 0 when the layout is unknown.
     */
    public int getLayoutId() {
        LayoutCfg layoutCfg = Config.getInstance().getUiLayouts().getLayout(layout);
        return layoutCfg == null ? 0 : layoutCfg.getLayoutId();
    }

    public String getLayout() {
        return layout;
    }

    public LabelType getLabelType() {
        return labelType;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String color) {
        // The background passes 0 where the text colour passes its current value.
        this.backgroundColor = ColorUtils.parseRGBAColor(color, 0);
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(String color) {
        // The current text colour, white unless set before, is passed as the second argument of
        // parseRGBAColor.
        this.textColor = ColorUtils.parseRGBAColor(color, textColor);
    }

    public ImageConfig getIcon() {
        return icon;
    }

    public ImageConfig getBackgroundImage() {
        return backgroundImage;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isRemovable() {
        return removable;
    }

    public void setRemovable(boolean removable) {
        this.removable = removable;
    }
}
