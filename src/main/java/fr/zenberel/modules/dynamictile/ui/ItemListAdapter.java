/*
 * Shows DynamicItems as rows and reports a tapped row's item to the listener given at
 * construction. The static bind fills the title, description and image views by id and is shared
 * with ItemBlockDelegate. A map block and a list row therefore look the same only while both
 * layouts carry those ids.
 */
package fr.zenberel.modules.dynamictile.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;
import fr.zenberel.modules.common.model.DynamicItem;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.dynamictile.R;

/**
 * Items of a category to pick for a tile: image, name and description; a tap picks the item.
 */
public class ItemListAdapter extends ArrayListRecyclerAdapter<DynamicItem, ItemListAdapter.ViewHolder> {

    public interface ItemListAdapterListener {
        void onItemSelected(DynamicItem item);
    }

    private final ItemListAdapterListener listener;

    public ItemListAdapter(ItemListAdapterListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.lp_dynamictile_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DynamicItem item = getItem(position);
        bind(holder.itemView, item);
        // The listener gets the item captured at bind time; when the row is rebound, this click
        // listener is replaced by one for its new item.
        holder.itemView.setOnClickListener(v -> listener.onItemSelected(item));
    }

    /**
     * Fills the title, description and image views of an item row or block.
     */
    static void bind(View view, DynamicItem item) {
        ((TextView) view.findViewById(R.id.title)).setText(item.getName());
        ((TextView) view.findViewById(R.id.description)).setText(item.getDescription() != null ? StringUtils.fromHtml(item.getDescription()) : null);
        ImageView image = view.findViewById(R.id.image);
        // hasLength rules out both null and empty URLs. With a URL, Picasso fits and center-crops
        // the picture and shows the placeholder until it loads; without one, the placeholder is
        // set directly.
        if (StringUtils.hasLength(item.getImageURL())) {
            Picasso.get().load(item.getImageURL()).fit().centerCrop().placeholder(R.drawable.widget_placeholder).into(image);
        } else {
            image.setImageResource(R.drawable.widget_placeholder);
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
