/*
 * Supplies the settings module: it reports its type as SETTINGS and builds the settings fragment
 * from configuration values read out of the given Source.
 */
package fr.zenberel.modules.settings

import android.content.Context
import fr.zenberel.modules.common.AbstractModuleFragment
import fr.zenberel.modules.common.BaseModuleFactory
import fr.zenberel.modules.common.config.Source
import fr.zenberel.modules.common.modules.ModuleType
import fr.zenberel.modules.settings.ui.SettingsFragment_
import org.androidannotations.api.builder.FragmentBuilder

class ModuleSettingFactory : BaseModuleFactory() {
    override fun getType(): ModuleType = ModuleType.SETTINGS

    override fun buildFragmentBuilder(context: Context, args: Source): FragmentBuilder<*, out AbstractModuleFragment> {
        // When the localized "cgu" entry is absent, the null-safe get below passes null to the
        // builder as the URL.
        val cgu = args.getLocalizedString("cgu")
        val editorInfo = args.getString("editor_info")
        return SettingsFragment_.builder()
            .cguUrl(cgu?.get())
            .editorInfo(editorInfo)
    }
}
