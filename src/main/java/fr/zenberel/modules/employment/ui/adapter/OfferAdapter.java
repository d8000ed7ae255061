/*
 * Shows a list of Offer rows in a RecyclerView, where the negative sentinel ids mark section
 * headers rendered with a different layout and icon. getItemViewType decides header or item from
 * the id. Item clicks go to an AdapterView.OnItemClickListener. remove deletes one row and also
 * deletes the history header if that header is left as the last row.
 */
package fr.zenberel.modules.employment.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.modules.employment.R;
import fr.zenberel.modules.employment.core.model.Offer;

import java.util.ArrayList;
import java.util.List;

public class OfferAdapter extends RecyclerView.Adapter<OfferAdapter.ViewHolder> {

    /**
     * View type values returned by getItemViewType and used to pick the layout in
     * onCreateViewHolder.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_HEADER = 1;
    private final LayoutInflater inflater;
    /**
     * Sentinel values compared with Offer.getId to mark rows that are not real offers.
     */
    public static final int OFFER_HEADER_ID = -1;
    public static final int HISTORIC_HEADER_ID = -2;
    public static final int HISTORIC_ITEM_ID = -3;

    private List<Offer> offers = new ArrayList<>();
    private AdapterView.OnItemClickListener onItemClickListener;

    public OfferAdapter(Context context, List<Offer> offers) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The caller's list is kept by reference, so remove changes that list and the list must
        // support removal.
        this.offers = offers;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void remove(int position) {
        offers.remove(position);
        // Notified right after the removal so the RecyclerView animates the row at its old index.
        notifyItemRemoved(position);
        // suppression du "dernières recherches" si c'est le dernier.
        int lastIndexInList = offers.size() - 1;
        // With [offer header, o1, history header, h1], remove(3) leaves the history header last at
        // index 2, so it is removed as well, leaving [offer header, o1]. Only the final row is
        // checked.
        if (lastIndexInList >= 0
                && offers.get(lastIndexInList).getId() == HISTORIC_HEADER_ID) {
            offers.remove(lastIndexInList);
            notifyItemRemoved(lastIndexInList);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == TYPE_ITEM) {
            view = inflater.inflate(R.layout.lp_common_search_item, parent, false);
        } else {
            view = inflater.inflate(R.layout.lp_employment_simple_item_header, parent, false);
        }
        return new ViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Offer currentOffer = offers.get(position);

        // Header rows get a left icon chosen by their sentinel id and no click handling.
        if (holder.getItemViewType() == TYPE_HEADER) {
            if (currentOffer.getId() == HISTORIC_HEADER_ID) {
                holder.txtViewTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lp_employment_last_search, 0, 0, 0);
            } else if (currentOffer.getId() == OFFER_HEADER_ID) {
                holder.txtViewTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lp_employment_consult_offers, 0, 0, 0);
            }
        } else {
            // The listener is set on each bind and reads the position when clicked, so it stays
            // correct after removals shift rows. Clicks are ignored while no listener is set.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        // The listener receives a null AdapterView and id 0, so it must rely only
                        // on the position and the view.
                        onItemClickListener.onItemClick(null, v, holder.getAdapterPosition(), 0);
                    }
                }
            });
        }

        // Both headers and items show the offer title as their text.
        holder.txtViewTitle.setText(offers.get(position).getTitle());
    }

    @Override
    public int getItemViewType(int position) {
        Offer currentOffer = getItem(position);
        if (currentOffer.getId() == OFFER_HEADER_ID || currentOffer.getId() == HISTORIC_HEADER_ID) {
            return TYPE_HEADER;
        }
        return TYPE_ITEM;
    }

    public Offer getItem(int position) {
        return offers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return offers.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView txtViewTitle;

        ViewHolder(View itemView, int viewType) {
            super(itemView);
            if (viewType == TYPE_ITEM) {
                txtViewTitle = itemView.findViewById(R.id.name);
            } else {
                // The header layout's root view is itself the TextView.
                txtViewTitle = (TextView) itemView;
            }
        }
    }
}
