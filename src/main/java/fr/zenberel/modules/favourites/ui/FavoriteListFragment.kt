/*
 * Shows the favorites read from FavoriteManager. afterViews sets the empty text, wires the
 * adapter, listener and divider, then calls load. load reads the favorites directly, ignoring
 * maxCache, and sets the state to EMPTY or DATA by the adapter's item count.
 */
package fr.zenberel.modules.favourites.ui

import fr.zenberel.modules.common.LocalizedString
import fr.zenberel.modules.common.cache.CacheStrategy
import fr.zenberel.modules.common.favorite.FavoriteManager
import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter
import fr.zenberel.modules.common.model.item.BaseItem
import fr.zenberel.modules.common.ui.BaseRecyclerViewFragment
import fr.zenberel.modules.common.ui.UIStateDelegate
import fr.zenberel.modules.common.utils.StringUtils
import fr.zenberel.modules.common.utils.UiUtils
import fr.zenberel.modules.favourites.R

/**
 * Display current favorites items.
 */
open class FavoriteListFragment : BaseRecyclerViewFragment(), ArrayListRecyclerAdapter.OnClickListener<BaseItem> {

    /**
     * Exposed as a plain field so that it can be set before afterViews runs. If it is null or
     * yields no text, the default empty string resource is shown instead.
     */
    @JvmField
    var emptyMessage: LocalizedString? = null

    private val adapter = FavoriteAdapter()

    override fun afterViews() {

        val simpleText = emptyMessage?.get()
        if (StringUtils.hasLength(simpleText)) {
            stateDelegate.setEmptyText(simpleText)
        } else {
            stateDelegate.setEmptyText(R.string.lp_favorite_list_empty)
        }

        adapter.onClickListener = this
        UiUtils.addGrayDivider(recyclerView)
        recyclerView.adapter = adapter
        load(CacheStrategy.ASYNC_IF_NEEDED)
    }

    override fun load(maxCache: Int) {
        stateDelegate.setState(UIStateDelegate.UIState.LOADING)

        val favorites = FavoriteManager.getFavoriteItems(requireContext())
        // If getFavoriteItems returns null, the adapter keeps its earlier items, and the state
        // below then reflects those.
        favorites?.let { adapter.replaceAll(it) }
        // For example, 0 items gives EMPTY and shows the empty text, while 3 items gives DATA.
        stateDelegate.setState(if (adapter.itemCount == 0) UIStateDelegate.UIState.EMPTY else UIStateDelegate.UIState.DATA)
    }

    override fun onItemClick(position: Int, item: BaseItem) {
        redirectDataModel(item)
    }
}
