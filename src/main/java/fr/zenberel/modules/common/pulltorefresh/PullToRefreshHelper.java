package fr.zenberel.modules.common.pulltorefresh;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import fr.zenberel.modules.common.R;
import fr.zenberel.modules.common.utils.ResourceUtil;

/**
 * Shared setup, so every pull-to-refresh spinner uses the theme's primary colour.
 */
public class PullToRefreshHelper {

    /**
     * Colours the refresh spinner with the primary colour of the theme and sets the listener.
     */
    public static void configurePullToRefresh(SwipeRefreshLayout swipeRefreshLayout, SwipeRefreshLayout.OnRefreshListener listener) {
        // A single colour, so the spinner does not cycle through colours.
        swipeRefreshLayout.setColorSchemeColors(ResourceUtil.getColor(swipeRefreshLayout.getContext(), R.attr.zenberel_color_primary));
        swipeRefreshLayout.setOnRefreshListener(listener);
    }
}
