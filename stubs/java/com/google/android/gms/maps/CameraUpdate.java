// Stand-in for Google Maps' com.google.android.gms.maps.CameraUpdate (play-services-maps), which needs Google Play
// services: a camera move made by CameraUpdateFactory, applied by the stand-in GoogleMap.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    /** The most the stand-in camera zooms in, as Google Maps' usual maximum. */
    private static final float MAX_ZOOM = 21;

    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
    }

    /**
     * Bounds are shown centred, at the zoom where their wider side spans one 256-pixel world tile (the stand-in has
     * no viewport, so the padding is not used).
     */
    CameraPosition apply() {
        if (bounds == null) {
            return new CameraPosition(target, zoom);
        }
        double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
        if (lngSpan < 0) {
            lngSpan += 360;
        }
        double latSpan = bounds.northeast.latitude - bounds.southwest.latitude;
        double fit = Math.min(Math.log(360 / lngSpan), Math.log(180 / latSpan)) / Math.log(2);
        return new CameraPosition(bounds.getCenter(), (float) Math.max(0, Math.min(MAX_ZOOM, fit)));
    }
}
