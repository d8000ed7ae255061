/*
 * Binds Video items to the rows of a RecyclerView list. onCreateViewHolder inflates the row
 * layout, and the ViewHolder keeps its child views and forwards row taps to fireOnClick of the
 * base adapter. onBindViewHolder fills in the duration, title, publication date, platform logo,
 * share action and thumbnail. The thumbnail is loaded through Picasso: while it loads, a progress
 * view shows and the play overlay is hidden. On success, on failure and when there is no usable
 * thumbnail, the same three steps hide the progress view and show the play overlay on a black
 * background.
 */
package fr.zenberel.modules.video.ui.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import fr.zenberel.modules.common.config.ClientConfig;
import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;
import fr.zenberel.modules.common.utils.DateUtils;
import fr.zenberel.modules.common.utils.DeviceUtils;
import fr.zenberel.modules.common.utils.ShareUtils;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.video.R;
import fr.zenberel.modules.video.core.model.Thumbnail;
import fr.zenberel.modules.video.core.model.Video;

public class PlaylistAdapter extends ArrayListRecyclerAdapter<Video, PlaylistAdapter.ViewHolder> {

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView iconVideo;
        final View playImage;
        final TextView lengthText;
        final TextView titleText;
        final TextView publishText;
        final View shareButton;
        final View loadingProgress;
        final ImageView pictureImage;

        ViewHolder(View itemView) {
            super(itemView);
            iconVideo = (ImageView) itemView.findViewById(R.id.iconVideo);
            playImage = itemView.findViewById(R.id.playImage);
            lengthText = (TextView) itemView.findViewById(R.id.lengthText);
            titleText = (TextView) itemView.findViewById(R.id.titleText);
            publishText = (TextView) itemView.findViewById(R.id.publishText);
            shareButton = itemView.findViewById(R.id.shareButton);
            loadingProgress = itemView.findViewById(R.id.loadingProgress);
            pictureImage = (ImageView) itemView.findViewById(R.id.pictureImage);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is passed on unchanged; it can be RecyclerView.NO_POSITION (-1) while
            // the row is being removed.
            fireOnClick(getAdapterPosition());
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // given so the layout params of the XML root apply.
        View view = inflater.inflate(R.layout.video_playlist_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Video item = getItem(position);

        // Starting from an empty string blanks the label when the duration is zero or negative,
        // and also clears text left over on a recycled row.
        String length = "";
        if (item.getDuration().getMillis() > 0) {
            length = DateUtils.formatDuration(item.getDuration());
        }
        String publishDate = DateUtils.formatFullDate(item.getPublishedDate());
        // The logo is the Dailymotion one for "dailymotion", the YouTube one of the layout otherwise.
        if ("dailymotion".equals(item.getPlateforme())) {
            holder.iconVideo.setBackgroundResource(R.drawable.logo_dailymotion);
        } else {
            holder.iconVideo.setBackgroundResource(R.drawable.logo_youtube);
        }

        holder.lengthText.setText(length);
        holder.titleText.setText(item.getTitle());
        // The formatted date is passed as the format argument of the localized string.
        holder.publishText.setText(holder.publishText.getContext().getString(R.string.video_playlist_publishDate, publishDate));
        if (ClientConfig.getInstance().kiosk) {
            holder.shareButton.setVisibility(View.GONE);
        } else {
            // A new listener is set on each bind and captures this bind's item, so a recycled row
            // shares the video it currently shows.
            holder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShareUtils.shareUrlOrText(holder.shareButton.getContext(), item.getTitle(), item.getURL());
                }
            });
        }

        // These resets run on every bind because holders are reused, and a row could otherwise
        // keep the previous video's loaded state.
        holder.loadingProgress.setVisibility(View.VISIBLE);
        holder.playImage.setVisibility(View.GONE);
        holder.pictureImage.setBackgroundResource(android.R.color.darker_gray);
        // The device width is passed to getBestThumbnail; a null result or an empty URL takes the
        // else branch below.
        Thumbnail thumbnail = item.getBestThumbnail(DeviceUtils.getDeviceWidth(holder.pictureImage.getContext()));
        if (thumbnail != null && StringUtils.hasLength(thumbnail.getUrl())) {
            // fit() waits until the view is measured, then centerCrop() scales the image to fill
            // those bounds.
            Picasso.get()
                    .load(thumbnail.getUrl())
                    .fit()
                    .centerCrop()
                    .into(holder.pictureImage, new Callback() {
                        @Override
                        public void onSuccess() {
                            holder.loadingProgress.setVisibility(View.GONE);
                            holder.pictureImage.setBackgroundColor(Color.BLACK);
                            holder.playImage.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onError(Exception e) {
                            // Failure ends in the same state as success, so a row never keeps
                            // spinning when its image can't load.
                            holder.loadingProgress.setVisibility(View.GONE);
                            holder.pictureImage.setBackgroundColor(Color.BLACK);
                            holder.playImage.setVisibility(View.VISIBLE);
                        }
                    });
        } else {
            holder.loadingProgress.setVisibility(View.GONE);
            holder.pictureImage.setBackgroundColor(Color.BLACK);
            holder.playImage.setVisibility(View.VISIBLE);
        }
    }
}
