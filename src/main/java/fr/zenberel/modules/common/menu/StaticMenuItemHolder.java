package fr.zenberel.modules.common.menu;

import android.view.ViewGroup;
import android.widget.TextView;

import fr.zenberel.modules.common.R;

/**
 * Sliding menu line: the module title with its icon as a compound drawable.
 */
public class StaticMenuItemHolder extends BaseClickableViewHolder {

    public TextView title;

    public StaticMenuItemHolder(ViewGroup parent) {
        super(parent, R.layout.lp_config_sliding_menu_item);
        // The title view is looked up once here so binding does not search the view tree each
        // time.
        title = itemView.findViewById(R.id.title);
    }
}
