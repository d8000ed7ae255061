/*
 * Draws a filled circle with one upper-cased letter centred in it, for use as a category icon.
 * Size and text size come from dimension resources through the chainable sizeRes and textSizeRes
 * calls. Until sizeRes is called the intrinsic size is 0, so the circle has radius 0. Until
 * textSizeRes is called the measured text bounds stay empty, so the letter is not vertically
 * centred. One Paint is shared by both drawing steps; its colour and alpha are reset before each
 * one.
 */
package fr.zenberel.modules.dynamic.ui.component;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.core.content.res.ResourcesCompat;

import fr.zenberel.modules.common.R;
import fr.zenberel.modules.common.utils.ResourceUtil;

public class CategoryIconDrawable extends Drawable {

    /**
     * Shared by the circle and the letter; draw sets its colour and alpha anew for each before
     * use.
     */
    private final Paint paint = new Paint();
    /**
     * Holds the bounds of "O" at the current text size; draw uses its height to centre the letter
     * vertically.
     */
    private final Rect rectBounds = new Rect();
    private final String letter;
    private final int textColor;
    private final int backgroundColor;
    private final Context context;
    private int size;
    /**
     * Drawable alpha in 0 to 255, multiplied into each colour's own alpha at draw time rather than
     * stored on the paint.
     */
    private int alpha = 255;

    public CategoryIconDrawable(Context context, char letter) {
        // Defaults the background to the theme's primary colour attribute.
        this(context, letter, ResourceUtil.getColor(context, fr.zenberel.modules.dynamic.R.attr.zenberel_color_primary));
    }

    public CategoryIconDrawable(Context context, char letter, int backgroundColor) {
        this.context = context;
        this.letter = String.valueOf(Character.toUpperCase(letter));

        Resources resources = context.getResources();
        this.backgroundColor = backgroundColor;
        this.textColor = Color.WHITE;

        paint.setTypeface(ResourcesCompat.getFont(context, R.font.police1));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        // Initial 15sp text size; textSizeRes replaces it and also measures the bounds, which this
        // constructor does not.
        paint.setTextSize(TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_SP, 15, resources.getDisplayMetrics()));
    }

    @Override
    public void draw(Canvas canvas) {
        // Radius is half the larger side, and the circle is centred at (radius, radius). For size
        // 48 this gives radius 24 and a circle filling the square.
        int radius = Math.max(getIntrinsicWidth(), getIntrinsicHeight()) / 2;
        paint.setColor(backgroundColor);
        // Scales the colour's alpha by the drawable alpha: an opaque colour (255) with
        // setAlpha(128) gives 255 * 128 / 255 = 128.
        paint.setAlpha(Color.alpha(backgroundColor) * alpha / 255);
        canvas.drawCircle(radius, radius, radius, paint);
        paint.setColor(textColor);
        paint.setAlpha(Color.alpha(textColor) * alpha / 255);
        // The baseline sits so that the measured text height is centred. For size 48 and bounds
        // height 20, y = 48 - (48 - 20) / 2 = 34, so the glyph spans about 14 to 34.
        canvas.drawText(letter, (float) getIntrinsicWidth() / 2, getIntrinsicHeight() - (getIntrinsicHeight() - rectBounds.height()) / 2.0F, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getOpacity() {
        // Translucent, since the area outside the circle is transparent.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    public CategoryIconDrawable sizeRes(int sizeRes) {
        // Sets both intrinsic width and height, so the drawable is always square.
        size = context.getResources().getDimensionPixelSize(sizeRes);
        return this;
    }

    public CategoryIconDrawable textSizeRes(int sizeRes) {
        paint.setTextSize(context.getResources().getDimensionPixelSize(sizeRes));
        // Re-measures after each text size change, since draw depends on these bounds for vertical
        // placement.
        paint.getTextBounds("O", 0, 1, rectBounds); // O for height and width.
        invalidateSelf();
        return this;
    }
}
