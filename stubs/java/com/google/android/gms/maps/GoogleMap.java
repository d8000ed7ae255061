// Stand-in for Google Maps' com.google.android.gms.maps.GoogleMap (play-services-maps), a renderer that needs Google
// Play services: it draws nothing, but keeps the markers, polygons, camera position and listeners it is given, so
// that the app's code runs and tests can read them back and play the user's taps.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnPolygonClickListener {
        void onPolygonClick(Polygon polygon);
    }

    public interface OnPolylineClickListener {
        void onPolylineClick(Polyline polyline);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    private final List<Marker> markers = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();
    /** A world view until the app moves the camera. */
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2);

    private OnMarkerClickListener onMarkerClickListener;
    private OnPolygonClickListener onPolygonClickListener;
    private OnMapClickListener onMapClickListener;
    private OnCameraIdleListener onCameraIdleListener;

    /** Stand-in only: the real map is made by Play services and handed out by SupportMapFragment.getMapAsync. */
    public GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(options);
        polygons.add(polygon);
        return polygon;
    }

    public Polyline addPolyline(PolylineOptions options) {
        // Not kept, unlike the real map, whose clear() also removes polylines.
        return new Polyline(options);
    }

    /** Removes every marker and shape; the camera and listeners stay. */
    public void clear() {
        markers.clear();
        polygons.clear();
    }

    /** As on a real map, the camera-idle listener hears of the move afterwards, from the main looper. */
    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.apply();
        postCameraIdle();
    }

    /** The stand-in does not animate: the camera moves at once, as with moveCamera. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnPolygonClickListener(OnPolygonClickListener listener) {
        onPolygonClickListener = listener;
    }

    /**
     * The listener is dropped, so polyline taps are never heard, unlike the real map.
     */
    public void setOnPolylineClickListener(OnPolylineClickListener listener) {
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    /** Stand-in only: the markers on the map, oldest first. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    /** Stand-in only: the polygons on the map, oldest first. */
    public List<Polygon> getPolygons() {
        return new ArrayList<>(polygons);
    }

    /**
     * Stand-in only: a tap on the marker. Returns the listener's answer (true: the app handled it); without a
     * listener, or when it answers false, the real map centres on the marker, and so does this one.
     */
    public boolean clickMarker(Marker marker) {
        boolean handled = onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker);
        if (!handled) {
            moveCamera(new CameraUpdate(marker.getPosition(), cameraPosition.zoom, null));
        }
        return handled;
    }

    /** Stand-in only: a tap on the polygon; as on a real map, only a clickable one is heard. */
    public void clickPolygon(Polygon polygon) {
        if (polygon.isClickable() && onPolygonClickListener != null) {
            onPolygonClickListener.onPolygonClick(polygon);
        }
    }

    /** Stand-in only: a tap on the map, away from any marker or shape. */
    public void clickMap(LatLng point) {
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(point);
        }
    }

    void postCameraIdle() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (onCameraIdleListener != null) {
                onCameraIdleListener.onCameraIdle();
            }
        });
    }
}
