/*
 * Builds Picasso Transformation objects that hand the bitmap work to BitmapUtils for round, tinted
 * and rounded-rectangle images. Each key() folds every parameter into the string, because Picasso
 * caches transformed results by key and two transformations with equal keys would share one cached
 * bitmap.
 */
package fr.zenberel.modules.common.utils;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

public class PicassoUtil {

    public static Transformation roundTransformation(final int borderWidth, final int borderColor) {
        return new Transformation() {
            @Override
            public Bitmap transform(final Bitmap source) {
                return BitmapUtils.round(source, borderWidth, borderColor);
            }

            @Override
            public String key() {
                // For width 2 and color -1 the key is roundTransformation2--1; the dash keeps
                // width 1 with color 23 apart from width 12 with color 3.
                return "roundTransformation" + borderWidth + "-" + borderColor;
            }
        };
    }

    public static Transformation tintTransformation(final int color) {
        return new Transformation() {
            @Override
            public Bitmap transform(final Bitmap source) {
                final Bitmap bit = BitmapUtils.applyColor(source, color);
                // Picasso expects the source to be recycled when a different bitmap is returned,
                // so it is released only after applyColor has used it.
                BitmapUtils.recycleQuietly(source);
                return bit;
            }

            @Override
            public String key() {
                return "t" + color;
            }
        };
    }

    public static Transformation roundRectTransformation(final int borderWidth, final int borderColor, final int borderRadius) {
        return new Transformation() {
            @Override
            public Bitmap transform(final Bitmap source) {
                return BitmapUtils.roundRect(source, borderWidth, borderColor, borderRadius);
            }

            @Override
            public String key() {
                return "roundRectTransformation" + borderWidth + "-" + borderColor + "-" + borderRadius;
            }
        };
    }
}
