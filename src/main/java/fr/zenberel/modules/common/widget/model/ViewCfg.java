/*
 * Describes one view of a runtime tile layout and places it in a ConstraintLayout. Jackson picks
 * the subclass from the JSON type property, and createView lets each subtype build its own view.
 * configure applies padding, alpha and background color. It then calls place on each axis to pin
 * the view to percentage guidelines before adding it to the root.
 */
package fr.zenberel.modules.common.widget.model;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.view.ViewCompat;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import fr.zenberel.modules.common.utils.ColorUtils;

import java.io.Serializable;

@JsonTypeInfo(use= JsonTypeInfo.Id.NAME, property = "type")
@JsonSubTypes({
        @JsonSubTypes.Type(value = ViewCfg.class, name = "view"),
        @JsonSubTypes.Type(value = TextViewCfg.class, name = "text"),
        @JsonSubTypes.Type(value = ImageViewCfg.class, name = "image"),
        @JsonSubTypes.Type(value = GroupViewCfg.class, name = "group")
})
public class ViewCfg implements Serializable {
    private String id;
    // Edge offsets are percentages of the root's size; -1 leaves that edge unbound.
    private float left = -1;
    private float right = -1;
    private float top = -1;
    private float bottom = -1;
    // Parsed from a color string with 0 as the fallback and applied as is, so 0 gives a
    // transparent background.
    private int backgroundColor;
    // Padding is a percentage of the screen width that convertSize turns into pixels in configure.
    private float paddingLeft;
    private float paddingRight;
    private float paddingTop;
    private float paddingBottom;
    private float alpha = 1;
    private float cornerRadius;

    public String getId() {
        return id;
    }

    public float getLeft() {
        return left;
    }

    public float getRight() {
        return right;
    }

    public float getTop() {
        return top;
    }

    public float getBottom() {
        return bottom;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String color) {
        this.backgroundColor = ColorUtils.parseRGBAColor(color, 0);
    }

    public float getPaddingLeft() {
        return paddingLeft;
    }

    public float getPaddingRight() {
        return paddingRight;
    }

    public float getPaddingTop() {
        return paddingTop;
    }

    public float getPaddingBottom() {
        return paddingBottom;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setPadding(float padding) {
        this.paddingLeft = this.paddingRight = this.paddingTop = this.paddingBottom = padding;
    }

    public float getCornerRadius() {
        return cornerRadius;
    }

    public View createView(Context context)  {
        return null;
    }

    // Converts a percentage of the screen width to pixels, halved in landscape
    public static float convertSize(Context context, float size)   {
        Resources res = context.getResources();

        size =  (size * res.getDisplayMetrics().widthPixels) / 100;
        if(res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            size = size / 2;
        }

        return size;
    }

    // Constrains the view between percentage guidelines on one axis; centered when no bound is given
    private static void place(ConstraintSet cs, View child, float start, float end, int type) {
        if(start < 0 && end < 0) {
            start = end = 50;
        }
        int id = child.getId();
        if(start >= 0) {
            int gid = ViewCompat.generateViewId();
            cs.create(gid, type);
            cs.setGuidelinePercent(gid, start / 100.0F);
            if(type == ConstraintSet.VERTICAL) {
                cs.connect(id, ConstraintSet.LEFT, gid, ConstraintSet.LEFT);
            } else {
                cs.connect(id, ConstraintSet.TOP, gid, ConstraintSet.TOP);
            }
        }

        if(end >= 0) {
            int gid = ViewCompat.generateViewId();
            cs.create(gid, type);
            // The end offset is measured from the far edge, so a right of 20 puts the guideline at
            // 1 - 0.20 = 0.80.
            cs.setGuidelinePercent(gid, 1.0F - (end / 100.0F));
            if(type == ConstraintSet.VERTICAL) {
                cs.connect(id, ConstraintSet.RIGHT, gid, ConstraintSet.RIGHT);
            } else {
                cs.connect(id, ConstraintSet.BOTTOM, gid, ConstraintSet.TOP);
            }
        }

        int size = ConstraintSet.WRAP_CONTENT;
        if(start >= 0 && end >= 0 && start + end < 100) {
            size = ConstraintSet.MATCH_CONSTRAINT;
        }

        if(type == ConstraintSet.VERTICAL) {
            cs.constrainWidth(id,size);
        } else {
            cs.constrainHeight(id,size);
        }
    }

    // Does nothing for a view that already has a parent. The set is cloned first, then the view is
    // added, and only then does applyTo run, so the constraints made for its id reach a view that
    // is by then a child of root. Each call generates new guideline ids.
    public void configure(ConstraintLayout root, View view) {
        if(view.getParent() == null) {
            view.setPadding((int) convertSize(view.getContext(), paddingLeft), (int) convertSize(view.getContext(), paddingTop), (int) convertSize(view.getContext(), paddingRight), (int) convertSize(view.getContext(), paddingBottom));
            view.setAlpha(alpha);
            view.setBackgroundColor(backgroundColor);
            ConstraintSet cs = new ConstraintSet();
            cs.clone(root);

            place(cs, view, left, right, ConstraintSet.VERTICAL);
            place(cs, view, top, bottom, ConstraintSet.HORIZONTAL);

            root.addView(view);

            cs.applyTo(root);
        }
    }
}
