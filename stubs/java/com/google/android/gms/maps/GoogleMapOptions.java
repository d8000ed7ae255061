// Stand-in for Google Maps' com.google.android.gms.maps.GoogleMapOptions (play-services-maps), which needs Google
// Play services: only the members the app calls; the stand-in map draws nothing, so the options change nothing.
package com.google.android.gms.maps;

public final class GoogleMapOptions {

    private boolean liteMode;
    private boolean mapToolbarEnabled = true;

    public GoogleMapOptions liteMode(boolean enabled) {
        liteMode = enabled;
        return this;
    }

    public GoogleMapOptions mapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
        return this;
    }
}
