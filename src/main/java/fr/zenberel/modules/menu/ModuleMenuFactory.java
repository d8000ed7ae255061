package fr.zenberel.modules.menu;

import android.content.Context;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.BaseModuleFactory;
import fr.zenberel.modules.common.config.Source;
import fr.zenberel.modules.common.modules.ModuleType;

import org.androidannotations.api.builder.FragmentBuilder;

/**
 * Factory of the top bar's MENU entry (source id -1): the entry only toggles the sliding menu, which
 * MainActivity does itself, so the module has no screen of its own.
 */
public class ModuleMenuFactory extends BaseModuleFactory {

    @Override
    public ModuleType getType() {
        return ModuleType.MENU;
    }

    @Override
    protected FragmentBuilder<?, ? extends AbstractModuleFragment> buildFragmentBuilder(Context context, Source source) {
        // Null because this entry has no screen; opening and closing the drawer happens outside
        // this factory.
        return null;
    }
}
