/*
 * Builds a tile's content at runtime from a LayoutCfg held by the shared Config. configureLayout
 * looks a layout up by its string id and hands it to initLayout. initLayout gives an id to every
 * child that lacks one and sizes itemView. For each ViewCfg it then reuses the view held in the
 * field with the same name or creates a new one, places it in the ConstraintLayout, and stores it
 * back in that field through reflection. A config id matching a public field such as name, subName
 * or icon therefore binds to a view that BaseWidgetView.init fills.
 */
package fr.zenberel.modules.common.widget;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;

import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.utils.Logger;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.common.widget.model.LayoutCfg;
import fr.zenberel.modules.common.widget.model.ViewCfg;

import java.lang.reflect.Field;

public class CustomWidgetView extends BaseWidgetView {

    public CustomWidgetView(ViewGroup parent, @LayoutRes final int viewLayoutResId) {
        super(parent, viewLayoutResId);
    }

    public CustomWidgetView(ViewGroup parent) {
        super(parent, 0);
    }

    /**
     * Logs the id and leaves the view unchanged when no layout has this id, including when the id
     * is null.
     */
    protected void configureLayout(String layoutId) {
        LayoutCfg layoutCfg = Config.getInstance().getUiLayouts().getLayout(layoutId);
        if (layoutCfg != null) {
            initLayout(layoutCfg);
        } else {
            Logger.error("Missing layout %s", layoutId);
        }
    }

    protected void initLayout(LayoutCfg layoutCfg) {
        // configure clones the root into a ConstraintSet, which requires every child to carry an
        // id, so ids are generated for children that have none.
        if (itemView instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) this.itemView;
            for (int i = 0; i < viewGroup.getChildCount(); ++i) {
                if (viewGroup.getChildAt(i).getId() == View.NO_ID) {
                    viewGroup.getChildAt(i).setId(ViewCompat.generateViewId());
                }
            }
        }

        // Height is given in twelfths of the screen width, and the width becomes the full screen
        // width. For example, a height of 3 on a 1080-pixel-wide screen gives 1080 * 3 / 12 = 270
        // pixels. A height of 0 or less (the default is -1) keeps the inflated size.
        if (layoutCfg.getHeight() > 0) {
            itemView.getLayoutParams().height = (int) ((itemView.getResources().getDisplayMetrics().widthPixels * layoutCfg.getHeight()) / 12);
            itemView.getLayoutParams().width = itemView.getResources().getDisplayMetrics().widthPixels;
        }


        if (layoutCfg.getViews() != null) {
            for (ViewCfg viewCfg : layoutCfg.getViews()) {
                View child = null;

                // A same-named field that already holds a view supplies that view instead of a new
                // one.
                if (StringUtils.hasLength(viewCfg.getId())) {
                    Field viewField = getField(viewCfg.getId());
                    if(viewField != null) {
                        try {
                            child = (View) viewField.get(this);
                        } catch (Throwable e) {
                            Logger.error("", e);
                        }
                    }
                }

                // Otherwise the ViewCfg subtype builds a fresh view. The base ViewCfg returns
                // null, so such entries are skipped.
                if (child == null) {
                    child = viewCfg.createView(itemView.getContext());
                    if (child != null) {
                        child.setId(ViewCompat.generateViewId());
                    }
                }

                if (child != null) {
                    // itemView must be a ConstraintLayout here or the cast throws. A reused view
                    // that already has a parent stays where it is, because configure only places
                    // views without a parent.
                    viewCfg.configure((ConstraintLayout) itemView, child);
                    Field viewField = StringUtils.hasLength(viewCfg.getId()) ? getField(viewCfg.getId()) : null;

                    if(viewField != null) {
                        try {
                            // The field is set only when its type accepts the view, so an
                            // ImageView made for a TextView field leaves that field unchanged.
                            if(viewField.getType().isAssignableFrom(child.getClass())) {
                                viewField.set(this, child);
                            }
                        } catch (Throwable t) {
                            Logger.error("", t);
                        }
                    }
                }
            }
        }
    }

    /**
     * Tries public fields first, including inherited ones, then fields declared by the runtime
     * class itself, which are made accessible. Non-public fields of superclasses are not found.
     * Returns null when neither lookup matches.
     */
    private Field getField(String viewId)   {
        Field field = null;
        try {
            field = getClass().getField(viewId);
        } catch (NoSuchFieldException noSuchFieldException) {
            try {
                field = getClass().getDeclaredField(viewId);
                field.setAccessible(true);
            } catch (NoSuchFieldException e) {
                // No matching field on this view holder
            }
        }

        return field;
    }
}
