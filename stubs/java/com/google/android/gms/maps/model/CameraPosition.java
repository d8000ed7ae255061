// Stand-in for Google Maps' com.google.android.gms.maps.model.CameraPosition (play-services-maps), which needs
// Google Play services: where the stand-in GoogleMap's camera looks, as GoogleMap.getCameraPosition gives it.
package com.google.android.gms.maps.model;

/**
 * Compares by identity, unlike the real class.
 */
public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    @Override
    public String toString() {
        return "CameraPosition{target=" + target + ", zoom=" + zoom + "}";
    }
}
