/*
 * Shows header views, then list items, then footer views in one RecyclerView, giving each header
 * and footer its own view type built from its index. getItemViewType maps an adapter position to a
 * header, item or footer type. onCreateViewHolder maps that type back to the stored view, or
 * inflates the item layout for the subclass. onBindViewHolder binds only items, turning the
 * position into an item index. Every mutator calls notifyDataSetChanged, and fireOnClick subtracts
 * the header count before calling the listener.
 */
package fr.zenberel.modules.common.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over an ArrayList with header views before the items and footer views after them.
 */
public abstract class ArrayListHeaderFooterRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ITEM = 0;
    /** header i has view type TYPE_HEADER + i, footer i TYPE_FOOTER + i */
    private static final int TYPE_HEADER = 1000;
    /**
     * Footer types sit above every header type, so onCreateViewHolder tests for footers first; a
     * header index of 1000 or more would land in the footer range.
     */
    private static final int TYPE_FOOTER = 2000;

    private final ArrayList<T> items = new ArrayList<>();
    private final ArrayList<View> headers = new ArrayList<>();
    private final ArrayList<View> footers = new ArrayList<>();
    private ArrayListRecyclerAdapter.OnClickListener<T> onClickListener;

    public ArrayListHeaderFooterRecyclerAdapter() {
        super();
    }

    public abstract void onBindViewHolder(VH holder, T item, int position);

    public abstract VH onCreateViewHolder(View view);

    protected abstract int getItemLayoutId();

    @Override
    public int getItemViewType(int position) {
        // Example with 2 headers and 3 items: positions 0 and 1 give types 1000 and 1001, and
        // positions 2 to 4 give TYPE_ITEM. Position 5 gives itemPosition 3, so the type is 2000 +
        // 3 - 3 = 2000, the first footer.
        if (position < headers.size()) {
            return TYPE_HEADER + position;
        }
        int itemPosition = position - headers.size();
        if (itemPosition < items.size()) {
            return TYPE_ITEM;
        }
        return TYPE_FOOTER + itemPosition - items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType >= TYPE_FOOTER) {
            // A header or footer holder wraps the stored View itself, so the view is first removed
            // from any earlier parent, because adding a child that still has a parent throws.
            return new RecyclerView.ViewHolder(detached(footers.get(viewType - TYPE_FOOTER))) { };
        }
        if (viewType >= TYPE_HEADER) {
            return new RecyclerView.ViewHolder(detached(headers.get(viewType - TYPE_HEADER))) { };
        }
        return onCreateViewHolder(LayoutInflater.from(parent.getContext()).inflate(getItemLayoutId(), parent, false));
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header and footer holders show their stored views unchanged; the subclass gets the index
        // into items, not the adapter position.
        if (getItemViewType(position) == TYPE_ITEM) {
            int itemPosition = position - headers.size();
            onBindViewHolder((VH) holder, items.get(itemPosition), itemPosition);
        }
    }

    private static View detached(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    public void addHeader(View header) {
        headers.add(header);
        notifyDataSetChanged();
    }

    public void clearHeader() {
        headers.clear();
        notifyDataSetChanged();
    }

    public void addFooter(View footer) {
        footers.add(footer);
        notifyDataSetChanged();
    }

    public void clearFooter() {
        footers.clear();
        notifyDataSetChanged();
    }

    public void addAll(List<T> list) {
        items.addAll(list);
        notifyDataSetChanged();
    }

    public void replaceAll(List<T> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return headers.size() + items.size() + footers.size();
    }

    public void setOnClickListener(ArrayListRecyclerAdapter.OnClickListener<T> onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * Called by the item view holders with their adapter position (headers included).
     */
    public void fireOnClick(int adapterPosition) {
        int itemPosition = adapterPosition - headers.size();
        // A click on a header or footer gives an index below 0 or at least items.size(), so it is
        // dropped; with 2 headers, adapter position 2 reports item 0.
        if (onClickListener != null && itemPosition >= 0 && itemPosition < items.size()) {
            onClickListener.onItemClick(itemPosition, items.get(itemPosition));
        }
    }
}
