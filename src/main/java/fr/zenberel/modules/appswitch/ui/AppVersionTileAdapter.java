/*
 * Shows apps as tiles with a logo and a tinted background, and highlights the one app whose id
 * matches the selected id using the theme's primary color. In edition mode each tile shows a close
 * button and the tile itself stops taking taps. Both the close button and the tile report through
 * the base class's fireOnClick with the adapter position. Which one fired depends on the edition
 * flag at the moment of the tap. setEdition and setSelectedApp rebind every tile so that the
 * change shows at once.
 */
package fr.zenberel.modules.appswitch.ui;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import fr.zenberel.modules.appswitch.R;
import fr.zenberel.modules.appswitch.core.model.AppVersion;
import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;
import fr.zenberel.modules.common.utils.ResourceUtil;
import fr.zenberel.modules.common.utils.ServerUtils;
import fr.zenberel.modules.common.utils.StringUtils;

import java.util.List;

class AppVersionTileAdapter extends ArrayListRecyclerAdapter<AppVersion, AppVersionTileAdapter.ViewHolder>
{
    /**
     * When true, tiles show their close button and ignore taps on the tile body.
     */
    private boolean edition;
    /**
     * The id of the tile to highlight, compared with each item's getId() during binding.
     */
    private int appId;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.lp_appswitch_app_tile, parent, false));
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        final ImageView image;
        final ImageView background;
        final View close;

        ViewHolder(View itemView)
        {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            background = itemView.findViewById(R.id.background);
            close = itemView.findViewById(R.id.close);
            // The close listener is set only once. It can be tapped only while the close view is
            // visible, which is in edition mode.
            close.setOnClickListener(this);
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
        AppVersion item = getItem(position);
        // An empty or missing logo URL clears the image so that a recycled tile does not keep
        // another app's logo.
        if(StringUtils.hasLength(item.getLogoURL()))
        {
            Picasso.get().load(ServerUtils.getIconUrlDependingOnScreenDPI(holder.image.getContext(), item.getLogoURL())).fit().into(holder.image);
        }
        else
        {
            holder.image.setImageDrawable(null);
        }

        holder.close.setVisibility(edition ? View.VISIBLE : View.GONE);
        // The matching tile gets the primary color from the current theme attribute. Every other
        // tile gets the fixed neutral tint, which also resets a recycled tile that was highlighted
        // before.
        if(item.getId() == appId)
        {
            ImageViewCompat.setImageTintList(holder.background, ColorStateList.valueOf(ResourceUtil.getColor(holder.background.getContext(), R.attr.zenberel_color_primary)));
        }
        else
        {
            ImageViewCompat.setImageTintList(holder.background, ColorStateList.valueOf(0xfff4f4f4));
        }
        // The tile listener is set or cleared on each bind because holders are reused. In edition
        // mode a call to fireOnClick therefore comes only from the close button, and outside it
        // only from the tile.
        if(!edition)
        {
            holder.itemView.setOnClickListener(holder);
        }
        else
        {
            holder.itemView.setOnClickListener(null);
        }
    }

    public void setApps(List<AppVersion> apps)
    {
        // Replaces the whole list through the base class, with no sorting.
        replaceAll(apps);
    }

    void setEdition(boolean edition)
    {
        this.edition = edition;
        // Every tile has to rebind, because both the close button's visibility and the tile's
        // click listener depend on this flag.
        notifyDataSetChanged();
    }

    void setSelectedApp(int appId)
    {
        this.appId = appId;
        notifyDataSetChanged();
    }
}
