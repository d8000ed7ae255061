/*
 * Bitmap transforms for image display: centre-cropped round or rounded-square shapes with an
 * optional border, colour tinting, and EXIF orientation correction. roundRect and fixOrientation
 * recycle the bitmap they receive whenever they return a different one, so callers must use only
 * the returned bitmap afterwards.
 */
package fr.zenberel.modules.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.Shader;
import android.media.ExifInterface;

public class BitmapUtils {

    /**
     * Circle crop of src with an optional border; src is recycled (Picasso transformation rule).
     */
    public static Bitmap round(Bitmap src, int borderWidth, int borderColor) {
        // A circle is a rounded square whose corner radius is half the shorter side: a 300x200
        // source gives size 200 and radius 100.
        int size = Math.min(src.getWidth(), src.getHeight());
        return roundRect(src, borderWidth, borderColor, size / 2);
    }

    /**
     * Rounded-corner square crop of src with an optional border; src is recycled.
     */
    public static Bitmap roundRect(Bitmap src, int borderWidth, int borderColor, int radius) {
        int size = Math.min(src.getWidth(), src.getHeight());
        // Centre crop to a square of the shorter side: a 300x200 source gives offsets (50, 0).
        Bitmap squared = Bitmap.createBitmap(src, (src.getWidth() - size) / 2, (src.getHeight() - size) / 2, size, size);
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        RectF rect = new RectF(0, 0, size, size);
        canvas.drawRoundRect(rect, radius, radius, paint);
        if (borderWidth > 0) {
            Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
            border.setStyle(Paint.Style.STROKE);
            border.setStrokeWidth(borderWidth);
            border.setColor(borderColor);
            // A stroke straddles its path, so insetting by half the width keeps the whole border
            // inside the bitmap: a width of 4 moves each edge in by 2.
            rect.inset(borderWidth / 2f, borderWidth / 2f);
            canvas.drawRoundRect(rect, radius, radius, border);
        }
        // Recycling waits until after drawing because the shader reads squared during
        // drawRoundRect; squared is recycled separately only when it is a different object from
        // src.
        if (squared != src) {
            recycleQuietly(squared);
        }
        recycleQuietly(src);
        return output;
    }

    /**
     * New bitmap of src tinted with color (src is left untouched).
     */
    public static Bitmap applyColor(Bitmap src, int color) {
        Bitmap output = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        // SRC_IN keeps each source pixel's alpha and replaces its colour, giving a solid
        // silhouette in color.
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        new Canvas(output).drawBitmap(src, 0, 0, paint);
        return output;
    }

    public static void recycleQuietly(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Rotates/flips bitmap as its EXIF orientation says.
     */
    public static Bitmap fixOrientation(Bitmap bitmap, ExifInterface exif) {
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        // A missing tag reads as normal, and normal or any value not listed below returns the same
        // bitmap, neither copied nor recycled.
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.postRotate(90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.postRotate(180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.postRotate(270);
                break;
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.postScale(1, -1);
                break;
            default:
                return bitmap;
        }
        // The filter flag smooths pixels during the transform; the input is recycled only when a
        // new bitmap was made.
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotated != bitmap) {
            recycleQuietly(bitmap);
        }
        return rotated;
    }
}
