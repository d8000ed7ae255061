/*
 * Holds what the sliding menu needs to draw one module entry: a title, an icon configuration and
 * two colour ints, one for the normal state and one for the selected state. Every field is final
 * and set once in the constructor.
 */
package fr.zenberel.modules.common.menu;

import fr.zenberel.modules.common.ConfigHolder;
import fr.zenberel.modules.common.config.ImageConfig;

/**
 * Module entry of the sliding menu: its title, icon and the colours used when (not) selected.
 */
public class MenuModuleHolder implements ConfigHolder {

    private final String title;
    private final ImageConfig icon;
    private final int colorDefault;
    private final int colorSelected;

    public MenuModuleHolder(String title, ImageConfig icon, int colorDefault, int colorSelected) {
        this.title = title;
        this.icon = icon;
        this.colorDefault = colorDefault;
        this.colorSelected = colorSelected;
    }

    public String getTitle() {
        return title;
    }

    public ImageConfig getIcon() {
        return icon;
    }

    public int getColorDefault() {
        return colorDefault;
    }

    public int getColorSelected() {
        return colorSelected;
    }
}
