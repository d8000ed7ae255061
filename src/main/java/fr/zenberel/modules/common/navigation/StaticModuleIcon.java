/*
 * Holds one clickable navigation-bar cell inflated from the given layout, and keeps its image
 * view, looked up once by id when the holder is built.
 */
package fr.zenberel.modules.common.navigation;

import android.view.ViewGroup;
import android.widget.ImageView;

import fr.zenberel.modules.common.R;
import fr.zenberel.modules.common.menu.BaseClickableViewHolder;

/**
 * Module icon of a navigation bar.
 */
public class StaticModuleIcon extends BaseClickableViewHolder {

    public ImageView icon;

    public StaticModuleIcon(ViewGroup parent, int layoutRes) {
        super(parent, layoutRes);
        icon = itemView.findViewById(R.id.icon);
    }
}
