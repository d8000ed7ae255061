/*
 * Plugs the employment module into the shared module factory: it reports the EMPLOYMENT module
 * type and hands out the builder for EmploymentFragment_, which the caller then fills and builds
 * into the module's screen.
 */
package fr.zenberel.modules.employment;

import android.content.Context;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.BaseModuleFactory;
import fr.zenberel.modules.common.config.Source;
import fr.zenberel.modules.common.modules.ModuleType;
import fr.zenberel.modules.employment.ui.EmploymentFragment_;

import org.androidannotations.api.builder.FragmentBuilder;

public class ModuleEmploymentFactory extends BaseModuleFactory {
    @Override
    public ModuleType getType() {
        return ModuleType.EMPLOYMENT;
    }

    @Override
    public FragmentBuilder<?, ? extends AbstractModuleFragment> buildFragmentBuilder(final Context context,
                                                                                     final Source source) {
        // Context and source are not used here, so the builder carries none of their data.
        return EmploymentFragment_.builder();
    }
}
