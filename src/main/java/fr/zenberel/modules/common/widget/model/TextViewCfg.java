/*
 * Builds a TextView for a layout node and applies the text settings read for it, after the base
 * class has configured the view. Each setting is applied only when it is set. A zero color, zero
 * size, zero line count, false bold or unrecognised gravity leaves the TextView's own default.
 * Gravity values other than the three named ones, null included, change nothing.
 */
package fr.zenberel.modules.common.widget.model;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import fr.zenberel.modules.common.utils.ColorUtils;

/**
 * A text of a UI layout ("type": "text"). textSize is a percentage of the screen width, like the
 * other sizes; gravity is "left", "center" or "right".
 */
public class TextViewCfg extends ViewCfg {
    private int textColor;
    private float textSize;
    private int maxLines;
    private boolean bold;
    private String gravity;

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(String color) {
        // The color is kept already parsed, so configure only has to compare it with 0.
        this.textColor = ColorUtils.parseRGBAColor(color, 0);
    }

    public float getTextSize() {
        return textSize;
    }

    public int getMaxLines() {
        return maxLines;
    }

    public boolean isBold() {
        return bold;
    }

    public String getGravity() {
        return gravity;
    }

    @Override
    public View createView(Context context) {
        return new TextView(context);
    }

    @Override
    public void configure(ConstraintLayout root, View view) {
        // Base settings are applied first, then the text settings below.
        super.configure(root, view);
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            if (textColor != 0) {
                textView.setTextColor(textColor);
            }
            if (textSize > 0) {
                // The size goes through convertSize and is set in raw pixels, so the system font
                // scale is not applied on top of it.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, convertSize(view.getContext(), textSize));
            }
            if (maxLines > 0) {
                textView.setMaxLines(maxLines);
            }
            if (bold) {
                // Passing the current typeface keeps its family and only adds bold.
                textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
            }
            if ("center".equals(gravity)) {
                textView.setGravity(Gravity.CENTER);
            } else if ("right".equals(gravity)) {
                // END and START follow the layout direction, so in a right-to-left layout "right"
                // aligns toward the left edge. Both keep the text vertically centered, as CENTER
                // does.
                textView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            } else if ("left".equals(gravity)) {
                textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            }
        }
    }
}
