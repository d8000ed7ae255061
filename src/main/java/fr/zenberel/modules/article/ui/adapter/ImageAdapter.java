/*
 * Binds each URL in the list to an ImageView inflated from the item layout. Picasso loads the
 * image over a placeholder, and taps are reported through fireOnClick with the holder's position.
 */
package fr.zenberel.modules.article.ui.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import fr.zenberel.modules.article.R;
import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;

/**
 * The article's photo carousel: one full-width image per URL; a tap is reported with its position.
 */
public class ImageAdapter extends ArrayListRecyclerAdapter<String, ImageAdapter.ViewHolder> {

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The item layout's root must be an ImageView, or this cast fails.
        return new ViewHolder((ImageView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.lp_article_image_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Picasso.get().load(getItem(position)).placeholder(R.drawable.widget_placeholder).into(holder.image);
        // The position is read at tap time rather than taken from the position parameter, so it
        // stays right after items move. It is NO_POSITION (-1) if the holder was removed in the
        // meantime.
        holder.image.setOnClickListener(v -> fireOnClick(holder.getAdapterPosition()));
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        ViewHolder(ImageView image) {
            super(image);
            this.image = image;
        }
    }
}
