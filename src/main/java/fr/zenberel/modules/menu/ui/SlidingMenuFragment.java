/*
 * Builds the drawer's entry list from the config's menu bar once the view is bound, and gives
 * open, close and lock control over a DrawerLayout handed in by the host. afterViews turns each
 * present icon into a MenuEntry that pairs its Source with a MenuModuleHolder; the adapter then
 * asks each entry's own factory for the view type, the holder and the binding. The drawer methods
 * use the fields that setup sets.
 */
package fr.zenberel.modules.menu.ui;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.modules.common.BaseModuleFactory;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.config.Source;
import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;
import fr.zenberel.modules.common.menu.BaseClickableViewHolder;
import fr.zenberel.modules.common.menu.MenuModuleHolder;
import fr.zenberel.modules.common.navigation.NavigationListener;
import fr.zenberel.modules.menu.R;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * Drawer listing the config's menu entries; a tap starts that module through the activity's
 * NavigationListener. setup must be called before the fragment is attached.
 */
@EFragment(R.layout.lp_menu_sliding)
public class SlidingMenuFragment extends Fragment {

    @ViewById
    RecyclerView menuList;

    /**
     * The drawer child and its DrawerLayout, set by setup; both stay null without it.
     */
    private View navDrawerContainer;
    private DrawerLayout drawerLayout;

    public void setup(View navDrawerContainer, DrawerLayout drawerLayout) {
        this.navDrawerContainer = navDrawerContainer;
        this.drawerLayout = drawerLayout;
    }

    @AfterViews
    void afterViews() {
        final ArrayList<MenuEntry> entries = new ArrayList<>();
        Config.Bar menu = Config.getInstance().getMenu();
        // Resolved once per afterViews and passed to every holder, as the default and the selected
        // color.
        int colorDefault = ContextCompat.getColor(requireContext(), R.color.zenberel_content_title);
        int colorSelected = ContextCompat.getColor(requireContext(), R.color.zenberel_primary);
        // Walks slots 0 to getIconNumber()-1; for example 5 slots with slot 2 null give 4 entries,
        // kept in slot order.
        for (int i = 0; i < menu.getIconNumber(); i++) {
            Config.BarIcon icon = menu.getIcon(i);
            // An entry of a module missing from the app is a gap in the menu
            if (icon != null) {
                String title = icon.getTitle() != null ? icon.getTitle().get() : icon.getSource().getName();
                entries.add(new MenuEntry(icon.getSource(), new MenuModuleHolder(title, icon.icon, colorDefault, colorSelected)));
            }
        }
        MenuAdapter adapter = new MenuAdapter();
        adapter.addAll(entries);
        // A tap passes the entry's source to the activity, with true as the second argument; a
        // host that is not a NavigationListener ignores taps.
        adapter.setOnClickListener((position, entry) -> {
            if (getActivity() instanceof NavigationListener) {
                ((NavigationListener) getActivity()).startModule(entry.source, true);
            }
        });
        menuList.setLayoutManager(new LinearLayoutManager(getContext()));
        menuList.setAdapter(adapter);
    }

    /**
     * Needs setup first, since drawerLayout and navDrawerContainer come only from it.
     */
    public boolean isDrawerOpen() {
        return drawerLayout.isDrawerOpen(navDrawerContainer);
    }

    public void close() {
        drawerLayout.closeDrawer(navDrawerContainer);
    }

    public void openDrawer() {
        drawerLayout.openDrawer(navDrawerContainer);
    }

    /**
     * Locked closed, the user can no longer swipe the drawer open; enableDrawer undoes this.
     */
    public void disableDrawer() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void enableDrawer() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    /**
     * Pairs a source, used to find its factory and to start it, with the holder that the factory
     * draws.
     */
    private static class MenuEntry {
        final Source source;
        final MenuModuleHolder holder;

        MenuEntry(Source source, MenuModuleHolder holder) {
            this.source = source;
            this.holder = holder;
        }
    }

    /**
     * Each entry is drawn by its own module's factory, as a menu item holder.
     */
    private static class MenuAdapter extends ArrayListRecyclerAdapter<MenuEntry, BaseClickableViewHolder> {

        @Override
        public int getItemViewType(int position) {
            // The factory's view type is a layout id, the same for every menu entry
            return getItem(position).source.getFactory().getGenericViewType(null, getItem(position).holder);
        }

        @NonNull
        @Override
        public BaseClickableViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The holder is made by the factory of an entry of that view type
            BaseModuleFactory factory = null;
            // Scans positions from 0 for the first entry of this view type; RecyclerView asks with
            // a type that getItemViewType returned, so one of the items has it.
            for (int i = 0; factory == null; i++) {
                if (getItemViewType(i) == viewType) {
                    factory = getItem(i).source.getFactory();
                }
            }
            final BaseClickableViewHolder holder = factory.createGenericViewHolder(parent, viewType);
            // The position is read at click time, not at bind time, so the click follows the entry
            // now shown there.
            holder.itemView.setOnClickListener(v -> fireOnClick(holder.getAdapterPosition()));
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull BaseClickableViewHolder holder, int position) {
            MenuEntry entry = getItem(position);
            // Binding goes to the entry's own factory, with null as its first argument, as in
            // getItemViewType.
            entry.source.getFactory().bindGenericViewHolder(holder, null, entry.holder);
        }
    }
}
