/*
 * Shows a list of SettingsItem as RecyclerView rows. getItemViewType chooses one of four view
 * types from the item's class, and onCreateViewHolder turns each type into a layout and holder.
 * onBindViewHolder attaches a click handler based on the item's class and fills the row's text.
 * URL rows report to the Action passed to the constructor, action and named-action rows call the
 * item's own action, and selector rows get a SelectorClickListener.
 */
package fr.zenberel.modules.settings.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter
import fr.zenberel.modules.common.settings.SettingsItem
import fr.zenberel.modules.common.settings.SettingsItemAction
import fr.zenberel.modules.common.settings.SettingsItemNamedAction
import fr.zenberel.modules.common.settings.SettingsItemSelector
import fr.zenberel.modules.common.settings.SettingsItemUrl
import fr.zenberel.modules.common.settings.SettingsSectionHeader
import fr.zenberel.modules.settings.R

/**
 * Rows of the settings list, one view type per kind of [SettingsItem].
 *
 * @property action what the rows open (a URL, a text, a sub-list)
 */
class SettingsAdapter(private val action: Action) : ArrayListRecyclerAdapter<SettingsItem, RecyclerView.ViewHolder>() {

    /**
     * Supplied by the screen that owns the list; in this adapter, clicks on URL rows call
     * onOpenUrl with the item's name and url.
     */
    interface Action {
        fun onOpenUrl(title: String?, url: String)
        fun onDisplayText(title: String?, content: String)
        fun onDisplaySubList(title: String?, items: List<SettingsItem>)
    }

    /**
     * The classes are tested in this order, so an item that is more than one of these types takes
     * the first matching type. Any other item becomes TYPE_ITEM.
     */
    override fun getItemViewType(position: Int): Int = when (getItem(position)) {
        is SettingsSectionHeader -> TYPE_HEADER
        is SettingsItemNamedAction -> TYPE_NAMED_ACTION
        is SettingsItemSelector -> TYPE_SELECTOR
        else -> TYPE_ITEM
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // TYPE_NAMED_ACTION and TYPE_SELECTOR both fall through to the else branch and share the
        // value layout and SelectorViewHolder. Headers and plain items use ItemViewHolder with
        // different layouts, so both layouts must contain R.id.name.
        return when (viewType) {
            TYPE_HEADER -> ItemViewHolder(inflater.inflate(R.layout.lp_settings_header, parent, false))
            TYPE_ITEM -> ItemViewHolder(inflater.inflate(R.layout.lp_settings_item, parent, false))
            else -> SelectorViewHolder(inflater.inflate(R.layout.lp_settings_item_value, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        // Most handlers go on the whole row, but a named action only reacts to taps on its value
        // text. Headers and items of other kinds get no listener here.
        when (item) {
            is SettingsItemAction -> holder.itemView.setOnClickListener { item.action() }
            is SettingsItemUrl -> holder.itemView.setOnClickListener { action.onOpenUrl(item.name, item.url) }
            is SettingsItemSelector -> holder.itemView.setOnClickListener(SelectorClickListener(holder as SelectorViewHolder, item))
            is SettingsItemNamedAction -> (holder as SelectorViewHolder).value.setOnClickListener { item.action() }
        }
        // Only the two types that share the value layout reach this branch. A selector shows the
        // name of its selected option; any other item is cast to SettingsItemNamedAction and shows
        // its actionName.
        if (holder is SelectorViewHolder) {
            holder.name.text = item.name
            holder.value.text = (item as? SettingsItemSelector)?.selectedOption?.name ?: (item as SettingsItemNamedAction).actionName
        } else {
            (holder as ItemViewHolder).name.text = item.name
        }
    }

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name = itemView.findViewById<View>(R.id.name) as TextView
    }

    /** Row with a name and a value: a selector's option, or a named action's label */
    class SelectorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name = itemView.findViewById<View>(R.id.name) as TextView
        val value = itemView.findViewById<View>(R.id.value) as TextView
    }

    /**
     * These values are only compared between getItemViewType and onCreateViewHolder, so they just
     * need to be distinct.
     */
    private companion object {
        const val TYPE_HEADER = 0
        const val TYPE_ITEM = 1
        const val TYPE_NAMED_ACTION = 2
        const val TYPE_SELECTOR = 3
    }
}
