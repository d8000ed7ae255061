/*
 * Keeps the items in its own ArrayList, which the add, replace, clear and sort methods change in
 * place. Each of them then calls notifyDataSetChanged so that every row is redrawn. View holders
 * report clicks through fireOnClick, which checks the position and passes the position and item to
 * the listener when one is set.
 */
package fr.zenberel.modules.common.list;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

/**
 * RecyclerView adapter over an ArrayList, with an item click listener.
 */
public abstract class ArrayListRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public interface OnClickListener<T> {
        void onItemClick(int position, T item);
    }

    private final ArrayList<T> items = new ArrayList<>();
    private OnClickListener<T> onClickListener;

    public ArrayListRecyclerAdapter() {
        super();
    }

    public T getItem(int position) {
        return items.get(position);
    }

    /**
     * The elements are added to the internal list, so later changes to the argument collection do
     * not change what the adapter shows.
     */
    public void addAll(Collection<? extends T> collection) {
        items.addAll(collection);
        notifyDataSetChanged();
    }

    public void replaceAll(Collection<? extends T> collection) {
        items.clear();
        items.addAll(collection);
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void sort(Comparator<? super T> comparator) {
        // Collections.sort is stable, so items the comparator finds equal keep their current
        // order.
        Collections.sort(items, comparator);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public OnClickListener<T> getOnClickListener() {
        return onClickListener;
    }

    public void setOnClickListener(OnClickListener<T> onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * Called by the view holders with their adapter position.
     */
    public void fireOnClick(int position) {
        // Out-of-range positions, such as RecyclerView.NO_POSITION (-1) from a holder that is no
        // longer bound, are ignored.
        if (onClickListener != null && position >= 0 && position < items.size()) {
            onClickListener.onItemClick(position, items.get(position));
        }
    }
}
