package fr.zenberel.modules.common.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

/**
 * View holder inflated from a layout (not attached to the parent). Clicks are handled by the container the
 * view is put in (ModuleIconBinder sets the listener on the parent), so the item view itself takes none.
 */
public class BaseClickableViewHolder extends RecyclerView.ViewHolder {

    public BaseClickableViewHolder(ViewGroup parent, @LayoutRes int layout) {
        // attachToRoot is false because RecyclerView adds the view itself. The parent is passed so
        // its layout params apply.
        super(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    public Context getContext() {
        return itemView.getContext();
    }
}
