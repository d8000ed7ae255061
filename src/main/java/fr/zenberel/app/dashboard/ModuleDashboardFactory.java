package fr.zenberel.app.dashboard;

import android.content.Context;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.BaseModuleFactory;
import fr.zenberel.modules.common.config.Source;
import fr.zenberel.modules.common.modules.ModuleType;

import org.androidannotations.api.builder.FragmentBuilder;

/**
 * The dashboards module (named in Config's factory registry): a source of type "dashboard" opens the pager of
 * the config's dashboards.
 */
public class ModuleDashboardFactory extends BaseModuleFactory {

    @Override
    public ModuleType getType() {
        // Ties this factory to dashboard sources.
        return ModuleType.DASHBOARD;
    }

    @Override
    protected FragmentBuilder<?, ? extends AbstractModuleFragment> buildFragmentBuilder(Context context, Source source) {
        // Neither context nor source is used: every dashboard source opens the same pager, with no
        // arguments set.
        return DashboardPagerFragment_.builder();
    }
}
