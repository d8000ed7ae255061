/*
 * Shows a list of apps with a logo, a name, the distance from the user and a favorite toggle for
 * each row. Rows are built from the inherited item list and recycled through ViewHolder. A tap on
 * a row goes to the base class's fireOnClick with the row position. A tap on the favorite icon
 * goes to FavoriteCallback with the app id. Favorite state is read from ConfigLoaderManager each
 * time a row binds, so a change appears only once rows are bound again. setUserLocation stores the
 * location used for distances and re-sorts the list.
 */
package fr.zenberel.modules.appswitch.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.location.Location;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import fr.zenberel.modules.appswitch.R;
import fr.zenberel.modules.appswitch.core.model.AppVersion;
import fr.zenberel.modules.appswitch.core.model.Mode;
import fr.zenberel.modules.common.config.ConfigLoaderManager;
import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;
import fr.zenberel.modules.common.utils.CollectionUtils;
import fr.zenberel.modules.common.utils.LocationUtils;
import fr.zenberel.modules.common.utils.ServerUtils;
import fr.zenberel.modules.common.utils.StringUtils;

class AppVersionAdapter extends ArrayListRecyclerAdapter<AppVersion, AppVersionAdapter.ViewHolder>
{
    private final SparseBooleanArray selectedApps = new SparseBooleanArray();
    /**
     * Holds the resource id of the "ic_launcher" mipmap, looked up by name in the context's
     * package. getIdentifier returns 0 when no such resource exists, so a zero value means logos
     * load without a placeholder.
     */
    private final int placeHolder;
    /**
     * Stays null until setUserLocation is called, and while it is null every row shows an empty
     * distance.
     */
    private Location userLocation;
    /**
     * Read only while a row binds. setMode does not refresh the list, so a new mode shows only on
     * rows bound after the change.
     */
    private Mode mode;
    private FavoriteCallback favoriteCallback = null;

    AppVersionAdapter(Context context)
    {
        super();
        placeHolder = context.getResources().getIdentifier("ic_launcher", "mipmap", context.getPackageName());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.lp_appswitch_item, parent, false));
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        final ImageView image;
        final TextView name, distance;
        final ImageView selected;

        ViewHolder(View itemView)
        {
            super(itemView);
            // The background tint is set once when the holder is created, so every row keeps this
            // same fixed color whatever it is later bound to.
            ImageViewCompat.setImageTintList((ImageView) itemView.findViewById(R.id.background), ColorStateList.valueOf(0xfff4f4f4));
            image = itemView.findViewById(R.id.image);
            name = itemView.findViewById(R.id.name);
            distance = itemView.findViewById(R.id.distance);
            selected = itemView.findViewById(R.id.selected);
            // A tap on the row reports its adapter position. The favorite icon has its own
            // listener, set during binding, so taps on that icon reach FavoriteCallback instead.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v)
        {
            fireOnClick(getAdapterPosition());
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position)
    {
        final AppVersion item = getItem(position);
        // When the logo URL is empty or missing, the image is cleared so that a recycled row does
        // not keep the previous app's logo.
        if(StringUtils.hasLength(item.getLogoURL()))
        {
            // The URL is adjusted for the screen density before loading, and fit() scales the
            // image to the size of the view.
            RequestCreator creator = Picasso.get().load(ServerUtils.getIconUrlDependingOnScreenDPI(holder.image.getContext(), item.getLogoURL())).fit();
            if(placeHolder != 0) creator.placeholder(placeHolder);
            creator.into(holder.image);
        }
        else
        {
            holder.image.setImageDrawable(null);
        }

        holder.name.setText(item.getName());
        // A latitude and longitude of both exactly 0 count as no coordinates. An app placed at (0,
        // 0) therefore shows a blank distance even when the user's location is known.
        if(userLocation != null && (item.getLatitude() != 0 || item.getLongitude() != 0))
        {
            holder.distance.setText(LocationUtils.formattedDistanceFromUser(holder.distance.getContext(), LocationUtils.distance(item.getLatitude(), item.getLongitude(), userLocation.getLatitude(), userLocation.getLongitude())));
        }
        else
        {
            holder.distance.setText(null);
        }
        if(ConfigLoaderManager.getFavoriteAppIds().contains(item.getId()))
        {
            // In CITY mode a favorite shows a check mark. In any other mode it shows a full
            // favorite icon.
            holder.selected.setImageResource(mode == Mode.CITY ? R.drawable.lp_common_checked : R.drawable.lp_common_favorite_full);
            // Both listeners are set again on every bind because holders are reused for other
            // rows. Each lambda captures this row's app id, and setFavoriteCallback must have been
            // called before the icon is tapped.
            holder.selected.setOnClickListener((view) -> favoriteCallback.removeFromFavorite(item.getId()));
        }
        else
        {
            // In CITY mode a non-favorite gets resource 0 instead of the empty-favorite icon.
            holder.selected.setImageResource(mode == Mode.CITY ? 0 : R.drawable.lp_common_favorite_empty);
            holder.selected.setOnClickListener((view) -> favoriteCallback.addToFavorite(item.getId()));
        }

    }

    public void setUserLocation(Location userLocation)
    {
        this.userLocation = userLocation;
        // The list is sorted by distance from the new location, and the alphabetical ordering
        // decides between apps at the same distance.
        sort(CollectionUtils.getDistanceComparator(userLocation).compound(CollectionUtils.getOrderingByAlpha()));
    }

    public void setMode(Mode mode)
    {
        this.mode = mode;
    }

    /**
     * Receives app ids, not list positions, so the caller can update the favorites and rebind the
     * list itself.
     */
    public interface FavoriteCallback
    {
        void addToFavorite(int appId);

        void removeFromFavorite(int appId);
    }

    public void setFavoriteCallback(FavoriteCallback favoriteCallback)
    {
        this.favoriteCallback = favoriteCallback;
    }
}
