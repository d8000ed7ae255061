/*
 * Tints drawables. The resource-id overload loads the drawable and delegates, so a failed load
 * yields null.
 */
package fr.zenberel.modules.common.utils;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.annotation.DrawableRes;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;

public class DrawableUtils {

    /**
     * @return a tinted copy of the drawable (the shared drawable state is left untouched)
     */
    public static Drawable getTintedDrawable(Drawable drawable, int color) {
        if (drawable == null) {
            return null;
        }
        // wrap lets setTint work on older platform versions, and mutate comes first so the wrapped
        // state is private to this drawable.
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(wrapped, color);
        return wrapped;
    }

    public static Drawable getTintedDrawable(Resources resources, @DrawableRes int drawableRes, int color) {
        return getTintedDrawable(ResourcesCompat.getDrawable(resources, drawableRes, null), color);
    }
}
