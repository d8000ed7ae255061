// Stand-in for Google Maps' com.google.android.gms.maps.model.BitmapDescriptor (play-services-maps), which needs
// Google Play services: an opaque marker icon.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
