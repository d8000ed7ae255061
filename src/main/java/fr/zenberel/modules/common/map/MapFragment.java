package fr.zenberel.modules.common.map;

import android.location.Location;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.R;
import fr.zenberel.modules.common.location.LocationManager_;
import fr.zenberel.modules.common.utils.MapUtils;

/**
 * Module screen holding a Google map: the subclass layout has a R.id.map container, where the map is put once
 * the view exists; onMapReady then gets the map.
 */
public abstract class MapFragment extends AbstractModuleFragment {

    protected GoogleMap map;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SupportMapFragment mapFragment = new SupportMapFragment();
        // commitNow attaches the map fragment at once, before getMapAsync runs. The subclass
        // layout must contain R.id.map, and a recreated view gets a new map fragment.
        getChildFragmentManager().beginTransaction().replace(R.id.map, mapFragment).commitNow();
        mapFragment.getMapAsync(this::onMapReady);
    }

    /**
     * Subclasses that override this should call super so that map gets set.
     */
    protected void onMapReady(GoogleMap googleMap) {
        map = googleMap;
    }

    protected Location getLastKnownLocation() {
        // While the fragment has no context, no location is looked up and null is returned.
        return getContext() == null ? null : LocationManager_.getInstance_(getContext()).getLastKnownLocation();
    }

    protected void animateCamera(CameraUpdate update) {
        // Camera moves asked for before the map is ready are dropped.
        if (map != null) {
            map.animateCamera(update);
        }
    }

    /**
     * Moves the camera on the user's last known location; false when there is none (or no map yet).
     */
    protected boolean centerOnUserLocation(boolean animate) {
        Location location = getLastKnownLocation();
        if (map == null || location == null) {
            return false;
        }
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), MapUtils.DEFAULT_ZOOM_LEVEL);
        if (animate) {
            map.animateCamera(update);
        } else {
            // moveCamera jumps straight to the position with no animation.
            map.moveCamera(update);
        }
        return true;
    }
}
