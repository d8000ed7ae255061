/*
 * Draws a centred row of circles, one per page, with the dot at position opaque and the others
 * faded; each setter stores its value and calls invalidate so the next onDraw repaints with it.
 */
package fr.zenberel.modules.common.ui.pageindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Page indicator: one dot per page, the current one filled, the others faded.
 */
public class Indicator extends View {

    /**
     * Alpha out of 255 given to every dot except the current one; it replaces the colour's own
     * alpha.
     */
    private static final int FADED_ALPHA = 90;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int numberOfIndicator;
    private int position;
    private int color = Color.WHITE;

    public Indicator(Context context) {
        super(context);
    }

    public Indicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNumberOfIndicator(int numberOfIndicator) {
        this.numberOfIndicator = numberOfIndicator;
        invalidate();
    }

    public void setPosition(int position) {
        this.position = position;
        invalidate();
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (numberOfIndicator <= 0) {
            return;
        }
        float radius = getHeight() / 2f;
        float step = radius * 3;
        // Centres the row: the radius is half the height and dots sit three radii apart, so a
        // 100x10 view with 3 dots gets radius 5, step 15, start (100 - 30) / 2 = 35 and centres at
        // 35, 50 and 65.
        float start = (getWidth() - step * (numberOfIndicator - 1)) / 2f;
        for (int i = 0; i < numberOfIndicator; i++) {
            // Set on every pass because setColor restores the colour's alpha, undoing the fade
            // left by the previous dot.
            paint.setColor(color);
            if (i != position) {
                paint.setAlpha(FADED_ALPHA);
            }
            canvas.drawCircle(start + i * step, radius, radius, paint);
        }
    }
}
