/*
 * Inflates video_channel_item rows and fills each one from the Playlist at its position. Each
 * ViewHolder acts as the click listener of its own row.
 */
package fr.zenberel.modules.video.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.video.R;
import fr.zenberel.modules.video.core.model.Playlist;
import fr.zenberel.modules.video.core.model.Thumbnail;

/**
 * Binds the playlists of a channel (thumbnail, title, number of videos); a row click goes through fireOnClick.
 */
public class ChannelAdapter extends ArrayListRecyclerAdapter<Playlist, ChannelAdapter.ViewHolder> {

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView pictureImage;
        final TextView titleText;
        final TextView countText;

        ViewHolder(View itemView) {
            super(itemView);
            pictureImage = itemView.findViewById(R.id.pictureImage);
            titleText = itemView.findViewById(R.id.titleText);
            countText = itemView.findViewById(R.id.countText);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while an update is pending,
            // and fireOnClick receives it unchanged.
            fireOnClick(getAdapterPosition());
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.video_channel_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Playlist item = getItem(position);
        holder.titleText.setText(item.getTitle());
        // getQuantityString picks the plural form for itemCount and also formats the number into
        // the text, so counts of 1 and 12 can get different wording.
        holder.countText.setText(holder.countText.getResources()
                .getQuantityString(R.plurals.video_channel_count, item.getItemCount(), item.getItemCount()));
        // The thumbnail is chosen for the image's width in pixels, read from
        // video_channel_thumbnail_width.
        Thumbnail thumbnail = item.getBestThumbnail(holder.pictureImage.getResources().getDimensionPixelSize(R.dimen.video_channel_thumbnail_width));
        if (thumbnail != null && StringUtils.hasLength(thumbnail.getUrl())) {
            // fit and centerCrop scale the picture to fill the ImageView's measured size and cut
            // off what overflows.
            Picasso.get().load(thumbnail.getUrl()).fit().centerCrop().into(holder.pictureImage);
        } else {
            // Rows are reused, so the image is cleared here; otherwise the row would keep the
            // previous playlist's picture.
            holder.pictureImage.setImageDrawable(null);
        }
    }
}
