/*
 * Keeps the system geofences matched to the app's geo-push zones, and stores a never-ask-again
 * flag for the location prompt in Hawk. updateZones fetches the zones for the configured app id
 * through NotificationRepository. It turns each zone into an entry-only circular geofence and
 * replaces the earlier registration, which is bound to one broadcast PendingIntent. The static
 * flag methods need no instance, while updateZones uses the context that GeofenceManager_
 * supplies.
 */
package fr.zenberel.modules.notifications.core.push;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.orhanobut.hawk.Hawk;

import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.utils.Logger;
import fr.zenberel.modules.notifications.core.model.GeofenceZone;
import fr.zenberel.modules.notifications.core.rest.NotificationRepository;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.joda.time.DateTime;

/**
 * Geo push: watches the app's zones with the system geofencing, and remembers when the user must
 * not be asked for location again.
 */
@EBean(scope = EBean.Scope.Singleton)
public class GeofenceManager {

    /**
     * A missing value reads as false, so asking stays allowed until neverAskAgainForGeoPush stores
     * true.
     */
    private static final String NEVER_ASK_AGAIN = "GeoPush_NeverAskAgain";
    /**
     * The action of the broadcast that geofence transitions fire. The intent below is limited to
     * this app's package.
     */
    private static final String ACTION_GEOFENCE = "fr.zenberel.app.GEOFENCE";

    @RootContext
    Context context;

    private final NotificationRepository repository = new NotificationRepository();

    public static boolean canAskForGeoPush() {
        return !Hawk.get(NEVER_ASK_AGAIN, false);
    }

    public static void neverAskAgainForGeoPush() {
        Hawk.put(NEVER_ASK_AGAIN, true);
    }

    /**
     * Replaces the watched geofences by the app's current zones (location permission granted).
     */
    public void updateZones() {
        // The zones are fetched for the app id taken from Config. The watched set changes only
        // inside onDataRetrieved.
        repository.getZones(Config.getInstance().getId(), CacheStrategy.ASYNC_IF_NEEDED, new ApiCache.Callback<List<GeofenceZone>>() {
            @Override
            public void onDataRetrieved(List<GeofenceZone> zones, DateTime expirationDate, boolean wasInCache, Exception e) {
                List<Geofence> geofences = new ArrayList<>();
                // Each zone becomes one geofence whose request id is the zone id as text, for
                // example zone 42 gives "42". It never expires and fires only on entry.
                for (GeofenceZone zone : zones) {
                    geofences.add(new Geofence.Builder()
                            .setRequestId(String.valueOf(zone.getId()))
                            .setCircularRegion(zone.getLatitude(), zone.getLongitude(), zone.getRadius())
                            .setExpirationDuration(Geofence.NEVER_EXPIRE)
                            .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER)
                            .build());
                }
                Intent intent = new Intent(ACTION_GEOFENCE).setPackage(context.getPackageName());
                // Request code 0 and the same action give an equal PendingIntent on every call,
                // which lets removeGeofences find the previous registration. FLAG_MUTABLE lets the
                // location service add the transition details to the intent.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                GeofencingClient client = LocationServices.getGeofencingClient(context);
                // Removing first makes each update a replacement rather than an addition. With
                // zero zones, nothing stays watched.
                client.removeGeofences(pendingIntent);
                // An empty list is not sent, because a GeofencingRequest must hold at least one
                // geofence.
                if (!geofences.isEmpty()) {
                    client.addGeofences(new GeofencingRequest.Builder().addGeofences(geofences).build(), pendingIntent);
                }
            }

            @Override
            public void onDataNotRetrieved(Exception e) {
                // A failed fetch only logs, so the geofences registered before stay in place.
                Logger.warn("Geo push zones not loaded", e);
            }
        });
    }
}
