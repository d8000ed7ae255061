// Stand-in for Play services location's com.google.android.gms.location.LocationServices (play-services-location),
// which needs Google Play services: it hands out the stand-in geofencing client.
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {

    public static GeofencingClient getGeofencingClient(Context context) {
        // One shared client; the context is ignored.
        return GeofencingClient.INSTANCE;
    }
}
