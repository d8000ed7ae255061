package fr.zenberel.modules.common.navigation;

import fr.zenberel.modules.common.config.Source;

/**
 * Starts the module of a source chosen in a navigation bar or in the menu.
 */
public interface NavigationListener {

    /**
     * TopBarDelegate passes true for removeAllViews when the top bar's config icon is tapped.
     */
    void startModule(Source source, boolean removeAllViews);
}
