/*
 * Shows one dashboard, whose id and top padding come from the fragment arguments, as a grid fed by
 * the widgets list, which refresh fills again from DashboardManager on every resume. The span
 * lookup, the adapter and the drag callback all read that list and the editMode flag. Dragging
 * swaps entries in the list, and when the gesture ends saveOrder writes each position back into
 * its holder and asks the dashboard to reorder. onViewCreated must build the adapter and find the
 * add button before onResume calls refresh, which uses both.
 */
package fr.zenberel.modules.common.dashboard;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.modules.common.BaseModuleFactory;
import fr.zenberel.modules.common.ModuleFragmentListener;
import fr.zenberel.modules.common.R;
import fr.zenberel.modules.common.dashboard.data.Dashboard;
import fr.zenberel.modules.common.dashboard.data.DashboardCustomization;
import fr.zenberel.modules.common.dashboard.data.DashboardManager;
import fr.zenberel.modules.common.tile.TileDecorator;
import fr.zenberel.modules.common.tile.TileUtil;
import fr.zenberel.modules.common.userpreference.UserPreferenceManager;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.common.widget.BaseWidgetView;
import fr.zenberel.modules.common.widget.WidgetHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.IntentBuilder;

/**
 * One dashboard: its widgets in a grid of {@link TileUtil#getColumnsNumber} columns, each widget built by its
 * module's factory. A long press enters edit mode (unless the dashboard's customization is OFF): widgets are
 * dragged to move them and, in EDIT, removed, customised, or added with the add button. Back leaves edit mode.
 */
public class DashboardFragment extends Fragment {

    /**
     * Kept in the arguments Bundle, so they survive the fragment being recreated, unlike the
     * swipeToRefresh field.
     */
    private static final String DASHBOARD_ID_ARG = "dashboardId";
    private static final String PADDING_TOP_ARG = "paddingTop";

    /**
     * The pull-to-refresh of the parent, turned off while a widget is dragged.
     */
    public interface SwipeToRefresh {
        void setEnabled(boolean enabled);
    }

    /**
     * Set directly by newInstance rather than through the arguments, so it is null in a recreated
     * instance until onViewCreated recovers it from the parent fragment.
     */
    private SwipeToRefresh swipeToRefresh;
    private Dashboard dashboard;
    /**
     * Holds the tiles in display order: adapter positions index this list, drags swap its entries,
     * and saveOrder copies each position into its holder.
     */
    private final List<WidgetHolder> widgets = new ArrayList<>();
    /**
     * The index of a widget's uuid in this list is its view type. Entries are only ever appended,
     * so a uuid keeps the same type across refreshes.
     */
    private final List<String> viewTypes = new ArrayList<>();
    /**
     * Not kept in saved state, so a recreated fragment starts outside edit mode.
     */
    private boolean editMode;

    private RecyclerView recycler;
    private View addButton;
    private WidgetAdapter adapter;

    public static Fragment newInstance(int dashboardId, int paddingTop, SwipeToRefresh swipeToRefresh) {
        DashboardFragment fragment = new DashboardFragment();
        Bundle args = new Bundle();
        args.putInt(DASHBOARD_ID_ARG, dashboardId);
        args.putInt(PADDING_TOP_ARG, paddingTop);
        fragment.setArguments(args);
        fragment.swipeToRefresh = swipeToRefresh;
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lp_common_dashboard_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A page recreated by the pager has lost the reference given to newInstance: its parent is the pager.
        if (swipeToRefresh == null && getParentFragment() instanceof SwipeToRefresh) {
            swipeToRefresh = (SwipeToRefresh) getParentFragment();
        }
        recycler = view.findViewById(R.id.recycler);
        addButton = view.findViewById(R.id.addButton);
        // Only the top is padded, by the amount given to newInstance. Left, right and bottom are
        // set to 0.
        recycler.setPadding(0, requireArguments().getInt(PADDING_TOP_ARG), 0, 0);

        // Read once here; the span lookup below keeps using this value.
        final int columns = TileUtil.getColumnsNumber(getResources());
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), columns);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int width = widgets.get(position).getWidth();
                // A width outside 1..columns, for example 0 or 16 with 12 columns, takes the full
                // row. A width of 6 with 12 columns takes half a row.
                return width > 0 && width <= columns ? width : columns;
            }
        });
        recycler.setLayoutManager(layoutManager);
        recycler.addItemDecoration(new TileDecorator(TileUtil.convertPadding(getResources(), 4)));
        adapter = new WidgetAdapter();
        recycler.setAdapter(adapter);
        // The callback decides for each gesture whether a tile may move, so it does not need to be
        // re-attached when edit mode changes.
        new ItemTouchHelper(moveCallback).attachToRecyclerView(recycler);
        addButton.setOnClickListener(v -> showAddDialog());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The pager reloads the dashboards on resume (a customisation screen may have changed a widget).
        refresh();
    }

    /**
     * Takes the dashboard's widgets again from DashboardManager.
     */
    void refresh() {
        int dashboardId = requireArguments().getInt(DASHBOARD_ID_ARG);
        dashboard = DashboardManager.getInstance().getDashboard(dashboardId);
        // When the manager has no dashboard with this id, for example before any load, it loads
        // all dashboards from Config and looks again. If the id is still unknown, the grid stays
        // empty and the add button is hidden.
        if (dashboard == null) {
            DashboardManager.getInstance().loadDashboards(getContext());
            dashboard = DashboardManager.getInstance().getDashboard(dashboardId);
        }
        widgets.clear();
        if (dashboard != null) {
            widgets.addAll(dashboard.getVisibleWidgetHolders());
        }
        // The whole list was replaced, so every item is rebound.
        adapter.notifyDataSetChanged();
        addButton.setVisibility(dashboard != null && dashboard.showAddButton() ? View.VISIBLE : View.GONE);
    }

    private DashboardCustomization getCustomization() {
        // With no dashboard, customization counts as OFF, so a long press never enters edit mode
        // and no tile can be dragged.
        return dashboard == null ? DashboardCustomization.OFF : dashboard.getConfiguration().customization;
    }

    private void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // Rebinding every tile shows or hides the edit bar and its buttons. The drag flags need no
        // notification because the callback reads editMode on each gesture.
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns true when back was used to leave edit mode, and false to let the host handle it.
     */
    public boolean onBackPressed() {
        if (editMode) {
            setEditMode(false);
            return true;
        }
        return false;
    }

    private void showAddDialog() {
        // The names are built in the same order as this list, so the dialog's index maps straight
        // back to a holder.
        final List<WidgetHolder> available = dashboard.getInvisibleWidgetHolders();
        String[] names = new String[available.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = getWidgetName(available.get(i));
        }
        new AlertDialog.Builder(requireContext())
                .setTitle(R.string.lp_dashboard_add_widget)
                .setItems(names, (dialog, which) -> {
                    // The grid is reloaded only when the dashboard reports that the widget was
                    // added.
                    if (dashboard.addVisibleWidget(requireContext(), available.get(which))) {
                        refresh();
                    }
                })
                .show();
    }

    /**
     * Uses the holder's title first, then the holder's name, then the source's name; a null or
     * empty value moves on to the next.
     */
    private static String getWidgetName(WidgetHolder holder) {
        if (StringUtils.hasLength(holder.getTitle())) {
            return holder.getTitle();
        }
        return StringUtils.hasLength(holder.getName()) ? holder.getName() : holder.getSource().getName();
    }

    private void openWidget(BaseWidgetView widgetView) {
        Activity activity = getActivity();
        // Taps do nothing in edit mode, or when the activity cannot act as a
        // ModuleFragmentListener.
        if (editMode || !(activity instanceof ModuleFragmentListener)) {
            return;
        }
        // A widget with its own click action handles the tap; otherwise its factory starts the
        // module for its source.
        if (widgetView.hasCustomClickActions()) {
            widgetView.customClickActions((ModuleFragmentListener) activity);
        } else {
            WidgetHolder holder = widgetView.getWidgetHolder();
            holder.getSource().getFactory().startModule(holder.getSource(), (ModuleFragmentListener) activity);
        }
    }

    private void customizeWidget(WidgetHolder holder) {
        // The factory may return null for a holder with no customisation screen, in which case
        // nothing opens.
        IntentBuilder<? extends ActivityIntentBuilder<?>> builder = holder.getSource().getFactory().getCustomizableIntentBuilder(requireContext(), holder);
        if (builder != null) {
            startActivity(builder.get());
        }
    }

    private final ItemTouchHelper.Callback moveCallback = new ItemTouchHelper.Callback() {

        @Override
        public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            // Drag is allowed in edit mode when customization is EDIT or MOVE. Swipe flags are
            // always 0, so onSwiped is never called.
            boolean movable = editMode && getCustomization() != DashboardCustomization.OFF;
            int directions = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            return makeMovementFlags(movable ? directions : 0, 0);
        }

        @Override
        public boolean isLongPressDragEnabled() {
            // Outside edit mode, a long press goes to the tile's own listener, which turns edit
            // mode on instead of starting a drag.
            return editMode;
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            // Turns the parent's pull-to-refresh off while a drag is in progress, so vertical
            // movement moves the tile instead of refreshing. clearView turns it back on.
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && swipeToRefresh != null) {
                swipeToRefresh.setEnabled(false);
            }
        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder from, @NonNull RecyclerView.ViewHolder to) {
            // Returning true tells ItemTouchHelper the move was done, so the drag continues from
            // the target's position.
            moveWidget(from.getAdapterPosition(), to.getAdapterPosition());
            return true;
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        }

        @Override
        public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            // Runs at the end of each drag gesture, so the order is saved once per gesture, even
            // when no tile changed place.
            saveOrder();
            if (swipeToRefresh != null) {
                swipeToRefresh.setEnabled(true);
            }
        }
    };

    /**
     * Exchanges exactly the two entries and tells the adapter, which redraws from the widgets
     * list.
     */
    void moveWidget(int from, int to) {
        Collections.swap(widgets, from, to);
        adapter.notifyItemMoved(from, to);
    }

    /**
     * Gives the dashboard the order shown, which it saves, then sends the customization.
     */
    void saveOrder() {
        // Each holder's order becomes its grid position; for example, the third tile gets order 2.
        for (int i = 0; i < widgets.size(); i++) {
            widgets.get(i).setOrder(i);
        }
        // forceCustomizationSend is called only when reOrder returns true.
        if (dashboard.reOrder()) {
            UserPreferenceManager.getInstance().forceCustomizationSend(requireContext());
        }
    }

    /**
     * Created once for each view type, that is once for each widget uuid. The edit views are
     * looked up in the tile layout, which wraps the widget's own view.
     */
    private class TileHolder extends RecyclerView.ViewHolder {
        final BaseWidgetView widgetView;
        final View editBar;
        final View customizeButton;
        final View removeButton;

        TileHolder(View itemView, BaseWidgetView widgetView) {
            super(itemView);
            this.widgetView = widgetView;
            editBar = itemView.findViewById(R.id.editBar);
            customizeButton = itemView.findViewById(R.id.customizeButton);
            removeButton = itemView.findViewById(R.id.removeButton);
        }
    }

    private class WidgetAdapter extends RecyclerView.Adapter<TileHolder> {

        /**
         * Each widget has its own view type: its view is built by its factory for that very holder.
         */
        @Override
        public int getItemViewType(int position) {
            // For example, widgets A and B get types 0 and 1. After A is removed, B keeps type 1,
            // and A gets 0 again if it is added back.
            String uuid = widgets.get(position).getUuid();
            int type = viewTypes.indexOf(uuid);
            if (type < 0) {
                viewTypes.add(uuid);
                type = viewTypes.size() - 1;
            }
            return type;
        }

        @NonNull
        @Override
        public TileHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            WidgetHolder holder = null;
            // The loop does not stop at the first match, so if uuids repeat, the last matching
            // holder is used.
            for (WidgetHolder widget : widgets) {
                if (widget.getUuid().equals(viewTypes.get(viewType))) {
                    holder = widget;
                }
            }
            View tile = LayoutInflater.from(parent.getContext()).inflate(R.layout.lp_common_dashboard_tile, parent, false);
            ViewGroup widgetContainer = tile.findViewById(R.id.widgetContainer);
            BaseModuleFactory factory = holder.getSource().getFactory();
            // The factory builds the view for this exact holder inside the tile's container, then
            // that view is added to the container.
            final BaseWidgetView widgetView = factory.getWidgetView(holder, widgetContainer);
            widgetContainer.addView(widgetView.itemView);
            final TileHolder tileHolder = new TileHolder(tile, widgetView);
            // The change is queued on the recycler instead of being run at once, so
            // notifyItemChanged is not called during a layout or scroll. It is skipped when the
            // tile is no longer in the adapter.
            widgetView.setWidgetViewListener(() -> recycler.post(() -> {
                int position = tileHolder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    notifyItemChanged(position);
                }
            }));
            widgetView.itemView.setOnClickListener(v -> openWidget(widgetView));
            View.OnLongClickListener enterEditMode = v -> {
                // Returns false, leaving the long press unused, when the dashboard is OFF or edit
                // mode is already on.
                if (getCustomization() == DashboardCustomization.OFF || editMode) {
                    return false;
                }
                setEditMode(true);
                return true;
            };
            widgetView.itemView.setOnLongClickListener(enterEditMode);
            tileHolder.removeButton.setOnClickListener(v -> {
                // Removes by the uuid of the holder this view shows, and reloads the grid only
                // when the dashboard reports a removal.
                if (dashboard.removeVisibleWidget(requireContext(), widgetView.getWidgetHolder().getUuid())) {
                    refresh();
                }
            });
            tileHolder.customizeButton.setOnClickListener(v -> customizeWidget(widgetView.getWidgetHolder()));
            return tileHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull TileHolder holder, int position) {
            WidgetHolder widget = widgets.get(position);
            // Heights are in twelfths of the screen width, as the widths.
            int height = widget.getHeight() > 0 ? widget.getHeight() : dashboard.getDefaultRowHeight();
            // A height of 0 or less takes the dashboard's default row height. For example, with a
            // 1080 px wide screen, height 4 and 12 columns, the tile is 1080 * 4 / 12 = 360 px
            // tall; the integer division drops any remainder.
            holder.itemView.getLayoutParams().height = getResources().getDisplayMetrics().widthPixels * height / TileUtil.getColumnsNumber(getResources());
            // MOVE allows dragging but not removing. Customize also needs a customizable source.
            boolean editable = editMode && getCustomization() == DashboardCustomization.EDIT;
            holder.editBar.setVisibility(editable ? View.VISIBLE : View.GONE);
            holder.removeButton.setVisibility(editable ? View.VISIBLE : View.GONE);
            holder.customizeButton.setVisibility(editable && widget.getSource().isCustomizable() ? View.VISIBLE : View.GONE);
        }

        @Override
        public int getItemCount() {
            return widgets.size();
        }
    }
}
