/*
 * Shows a single-choice dialog of a selector item's option names; tapping one updates the row's
 * value text, stores that option as selected and passes it to the item's callback.
 */
package fr.zenberel.modules.settings.ui

import android.view.View
import androidx.appcompat.app.AlertDialog
import fr.zenberel.modules.common.settings.SettingsItem
import fr.zenberel.modules.common.settings.SettingsItemSelector

/**
 * Extension of onClickListener used in settings selectors
 * Show a dialog to select one option
 *
 * @property holder [SettingsAdapter.SelectorViewHolder]
 * @property settingsItem [SettingsItemSelector]
 */
internal class SelectorClickListener(
    private val holder: SettingsAdapter.SelectorViewHolder,
    private val settingsItem: SettingsItem
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // A non-selector item throws ClassCastException here; the cast also lets the lambda below
        // use settingsItem as a selector.
        val options = (settingsItem as SettingsItemSelector).options.map { it.name }.toTypedArray()

        val builder = AlertDialog.Builder(holder.itemView.context)
            .setTitle(settingsItem.name)
            .setItems(options) { dialogInterface, i ->
                val option = settingsItem.options[i]
                // Index i follows the order of options, because the dialog list was mapped from
                // that same list.
                holder.value.text = option.name
                settingsItem.selectedOption = option
                settingsItem.callback(option)
            }

        builder.create().show()
    }
}
