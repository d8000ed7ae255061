/*
 * Carousel page view that passes the fixed "CAROUSEL_ITEM" value to its parent; ItemWidgetAdapter
 * fills its title and background.
 */
package fr.zenberel.modules.dynamic.ui.widget;

import android.view.ViewGroup;
import android.widget.TextView;

import fr.zenberel.modules.common.widget.StaticWidgetView;

public class CarouselWidgetView extends StaticWidgetView {

    public TextView title;

    public CarouselWidgetView(ViewGroup parent) {
        super(parent, "CAROUSEL_ITEM");
    }
}
