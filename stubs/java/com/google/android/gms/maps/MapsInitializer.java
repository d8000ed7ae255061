// Stand-in for Google Maps' com.google.android.gms.maps.MapsInitializer (play-services-maps), which needs Google
// Play services: the stand-in needs no set-up, so initialisation always succeeds.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    /** Returns 0, Play services' ConnectionResult.SUCCESS. */
    public static int initialize(Context context) {
        return 0;
    }
}
