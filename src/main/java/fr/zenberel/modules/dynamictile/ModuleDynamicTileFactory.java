/*
 * Module factory for dynamic tiles. It reports the DYNAMIC_TILE type, builds an ItemWidgetView
 * from the holder's tile view, and opens TileConfigurationActivity for customisation. It describes
 * a holder by its item id alone and supplies no fragment builder.
 */
package fr.zenberel.modules.dynamictile;

import android.content.Context;
import android.view.ViewGroup;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.BaseModuleFactory;
import fr.zenberel.modules.common.config.Source;
import fr.zenberel.modules.common.item.widget.ItemWidgetView;
import fr.zenberel.modules.common.modules.ModuleType;
import fr.zenberel.modules.common.modules.moduleNotification.model.WidgetCustomizationItem;
import fr.zenberel.modules.common.widget.BaseWidgetView;
import fr.zenberel.modules.common.widget.WidgetHolder;
import fr.zenberel.modules.dynamictile.ui.TileConfigurationActivity_;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.builder.IntentBuilder;

public class ModuleDynamicTileFactory extends BaseModuleFactory {

    @Override
    public ModuleType getType() {
        return ModuleType.DYNAMIC_TILE;
    }

    @Override
    protected BaseWidgetView buildDynamicWidgetView(WidgetHolder holder, ViewGroup container) {
        // Only the holder's tile view is passed on; the holder itself is not handed to the view.
        return new ItemWidgetView(container, holder.getTileView());
    }

    @Override
    protected IntentBuilder<? extends ActivityIntentBuilder<?>> buildCustomizableIntentBuilder(Context context, Source source) {
        return TileConfigurationActivity_.intent(context);
    }

    @Override
    public List<WidgetCustomizationItem> getWidgetCustomizationInformation(Context context, WidgetHolder holder) {
        List<WidgetCustomizationItem> widgetItems = new ArrayList<>();
        // Returns a single-entry list that pairs the "zenberel.BASEITEMID" key with the holder's
        // item id, which may be empty.
        WidgetCustomizationItem item = new WidgetCustomizationItem("zenberel.BASEITEMID", holder.getItemId());
        widgetItems.add(item);
        return widgetItems;
    }

    @Override
    protected FragmentBuilder<?, ? extends AbstractModuleFragment> buildFragmentBuilder(Context context, Source source) {
        // This module type provides no fragment, so callers of this builder receive null.
        return null;
    }
}
