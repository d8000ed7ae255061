package fr.zenberel.modules.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLngBounds;

import fr.zenberel.modules.common.R;

/**
 * Map helpers: camera updates and marker icons.
 */
public final class MapUtils {

    private MapUtils() {
    }

    /**
     * Keeps the user's own position off a map that only shows an item (the map has no location layer here).
     */
    public static void fakePosition(GoogleMap map) {
    }

    public static CameraUpdate zoomOn(LatLngBounds bounds, int padding) {
        return CameraUpdateFactory.newLatLngBounds(bounds, padding);
    }

    /**
     * A round marker in the app's primary colour.
     */
    public static BitmapDescriptor getPrimaryColoredLocationIcon(Context context) {
        int size = (int) (24 * context.getResources().getDisplayMetrics().density);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(ResourceUtil.getColor(context, R.attr.zenberel_color_primary));
        new Canvas(bitmap).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }
}
