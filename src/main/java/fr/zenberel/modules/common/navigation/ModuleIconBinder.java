package fr.zenberel.modules.common.navigation;

import android.view.View;
import android.view.ViewGroup;

import fr.zenberel.modules.common.BaseModuleFactory;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;
import fr.zenberel.modules.common.menu.BaseClickableViewHolder;

import java.util.ArrayList;

/**
 * Class used to handle module icons binding to a dynamic view
 */
public class ModuleIconBinder {
    /**
     * Alpha given to the container of every icon whose source is not the selected one.
     */
    private static final float NOT_SELECTED_ALPHA = 0.4f;

    /**
     * Kept index-aligned with holders: the icon at position i was bound into the holder at
     * position i.
     */
    private final ArrayList<Config.BarIcon> icons;
    private final ArrayList<BaseClickableViewHolder> holders;

    /**
     * Called by a view to bind a module icon to it
     *
     * @param parent          Parent of the view
     * @param barIcon         Icon that will be used have to be bound
     * @param onClickListener Listener to have a callback when a module icon is clicked
     * @return Initialized view
     */
    public View getView(final ViewGroup parent, final Config.BarIcon barIcon, final ArrayListRecyclerAdapter.OnClickListener<Config.BarIcon> onClickListener) {
        // The icon's own source factory creates and binds the holder, so each module decides how
        // its icon looks.
        BaseModuleFactory factory = barIcon.getSource().getFactory();

        final BaseClickableViewHolder holder = factory.createGenericViewHolder(parent, factory.getGenericViewType(null, barIcon));
        factory.bindGenericViewHolder(holder, null, barIcon);
        // The click goes on the parent container rather than on the holder view, and the adapter
        // position passed on is always 0.
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickListener.onItemClick(0, barIcon);
            }
        });
        parent.setContentDescription(barIcon.getSource().getName());
        // Both lists grow together here so that indices stay paired for refresh and selection.
        icons.add(barIcon);
        holders.add(holder);

        return holder.itemView;
    }

    /**
     * Called by a view to refresh a module icon's state
     *
     * @param dataSourceId DataSource id used to identify the icon that will be refreshed
     */
    public void refresh(long dataSourceId) {
        // Only the highest-index icon with a matching source is rebound, because of the break; an
        // unknown id does nothing.
        for (int i = icons.size() - 1; i >= 0; i--) {
            if (dataSourceId == icons.get(i).getSource().getId()) {
                Config.BarIcon icon = icons.get(i);

                icon.getSource().getFactory().bindGenericViewHolder(holders.get(i), null, icon);

                break;
            }
        }
    }

    /**
     * Called to change visibility and selected state of module icons
     *
     * @param dataSourceId DataSource id whose decide if icon will be selected or not
     */
    public void setSelectedSource(long dataSourceId) {
        for (int i = icons.size() - 1; i >= 0; i--) {
            Config.BarIcon icon = icons.get(i);
            // Alpha is applied to the holder's parent, which is null until the returned view has
            // been attached, so calling this earlier throws.
            View view = (View) holders.get(i).itemView.getParent();

            view.setAlpha(icon.getSource().getId() == dataSourceId ? 1f : NOT_SELECTED_ALPHA);
        }
    }

    /**
     * Check if the list of module icons contains a specific module using its id
     *
     * @param dataSourceId DataSource id of the wanted module
     * @return True if the module is within list, false if not
     */
    public boolean containsSource(long dataSourceId) {
        for (Config.BarIcon item : icons) {
            if (item.getSource().getId() == dataSourceId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Check if the module icons list is empty or not
     *
     * @return True if empty, false if not
     */
    public boolean isEmpty() {
        return icons.isEmpty();
    }

    public ModuleIconBinder() {
        icons = new ArrayList<>();
        holders = new ArrayList<>();
    }
}
