// Stand-in for Play services location's com.google.android.gms.location.GeofencingClient: it keeps the watched
// geofences and their PendingIntent; no location is ever tracked, so no transition is ever sent.
package com.google.android.gms.location;

import android.app.PendingIntent;

import java.util.ArrayList;
import java.util.List;

public class GeofencingClient {

    static final GeofencingClient INSTANCE = new GeofencingClient();

    private final List<Geofence> geofences = new ArrayList<>();

    public void addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
        geofences.addAll(request.getGeofences());
    }

    /**
     * The intent is ignored and every geofence goes, unlike Play services.
     */
    public void removeGeofences(PendingIntent pendingIntent) {
        geofences.clear();
    }

    /** Stand-in only: the watched geofences, for tests. */
    public List<Geofence> getGeofences() {
        return new ArrayList<>(geofences);
    }
}
