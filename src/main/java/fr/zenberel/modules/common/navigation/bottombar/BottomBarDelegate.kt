/*
 * Builds the bottom navigation bar from the Config singleton when the delegate is constructed,
 * then keeps its visibility and selection in step with the current module. Each configured icon
 * with an image url gets an inflated holder, labelled when it has a title, that wraps a view from
 * ModuleIconBinder, and its source is recorded in sources. update, contains and refresh all take a
 * source id. Clicking an icon asks the activity, when it is a NavigationListener, to start that
 * icon's source.
 */
package fr.zenberel.modules.common.navigation.bottombar

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import fr.zenberel.modules.common.AbstractActivity
import fr.zenberel.modules.common.R
import fr.zenberel.modules.common.config.Config
import fr.zenberel.modules.common.config.Source
import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter
import fr.zenberel.modules.common.navigation.ModuleIconBinder
import fr.zenberel.modules.common.navigation.NavigationListener
import fr.zenberel.modules.common.utils.StringUtils

class BottomBarDelegate(private val activity: AbstractActivity) {

    /**
     * Throws at construction if the activity's current layout has no R.id.bottomBar view, so that
     * layout must be set before this delegate is created.
     */
    var bottomBar: ViewGroup = activity.findViewById<ViewGroup>(R.id.bottomBar)!!
    private val bottomBarIcons = ModuleIconBinder()
    val sources = ArrayList<Source>()

    private val iconClickListener = object : ArrayListRecyclerAdapter.OnClickListener<Config.BarIcon> {
        override fun onItemClick(position: Int, item: Config.BarIcon?) {
            if (item != null) {
                if (activity is NavigationListener) {
                    (activity as NavigationListener).startModule(item.source, true)
                }
            }
        }
    }


    init {
        val config = Config.getInstance()
        val bottomBarConfig = config.bottomBar
        if (!bottomBarConfig.isEmpty) {
            val layoutInflater = LayoutInflater.from(activity)
            // Icons that are null or have no image url are skipped, so sources holds only the
            // shown icons and its positions need not match the config indexes. The bar is still
            // made visible even if every icon was skipped.
            for (index in 0..bottomBarConfig.iconNumber - 1) {
                val icon = bottomBarConfig.getIcon(index)
                if (icon != null) {
                    val image = icon.icon
                    if (StringUtils.hasLength(image.url)) {
                        val text = icon.title?.get()

                        val parent: ViewGroup
                        if (StringUtils.hasLength(text)) {
                            parent = layoutInflater.inflate(R.layout.lp_app_bottom_navbar_icon_holder_with_text, bottomBar, false) as ViewGroup
                            val name = parent.findViewById<TextView>(R.id.name)!!
                            name.text = text
                        } else {
                            parent = layoutInflater.inflate(R.layout.lp_app_bottom_navbar_icon_holder_without_text, bottomBar, false) as ViewGroup
                        }
                        bottomBar.addView(parent)


                        val view = bottomBarIcons.getView(parent, icon, iconClickListener)
                        // Inserted at index 0 so the icon view comes ahead of the holder's
                        // inflated children.
                        parent.addView(view, 0)
                        sources.add(icon.source)
                    }
                }
            }
            bottomBar.visibility = View.VISIBLE
        } else {
            bottomBar.visibility = View.GONE
        }
    }

    /**
     * Shows the bar only when id belongs to one of its sources, and marks that source as selected;
     * any other id hides the bar.
     */
    fun update(id: Long) {
        val index = sources.indexOfFirst { it.id == id }
        if (index >= 0) {
            bottomBar.visibility = View.VISIBLE
            bottomBarIcons.setSelectedSource(id)
        } else {
            bottomBar.visibility = View.GONE

        }
    }

    operator fun contains(id: Long): Boolean {
        val index = sources.indexOfFirst { it.id == id }
        return index >= 0
    }

    fun refresh(id: Long) {
        bottomBarIcons.refresh(id)
    }


}
