/*
 * Binds favorite items to rows holding a title and an icon whose tint shows whether
 * FavoriteManager currently holds the item. Tapping the icon toggles the item and rebinds every
 * row, while tapping elsewhere on the row passes its position to the adapter's click listener
 * through fireOnClick.
 */
package fr.zenberel.modules.favourites.ui

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.RecyclerView

import fr.zenberel.modules.common.favorite.FavoriteManager
import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter
import fr.zenberel.modules.common.model.item.BaseItem
import fr.zenberel.modules.common.utils.ColorUtils
import fr.zenberel.modules.favourites.R

/**
 * Adapter used to display favorite.
 */
internal class FavoriteAdapter : ArrayListRecyclerAdapter<BaseItem, FavoriteAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.lp_favorite_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        // item!! throws if getItem returns null for this position.
        holder.title.text = item!!.name
        holder.favorite.setImageResource(FavoriteManager.getActionIconDrawable(holder.favorite.context, item, true))
        // The tint is worked out at each bind: the theme's primary color if the item is a
        // favorite, light grey if not. The rebind after a toggle is what updates it.
        ImageViewCompat.setImageTintList(holder.favorite, ColorStateList.valueOf(if (FavoriteManager.contains(holder.favorite.context, item)) ColorUtils.getColorFromAttr(holder.favorite.context, R.attr.zenberel_color_primary) else ContextCompat.getColor(holder.favorite.context, R.color.light_grey)))
        holder.favorite.setOnClickListener {
            if (FavoriteManager.isSubscriptionMode())
                // In subscription mode the toggle is given messages for added and removed
                // subscriptions; otherwise the plain toggle is used.
                FavoriteManager.toggle(holder.favorite.context, item, holder.favorite.context.getString(R.string.lp_favorite_added_to_subscriptions), holder.favorite.context.getString(R.string.lp_favorite_removed_from_subscriptions))
            else
                FavoriteManager.toggle(holder.favorite.context, item)

            // Rebinds every row, so the icon and tint show the state after the toggle.
            notifyDataSetChanged()
        }
    }

    /**
     * Declared inner so that it can reach the adapter's fireOnClick.
     */
    internal inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        val title = itemView.findViewById<View>(R.id.title) as TextView
        val favorite = itemView.findViewById<View>(R.id.favorite) as ImageView

        override fun onClick(v: View) {
            fireOnClick(adapterPosition)
        }

        /**
         * The icon has its own click listener, so taps on it are handled there and not by this row
         * listener.
         */
        init {
            itemView.setOnClickListener(this)
        }
    }
}
