/*
 * Binds each category to a tile whose height comes from a per-screen unit and whose width is a
 * span count, which a GridLayoutManager reads through getSpanSizeLookup. Colours, label visibility
 * and icon come from the category's tile view. setSelectedItem rebinds every tile so that only
 * tiles whose id matches show the selected marker.
 */
package fr.zenberel.modules.inform.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.RequestCreator;

import fr.zenberel.modules.common.dashboard.data.TileView;
import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;
import fr.zenberel.modules.inform.R;
import fr.zenberel.modules.inform.core.model.InformCategory;

import java.util.List;

/**
 * Category tiles of one level of the tree, sized by their tile view (twelfths of the screen width);
 * the tile of the category on the current report's path is marked as selected.
 */
public class CategoryTileAdapter extends ArrayListRecyclerAdapter<InformCategory, CategoryTileAdapter.TileViewHolder> {

    /**
     * Tile widths and heights are counted in twelfths of the screen width. For example, a
     * 1080-pixel-wide screen gives a unit of 90 pixels.
     */
    private static final int COLUMNS = 12;

    private final LayoutInflater inflater;
    private final int padding;
    private final int unit;
    /**
     * -1 stands for no selection until setSelectedItem is called.
     */
    private long selectedId = -1;

    public CategoryTileAdapter(Context context, int padding, List<InformCategory> data) {
        this.inflater = LayoutInflater.from(context);
        this.padding = padding;
        this.unit = context.getResources().getDisplayMetrics().widthPixels / COLUMNS;
        addAll(data);
    }

    public GridLayoutManager.SpanSizeLookup getSpanSizeLookup() {
        return new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Widths above 12 are capped, so a tile never asks for more than a full 12-span
                // row. For example, width 4 takes a third of a row.
                return Math.min(getItem(position).getWidth(), COLUMNS);
            }
        };
    }

    public void setSelectedItem(long id) {
        selectedId = id;
        // Rebinds all tiles, because both the previously selected tile and the newly selected one
        // change.
        notifyDataSetChanged();
    }

    @Override
    public TileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TileViewHolder(inflater.inflate(R.layout.lp_inform_category_tile, parent, false));
    }

    @Override
    public void onBindViewHolder(TileViewHolder holder, int position) {
        InformCategory category = getItem(position);
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        // Height is the tile's height in units minus twice the padding. For example, unit 90,
        // height 2 and padding 8 give 164 pixels.
        params.height = unit * category.getHeight() - 2 * padding;
        holder.itemView.setLayoutParams(params);
        holder.name.setText(category.getName());
        TileView tileView = category.getTileView();
        if (tileView != null) {
            holder.itemView.setBackgroundColor(tileView.getBackgroundColor());
            holder.name.setTextColor(tileView.getTextColor());
            holder.name.setVisibility(tileView.getLabelType() == TileView.LabelType.TILE_NO_LABEL ? View.GONE : View.VISIBLE);
        }
        // The icon is cleared when there is none, so a recycled tile does not keep another
        // category's image.
        RequestCreator icon = (tileView == null || tileView.getIcon() == null) ? null
                : tileView.getIcon().load(holder.icon.getContext(), true);
        if (icon != null) {
            icon.into(holder.icon);
        } else {
            holder.icon.setImageDrawable(null);
        }
        // The selected state and the marker view use the same id test, so they always agree.
        holder.itemView.setSelected(category.getId() == selectedId);
        holder.selected.setVisibility(category.getId() == selectedId ? View.VISIBLE : View.GONE);
    }

    class TileViewHolder extends RecyclerView.ViewHolder {

        final ImageView icon;
        final TextView name;
        final View selected;

        TileViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            name = itemView.findViewById(R.id.name);
            selected = itemView.findViewById(R.id.selected);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the holder's current adapter position to the adapter's click
                    // handling.
                    fireOnClick(getAdapterPosition());
                }
            });
        }
    }
}
