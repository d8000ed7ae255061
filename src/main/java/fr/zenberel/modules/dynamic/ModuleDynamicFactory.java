/*
 * Registers the dynamic module with the shared module framework, supplying its type, its fragment
 * builder and its dashboard widgets. Widget customization reads per-source identifiers from user
 * preferences and otherwise falls back to the holder's item id. Widget creation first sends
 * holders that carry an item id to a dedicated item view, and otherwise defers to the base
 * factory. That base path calls back into buildDynamicWidgetView, which picks a number view or a
 * flipping list view from the holder's render view.
 */
package fr.zenberel.modules.dynamic;

import android.content.Context;
import android.view.ViewGroup;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.BaseModuleFactory;
import fr.zenberel.modules.common.config.Source;
import fr.zenberel.modules.common.modules.ModuleType;
import fr.zenberel.modules.common.modules.moduleNotification.model.WidgetCustomizationItem;
import fr.zenberel.modules.common.utils.CollectionUtils;
import fr.zenberel.modules.common.utils.UserPreferencesManager;
import fr.zenberel.modules.common.widget.BaseWidgetView;
import fr.zenberel.modules.common.widget.FlippingWidgetView;
import fr.zenberel.modules.common.widget.WidgetHolder;
import fr.zenberel.modules.dynamic.ui.DynamicFragment_;
import fr.zenberel.modules.dynamic.ui.widget.BaseItemWidgetView;
import fr.zenberel.modules.dynamic.ui.widget.ItemWidgetAdapter;
import fr.zenberel.modules.dynamic.ui.widget.NumberWidgetView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.androidannotations.api.builder.FragmentBuilder;

public class ModuleDynamicFactory extends BaseModuleFactory {

    @Override
    public ModuleType getType() {
        return ModuleType.DYNAMIC;
    }

    /**
     * Always returns a fresh builder from the generated DynamicFragment_ class, whatever the
     * context or source passed in.
     */
    @Override
    public FragmentBuilder<?, ? extends AbstractModuleFragment> buildFragmentBuilder(Context context, Source source) {
        return DynamicFragment_.builder();
    }

    @Override
    public List<WidgetCustomizationItem> getWidgetCustomizationInformation(Context context, WidgetHolder widgetHolder) {
        // The preference key embeds the source id, so source 42 reads "dynamic_preference_42";
        // Locale.US keeps the digits ASCII whatever the device locale.
        Set<String> ids = new UserPreferencesManager().getIdentifiers(String.format(Locale.US, "dynamic_preference_%d", widgetHolder.getSource().getId()));
        if (CollectionUtils.hasItems(ids)) {
            List<WidgetCustomizationItem> list = new ArrayList<>();
            for (String id : ids) {
                // Each stored identifier becomes one RSS-category customization entry.
                list.add(new WidgetCustomizationItem("zenberel.CATEGORY.RSS", id));
            }
            return list;
        }

        // check itemId autre type de widget
        if (widgetHolder.getItemId() != null) {
            List<WidgetCustomizationItem> list = new ArrayList<>();
            list.add(new WidgetCustomizationItem("zenberel.BASEITEMID", widgetHolder.getItemId()));
            return list;
        }
        // Null, not an empty list, when the source has no stored identifiers and the holder has no
        // item id.
        return null;
    }

    @Override
    public BaseWidgetView getWidgetView(WidgetHolder widgetHolder, ViewGroup container) {
        // si données personalisées = cas particulier
        if (widgetHolder.getItemId() != null) {
            BaseItemWidgetView widgetView = new BaseItemWidgetView(container, widgetHolder);
            // init must run after construction so the view binds to this holder's data.
            widgetView.init(widgetHolder);
            return widgetView;
        }
        // sinon comportement par défaut
        return super.getWidgetView(widgetHolder, container);
    }

    @Override
    protected BaseWidgetView buildDynamicWidgetView(WidgetHolder widgetHolder, ViewGroup container) {
        // render view 2 = affichage en nombre
        if (widgetHolder.getRenderView() == 2) {
            return new NumberWidgetView(container);
        }

        // Any render view other than 2 gets a flipper whose pages come from the item adapter;
        // setAdapter's return value is what gets returned.
        FlippingWidgetView widgetView = new FlippingWidgetView(container, widgetHolder, R.layout.lp_common_widget_flipper_with_indicator);
        return widgetView.setAdapter(new ItemWidgetAdapter(container.getContext(), widgetView, widgetHolder));
    }

}
