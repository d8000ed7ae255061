/*
 * Shows a list of inform sheets as rows in a RecyclerView. Each row gets a short date, a tile
 * image and icon from the sheet's category chain, category and sub-category names, a description,
 * a photo count and a status badge; drafts also get a delete button. The owning fragment supplies
 * the list through setSheets and receives row clicks. A delete click clears the manager's current
 * sheet, removes the row from the shared list, then asks the fragment to refresh its map markers.
 */
package fr.zenberel.modules.inform.ui.adapter;

import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.RequestCreator;

import fr.zenberel.modules.common.utils.CollectionUtils;
import fr.zenberel.modules.common.utils.DateUtils;
import fr.zenberel.modules.inform.R;
import fr.zenberel.modules.inform.core.InformManager;
import fr.zenberel.modules.inform.core.model.InformCategory;
import fr.zenberel.modules.inform.core.model.InformConfiguration;
import fr.zenberel.modules.inform.core.model.InformSheet;
import fr.zenberel.modules.inform.core.model.Status;
import fr.zenberel.modules.inform.ui.InformListFragment;

import java.util.ArrayList;

public class SheetAdapter extends RecyclerView.Adapter<SheetAdapter.SheetViewHolder> {

    /**
     * Receives row clicks and is told to refresh its map markers after a delete.
     */
    private final InformListFragment fragment;
    private final LayoutInflater inflater;
    /**
     * Never null: setSheets swaps a null argument for an empty list, and delete clicks remove
     * entries from this list in place.
     */
    private ArrayList<InformSheet> sheets = new ArrayList<>();
    private final InformConfiguration configuration;
    private final InformManager manager;

    public SheetAdapter(InformListFragment fragment, InformConfiguration configuration, InformManager manager) {
        this.fragment = fragment;
        this.configuration = configuration;
        this.manager = manager;
        this.inflater = LayoutInflater.from(fragment.getContext());
    }

    /**
     * The given list is kept by reference, not copied, so a later delete click also removes the
     * entry from the caller's list; notifyDataSetChanged then rebinds every visible row.
     */
    public void setSheets(ArrayList<InformSheet> sheets) {
        if (sheets == null) {
            this.sheets = new ArrayList<>();
        } else {
            this.sheets = sheets;
        }

        notifyDataSetChanged();
    }

    @Override
    public SheetAdapter.SheetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        return new SheetViewHolder(inflater.inflate(R.layout.lp_inform_item, parent, false));
    }

    @Override
    public void onBindViewHolder(SheetViewHolder holder, int position) {
        InformSheet sheet = sheets.get(position);

        holder.date.setText(DateUtils.formatShortDate(sheet.getDate()));

        // The returned chain is read three ways below: the last entry supplies the tile visuals,
        // the first the category name and the second the sub-category name. For example, with
        // [Roads, Potholes] the tile comes from Potholes, the name is Roads and the sub-category
        // is Potholes.
        ArrayList<InformCategory> categories = configuration.getCategories(sheet.getCategory());
        if (CollectionUtils.hasItems(categories)) {
            InformCategory lastCategory = categories.get(categories.size() - 1);
            if (lastCategory.getTileView() != null) {
                // A null background image gives a null creator, which selects the plain background
                // colour fallback below.
                RequestCreator backgroundImageCreator = (lastCategory.getTileView().getBackgroundImage() == null) ?
                        null : lastCategory.getTileView().getBackgroundImage().load(holder.backgroundImage.getContext(), false);
                if (backgroundImageCreator != null) {
                    // Both sides are resized to the same dimension resource; onlyScaleDown leaves
                    // smaller images at their size and centerCrop fills the square without
                    // distortion.
                    backgroundImageCreator
                            .resizeDimen(R.dimen.lp_inform_category_image_size, R.dimen.lp_inform_category_image_size)
                            .onlyScaleDown()
                            .centerCrop().into(holder.backgroundImage);
                } else {
                    holder.backgroundImage.setImageDrawable(new ColorDrawable(lastCategory.getTileView().getBackgroundColor()));
                }
                RequestCreator iconCreator = (lastCategory.getTileView().getIcon() == null) ?
                        null : lastCategory.getTileView().getIcon().load(holder.icon.getContext(), false);
                if (iconCreator != null) {
                    iconCreator.into(holder.icon);
                } else {
                    // Rows are recycled, so each branch must set or clear both image views, or a
                    // previous sheet's picture would remain visible.
                    holder.icon.setImageDrawable(null);
                }
            } else {
                holder.backgroundImage.setImageDrawable(null);
                holder.icon.setImageDrawable(null);
            }
        } else {
            holder.backgroundImage.setImageDrawable(null);
            holder.icon.setImageDrawable(null);
        }

        // With a single category the sub-category text is emptied, and with none both texts are,
        // again so that recycled rows drop old names.
        if (categories.size() >= 1) {
            holder.categoryName.setText(categories.get(0).getName());
        } else {
            holder.categoryName.setText("");
        }
        if (categories.size() >= 2) {
            holder.subCategoryName.setText(categories.get(1).getName());
        } else {
            holder.subCategoryName.setText("");
        }

        holder.description.setText(sheet.getDescription());
        // Shows the number of attached photos, e.g. 3 photos give "3".
        holder.joinedPhotoNumber.setText(String.valueOf(sheet.getPhotos().size()));
        Status status = sheet.getStatus();
        if (status != null) {
            holder.status.setText(status.getName());
            holder.status.setBackgroundColor(status.getColor());
            holder.status.setVisibility(View.VISIBLE);
        } else {
            // GONE, unlike INVISIBLE, also frees the badge's space in the row.
            holder.status.setVisibility(View.GONE);
        }
        // Only sheets whose status key equals the draft key get a delete button; a null status
        // hides it.
        holder.delete.setVisibility(((sheet.getStatus() != null) && Status.DRAFT.equals(sheet.getStatus().getKey())) ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return sheets.size();
    }

    // Provide a reference to each of the views within the data item
    // Used to cache the views within the item layout for fast access
    class SheetViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final ImageView backgroundImage;
        final ImageView icon;
        final TextView date;
        final TextView categoryName;
        final TextView subCategoryName;
        final TextView description;
        final TextView joinedPhotoNumber;
        final TextView status;
        final View delete;

        SheetViewHolder(View itemView) {
            super(itemView);
            // The views are looked up once per holder and cached, so binding a row needs no
            // further lookups.
            backgroundImage = itemView.findViewById(R.id.background_image);
            icon = itemView.findViewById(R.id.icon);
            date = itemView.findViewById(R.id.date);
            categoryName = itemView.findViewById(R.id.categoryName);
            subCategoryName = itemView.findViewById(R.id.subCategoryName);
            description = itemView.findViewById(R.id.description);
            joinedPhotoNumber = itemView.findViewById(R.id.joinedPhotoNumber);
            status = itemView.findViewById(R.id.status);
            delete = itemView.findViewById(R.id.delete);

            // The holder handles both the delete button and the whole row, and onClick tells them
            // apart by comparing the clicked view.
            delete.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION comes back when the holder is no longer bound to an item, for example
            // during a removal animation, and sheets must not be indexed with it.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION)   {
                return;
            }
            if (v == delete) {
                // The manager's current sheet is cleared first, then the entry is removed before
                // notifyItemRemoved so the adapter's count already matches when the removal
                // animates; the fragment refreshes its markers last so the map matches the
                // shortened list.
                manager.setCurrentSheet(null);
                sheets.remove(position);
                notifyItemRemoved(position);
                fragment.refreshMapMarkers();
            } else if (v == itemView) {
                // The fragment gets both the position and the sheet, read from the list at click
                // time.
                fragment.onItemClick(position, sheets.get(position));
            }
        }
    }

}
