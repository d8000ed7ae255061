package fr.zenberel.modules.common.widget;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of a {@link FlippingWidgetView}: a list of items shown one per page by subclass view holders.
 */
public abstract class BaseWidgetRecyclerAdapter<T, VH extends BaseWidgetView> extends RecyclerView.Adapter<VH> {

    private final FlippingWidgetView widgetView;
    protected final WidgetHolder widgetHolder;
    private final List<T> items = new ArrayList<>();

    public BaseWidgetRecyclerAdapter(FlippingWidgetView widgetView, WidgetHolder holder) {
        this.widgetView = widgetView;
        this.widgetHolder = holder;
        // Loading lasts until the subclass has its items (or has given up).
        widgetView.setLoadingState(true);
    }

    /**
     * The item at this position, null out of range.
     */
    public T getItem(int position) {
        // Out-of-range positions, such as NO_POSITION (-1), give null instead of throwing.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    /**
     * May be called from any thread: the list changes on the main thread.
     */
    public void replaceAll(final List<T> newItems) {
        // The clear, the add and the notify run together on the UI thread, so the pager never sees
        // a half-filled list. newItems is copied when the runnable runs.
        widgetView.runOnUiThread(() -> {
            items.clear();
            items.addAll(newItems);
            notifyDataSetChanged();
        });
    }

    public void setLoadingState(boolean loading) {
        widgetView.setLoadingState(loading);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
