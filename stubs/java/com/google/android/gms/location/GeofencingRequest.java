// Stand-in for Play services location's com.google.android.gms.location.GeofencingRequest: the geofences to watch.
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

public class GeofencingRequest {

    private final List<Geofence> geofences;

    private GeofencingRequest(List<Geofence> geofences) {
        this.geofences = geofences;
    }

    public List<Geofence> getGeofences() {
        return geofences;
    }

    public static final class Builder {
        private final List<Geofence> geofences = new ArrayList<>();

        public Builder addGeofences(List<Geofence> geofences) {
            this.geofences.addAll(geofences);
            return this;
        }

        /**
         * Builds with no geofences too, unlike Play services, which then throws.
         */
        public GeofencingRequest build() {
            return new GeofencingRequest(geofences);
        }
    }
}
