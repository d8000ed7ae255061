/*
 * Reads single values of theme attributes from a Context. Each getter resolves one attribute into
 * a one-element TypedArray and reads index 0, falling back to 0, false or null when the theme does
 * not define it. The value is copied out before recycle() because TypedArray instances are pooled
 * and must not be read after recycling.
 */
package fr.zenberel.modules.common.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

public class ResourceUtil {
    /**
     * Returns null when the attribute has no drawable in the current theme.
     */
    public static Drawable getDrawable(final Context context, final int attr) {
        final TypedArray array = context.obtainStyledAttributes(new int[]{attr});
        final Drawable drawable = array.getDrawable(0);

        array.recycle();
        return drawable;
    }

    public static int getColor(final Context context, final int attr) {
        final TypedArray array = context.obtainStyledAttributes(new int[]{attr});
        // A missing attribute yields 0, which is fully transparent black, so callers cannot tell
        // it from an explicit transparent color.
        final int color = array.getColor(0, 0);

        array.recycle();
        return color;
    }

    public static String getString(final Context context, final int attr) {
        final TypedArray array = context.obtainStyledAttributes(new int[]{attr});
        final String str = array.getString(0);

        array.recycle();
        return str;
    }

    public static int getResourceId(final Context context, final int attr) {
        final TypedArray array = context.obtainStyledAttributes(new int[]{attr});
        final int resourceId = array.getResourceId(0, 0);

        array.recycle();
        return resourceId;
    }

    public static boolean getBoolean(final Context context, final int attr) {
        final TypedArray array = context.obtainStyledAttributes(new int[]{attr});
        final boolean result = array.getBoolean(0, false);

        array.recycle();
        return result;
    }

    public static float getDimension(final Context context, final int attr) {
        final TypedArray array = context.obtainStyledAttributes(new int[]{attr});
        // getDimension converts the value to pixels for the current display metrics, so a 16dp
        // attribute gives 32 at density 2.
        final float result = array.getDimension(0, 0);

        array.recycle();
        return result;
    }

    public static float getFloat(final Context context, final int attr) {
        final TypedArray array = context.obtainStyledAttributes(new int[]{attr});
        final float result = array.getFloat(0, 0);

        array.recycle();
        return result;
    }

    public static int getInt(final Context context, final int attr) {
        final TypedArray array = context.obtainStyledAttributes(new int[]{attr});
        final int result = array.getInt(0, 0);

        array.recycle();
        return result;
    }

    /**
     * Looks a drawable up by its resource name in the app package; getIdentifier returns 0 when no
     * drawable of that name exists.
     */
    public static int findDrawableWithString(Context context, String resourceName) {
        return context.getResources().getIdentifier(
                resourceName, "drawable", context.getPackageName()
        );
    }


}
