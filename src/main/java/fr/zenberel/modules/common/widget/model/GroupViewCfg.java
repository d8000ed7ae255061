/*
 * A layout node that builds a ConstraintLayout and fills it with the views of its own list, each
 * built and placed by its own configuration. Groups can nest, since a child group's configure does
 * the same inside itself.
 */
package fr.zenberel.modules.common.widget.model;

import android.content.Context;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;

import java.util.List;

/**
 * A box of a UI layout ("type": "group") whose views are placed inside it.
 */
public class GroupViewCfg extends ViewCfg {
    private List<ViewCfg> views;

    public List<ViewCfg> getViews() {
        return views;
    }

    @Override
    public View createView(Context context) {
        return new ConstraintLayout(context);
    }

    @Override
    public void configure(ConstraintLayout root, View view) {
        // The group is configured in its parent first. Its children are then configured against
        // the group, not the root.
        super.configure(root, view);
        if (views != null && view instanceof ConstraintLayout) {
            for (ViewCfg viewCfg : views) {
                View child = viewCfg.createView(view.getContext());
                if (child != null) {
                    // ConstraintLayout constraints refer to views by id, so each child gets a
                    // fresh unique id before it is configured.
                    child.setId(ViewCompat.generateViewId());
                    viewCfg.configure((ConstraintLayout) view, child);
                }
            }
        }
    }
}
