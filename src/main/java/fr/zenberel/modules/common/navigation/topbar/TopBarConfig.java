package fr.zenberel.modules.common.navigation.topbar;

/**
 * What a module fragment wants the top bar to show: title, navigation icon, visibility, status bar.
 */
public class TopBarConfig {

    public enum NavigationIconType {
        /** back / up arrow */
        DEFAULT,
        /** no navigation icon */
        NOTHING,
        /** icon 0 of the configured top bar (link to module settings) */
        CONFIG_ICON
    }

    /**
     * A null title is shown by TopBarDelegate as an empty title.
     */
    private String title;
    /**
     * Defaults: back arrow, toolbar shown, the theme's status bar colour, and light status bar
     * texts, since the light-status-bar flag is cleared when this is false.
     */
    private NavigationIconType navigationIconType = NavigationIconType.DEFAULT;
    private boolean visible = true;
    /** 0: status bar colour of the theme */
    private int statusBarBackgroundColor;
    private boolean hasDarkStatusBarTexts;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public NavigationIconType getNavigationIconType() {
        return navigationIconType;
    }

    public void setNavigationIconType(NavigationIconType navigationIconType) {
        this.navigationIconType = navigationIconType;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public int getStatusBarBackgroundColor() {
        return statusBarBackgroundColor;
    }

    public void setStatusBarBackgroundColor(int statusBarBackgroundColor) {
        this.statusBarBackgroundColor = statusBarBackgroundColor;
    }

    public boolean hasDarkStatusBarTexts() {
        return hasDarkStatusBarTexts;
    }

    public void setHasDarkStatusBarTexts(boolean hasDarkStatusBarTexts) {
        this.hasDarkStatusBarTexts = hasDarkStatusBarTexts;
    }
}
