// Stand-in for Google Maps' com.google.android.gms.maps.model.BitmapDescriptor (play-services-maps), which needs
// Google Play services: it keeps the bitmap it was made from.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** Stand-in only (the real descriptor is opaque): the icon's bitmap, for tests. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
