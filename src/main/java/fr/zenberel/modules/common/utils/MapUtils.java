package fr.zenberel.modules.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLngBounds;

import fr.zenberel.modules.common.R;

/**
 * Map helpers: location pins drawn in a colour, bounds.
 */
public class MapUtils {

    public static final float DEFAULT_ZOOM_LEVEL = 15f;

    public static BitmapDescriptor getPrimaryColoredLocationIcon(Context context, int size) {
        return getColoredLocationIcon(context, size, ResourceUtil.getColor(context, R.attr.zenberel_color_primary));
    }

    /**
     * A round pin of the colour with a white border, size pixels wide.
     */
    public static BitmapDescriptor getColoredLocationIcon(Context context, int size, int color) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setColor(color);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f - size / 8f, paint);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    public static void include(LatLngBounds.Builder builder, LatLngBounds bounds) {
        if (bounds != null) {
            builder.include(bounds.southwest);
            builder.include(bounds.northeast);
        }
    }
}
