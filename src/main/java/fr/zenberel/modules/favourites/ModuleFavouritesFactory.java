/*
 * Ties the FAVOURITES module type to a favourites list fragment, handing it the source's localized
 * "emptyMessage".
 */
package fr.zenberel.modules.favourites;

import android.content.Context;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.BaseModuleFactory;
import fr.zenberel.modules.common.config.Source;
import fr.zenberel.modules.common.modules.ModuleType;
import fr.zenberel.modules.favourites.ui.FavoriteListFragment_;

import org.androidannotations.api.builder.FragmentBuilder;

/**
 * Factory of the favourites screen; its source's "emptyMessage" is shown when there is no favourite.
 */
public class ModuleFavouritesFactory extends BaseModuleFactory {

    @Override
    public ModuleType getType() {
        return ModuleType.FAVOURITES;
    }

    @Override
    protected FragmentBuilder<?, ? extends AbstractModuleFragment> buildFragmentBuilder(Context context, Source source) {
        // Only the empty message is set here. It travels as a Parcelable argument under
        // FavoriteListFragment_.EMPTY_MESSAGE_ARG and is read back when the fragment is created.
        return FavoriteListFragment_.builder().emptyMessage(source.getLocalizedString("emptyMessage"));
    }
}
