package fr.zenberel.modules.inform;

import android.content.Context;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.BaseModuleFactory;
import fr.zenberel.modules.common.config.Source;
import fr.zenberel.modules.common.modules.ModuleType;
import fr.zenberel.modules.inform.ui.InformCategoryFragment_;

import org.androidannotations.api.builder.FragmentBuilder;

/**
 * Plugs the inform module into the common module system: a source opens the root category grid,
 * which asks for the user's reports on the secure route when the source is authenticated.
 */
public class ModuleInformFactory extends BaseModuleFactory {
    @Override
    public ModuleType getType() {
        return ModuleType.INFORM;
    }

    @Override
    public FragmentBuilder<?, ? extends AbstractModuleFragment> buildFragmentBuilder(final Context context,
                                                                                     final Source source) {
        // The flag is fixed in the arguments when the fragment is built. An open screen keeps it
        // across recreation, and later changes to the source do not reach it.
        return InformCategoryFragment_.builder().authenticated(source.isAuthenticated());
    }
}
