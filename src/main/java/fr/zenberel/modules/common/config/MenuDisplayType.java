package fr.zenberel.modules.common.config;

/**
 * How the module menu is shown: SLIDE_LEFT is a drawer opened from the top bar MENU entry.
 */
public enum MenuDisplayType {
    /**
     * NONE: the module menu is not shown.
     */
    NONE,
    SLIDE_LEFT
}
