/*
 * Widget holder that applies its runtime layout at construction, after the base views are
 * inflated. A layout is found either by integer id, where a missing one is ignored silently, or by
 * string id through configureLayout, which logs when none is found.
 */
package fr.zenberel.modules.common.widget;

import android.view.ViewGroup;

import androidx.annotation.LayoutRes;

import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.widget.model.LayoutCfg;

public class StaticWidgetView extends CustomWidgetView {

    public StaticWidgetView(ViewGroup parent, int layoutId, @LayoutRes final int viewLayoutResId) {
        super(parent, viewLayoutResId);
        LayoutCfg layoutCfg = Config.getInstance().getUiLayouts().getLayout(layoutId);
        if (layoutCfg != null) {
            initLayout(layoutCfg);
        }
    }

    public StaticWidgetView(ViewGroup parent, int layoutId) {
        super(parent);
        LayoutCfg layoutCfg = Config.getInstance().getUiLayouts().getLayout(layoutId);
        if (layoutCfg != null) {
            initLayout(layoutCfg);
        }
    }

    public StaticWidgetView(ViewGroup parent, String layoutId) {
        super(parent);
        configureLayout(layoutId);
    }
}
