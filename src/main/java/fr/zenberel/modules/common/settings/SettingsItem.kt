package fr.zenberel.modules.common.settings

/**
 * A row of the settings list
 *
 * @property name the text shown on the row
 */
abstract class SettingsItem(val name: String?)

/** Title of a group of rows */
class SettingsSectionHeader(name: String) : SettingsItem(name)

/** Row running [action] when tapped */
class SettingsItemAction(name: String?, val action: () -> Unit) : SettingsItem(name)

/** Row showing a value ([name], may be null) with a tappable action named [actionName] */
class SettingsItemNamedAction(name: String?, val actionName: String, val action: () -> Unit) : SettingsItem(name)

/** Row opening [url] */
class SettingsItemUrl(name: String, val url: String) : SettingsItem(name)

/** Row choosing one of [options]; [callback] gets the option picked */
class SettingsItemSelector(
    name: String,
    val options: List<Option>,
    var selectedOption: Option,
    onSelectorChangedListener: (Option) -> Unit
) : SettingsItem(name) {

    val callback: (Option) -> Unit = onSelectorChangedListener

    /**
     * Option defines no equals, so options are compared by reference. selectedOption has to be one
     * of the instances in options to match.
     */
    class Option(val id: Int, val name: String)
}
