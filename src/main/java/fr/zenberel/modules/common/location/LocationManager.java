/*
 * Tracks the device location through the platform location service and keeps it in one Location
 * field. connectLocationClient registers a single listener with each enabled provider, and every
 * update overwrites the field; disconnectLocationClient unregisters it. getLastKnownLocation
 * returns the field, filling it from the providers' cached fixes while it is still empty. Both
 * entry points first check for fine or coarse location permission; without it they do nothing or
 * return null.
 */
package fr.zenberel.modules.common.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import fr.zenberel.modules.common.utils.Logger;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * Keeps the user's last known location, from Android's own location service, while connected
 * (from app start). Without a location permission there is no location (null).
 */
@EBean(scope = EBean.Scope.Singleton)
public class LocationManager {

    /**
     * Minimum time (60 000 ms) and distance (50 m) passed to requestLocationUpdates to limit how
     * often the listener runs.
     */
    private static final long MIN_TIME_MS = 60 * 1000;
    private static final float MIN_DISTANCE_M = 50;

    @RootContext
    Context context;

    private Location lastLocation;

    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // An update from any provider replaces the field, with no check of accuracy or age.
            lastLocation = location;
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public void connectLocationClient() {
        if (!hasPermission()) {
            return;
        }
        android.location.LocationManager service = getService();
        // Only providers enabled at this moment are registered; one enabled later gets no request
        // until this method runs again.
        for (String provider : service.getProviders(true)) {
            try {
                // Updates are delivered on the main looper, so the field is written on the main
                // thread.
                service.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, listener, Looper.getMainLooper());
            } catch (SecurityException | IllegalArgumentException e) {
                Logger.warn("No location updates from " + provider, e);
            }
        }
    }

    public void disconnectLocationClient() {
        getService().removeUpdates(listener);
    }

    /**
     * The newest location given by the service, or null when none is known or allowed.
     */
    public Location getLastKnownLocation() {
        if (!hasPermission()) {
            return null;
        }
        // The cached fixes fill the field only while it is null; after that, only listener updates
        // replace it.
        if (lastLocation == null) {
            android.location.LocationManager service = getService();
            for (String provider : service.getProviders(true)) {
                Location location = service.getLastKnownLocation(provider);
                // Keeps the newest cached fix by time; for example, fixes at times 100 and 250
                // from two providers leave the one at 250.
                if (location != null && (lastLocation == null || location.getTime() > lastLocation.getTime())) {
                    lastLocation = location;
                }
            }
        }
        return lastLocation;
    }

    private boolean hasPermission() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private android.location.LocationManager getService() {
        return (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }
}
