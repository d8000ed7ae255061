/*
 * Plots a list of DynamicItem objects on a Google Map, as GeoJSON shapes or point markers, and
 * shows a tapped item in a detail block. showMarkers is called from afterViews, onMapReady,
 * setData and the selection handlers, and it does nothing until onMapReady has set mapReady. Each
 * redraw clears the map, adds the items again and calls makeZoom. makeZoom fits the camera to the
 * items only once the first onCameraIdle has set cameraReady. The selected marker is tracked by
 * item id, so it keeps its larger icon across redraws.
 */
package fr.zenberel.modules.dynamictile.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;

import fr.zenberel.modules.common.map.MapFragment;
import fr.zenberel.modules.common.model.DynamicItem;
import fr.zenberel.modules.common.utils.CollectionUtils;
import fr.zenberel.modules.common.utils.MapUtils;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.common.utils.geojson.GeoJsonParser;
import fr.zenberel.modules.dynamictile.R;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.lp_dynamictile_item_map)
public class ItemMapFragment extends MapFragment implements GoogleMap.OnMarkerClickListener, ItemBlockDelegate.OnClose, GoogleMap.OnCameraIdleListener, GoogleMap.OnPolygonClickListener { // NO_UCD
    /**
     * Scale factor for the selected icon. With a 40 px marker dimension the selected icon is 80
     * px.
     */
    private static final float SELECTED_ICON_ZOOM = 2;
    private List<DynamicItem> data;
    private BitmapDescriptor normalDefaultIcon;
    private BitmapDescriptor selectedDefaultIcon;
    /**
     * Null means no marker is selected. It is compared with item ids through StringUtils.equals on
     * every redraw.
     */
    private String selectedMarkerId = null;
    /**
     * Passed to ItemBlockDelegate when afterViews runs. Calling setCallback after that does not
     * reach the existing delegate.
     */
    private ItemListAdapter.ItemListAdapterListener callback;
    private ItemBlockDelegate itemBlockDelegate;

    @ViewById(R.id.itemBlock)
    View itemBlock;

    /**
     * cameraReady becomes true on the first camera idle. mapReady becomes true in onMapReady.
     * makeZoom fits bounds only when both are true.
     */
    private boolean cameraReady = false;
    private boolean mapReady;

    @Override
    protected void setupTopBarConfig(Context context) {
        super.setupTopBarConfig(context);
        topBarConfig.setTitle(null);
    }

    @AfterViews
    public void afterViews() {
        // Keeps the fragment instance across configuration changes, so data and selectedMarkerId
        // survive a rotation.
        setRetainInstance(true);
        normalDefaultIcon = MapUtils.getPrimaryColoredLocationIcon(getContext(), getResources().getDimensionPixelSize(R.dimen.lp_common_map_marker_size));
        // The scaled size is truncated to an int by the cast.
        selectedDefaultIcon = MapUtils.getPrimaryColoredLocationIcon(getContext(), (int) (getResources().getDimensionPixelSize(R.dimen.lp_common_map_marker_size) * SELECTED_ICON_ZOOM));
        itemBlockDelegate = new ItemBlockDelegate(callback, itemBlock, this);

        showMarkers();
    }

    @Override
    protected void onMapReady(GoogleMap googleMap) {
        super.onMapReady(googleMap);
        map.setOnMarkerClickListener(this);
        map.setOnPolygonClickListener(this);
        map.setOnCameraIdleListener(this);

        MapsInitializer.initialize(getActivity());
        mapReady = true;

        // Draws the data that arrived before the map was ready, because earlier showMarkers calls
        // returned without drawing.
        showMarkers();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lp_dynamictile_item_map, container, false);
    }

    /**
     * Builds one bounds box from GeoJSON bounding boxes and non-zero point coordinates. If no item
     * qualifies, the camera is left unchanged. When the map or camera is not ready, or there is no
     * data, it instead centers on the user's location if permission is granted.
     */
    protected void makeZoom() {
        boolean markerIncluded = false;
        if (cameraReady && mapReady && CollectionUtils.hasItems(data)) {
            final LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (DynamicItem item : data) {
                if (item.getParams() != null && item.getParams().getGeoJson() != null) {
                    // Case geojson
                    GeoJsonParser geoJsonParser = new GeoJsonParser(item.getParams().getGeoJson());
                    MapUtils.include(builder, geoJsonParser.getBoundingBox());
                } else {
                    // Case location
                    if (item.getLatitude() != 0 || item.getLongitude() != 0) {
                        builder.include(new LatLng(item.getLatitude(), item.getLongitude()));
                    } else {
                        continue;
                    }
                }
                markerIncluded = true;
            }
            // Moving the camera
            if (markerIncluded) {
                // 30 is the padding in pixels between the fitted bounds and the map edges.
                animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 30));
            }
        } else if (checkLocationPermission()) {
            centerOnUserLocation(false);
        }
    }

    public void setCallback(ItemListAdapter.ItemListAdapterListener callback) {
        this.callback = callback;
    }

    public void setData(List<DynamicItem> data) {
        this.data = data;
        showMarkers();
    }

    protected void showMarkers() {
        if (mapReady) {
            // Clearing removes every marker and shape, so the selected and unselected icons are
            // decided again below.
            map.clear();

            if (CollectionUtils.hasItems(data)) {
                for (DynamicItem item : data) {
                    if (item.getParams() != null && item.getParams().getGeoJson() != null) {
                        // Case geojson
                        GeoJsonParser geoJsonParser = new GeoJsonParser(item.getParams().getGeoJson());
                        geoJsonParser.styleWithColor(item.getParams().getGeoJsonColor());
                        geoJsonParser.addToMap(map, item);
                    } else {
                        // Case location
                        if (item.getLatitude() != 0 || item.getLongitude() != 0) {
                            MarkerOptions markerOptions = new MarkerOptions()
                                    .position(new LatLng(item.getLatitude(), item.getLongitude()))
                                    .visible(true)
                                    .icon(StringUtils.equals(item.getId(), selectedMarkerId) ? selectedDefaultIcon : normalDefaultIcon);
                            Marker marker = map.addMarker(markerOptions);
                            // Attaches the item so onMarkerClick can recover it from the marker.
                            marker.setTag(item);
                        } else {
                            continue;
                        }

                    }
                }
            }
            // Once cameraReady is true, every redraw, including those triggered by a click or by
            // onClose, fits the camera to the items again.
            makeZoom();
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // A marker with no tag leaves the selection unchanged, but the map is still redrawn.
        DynamicItem item = (DynamicItem) marker.getTag();
        if (item != null) {
            selectedMarkerId = item.getId();
            itemBlockDelegate.displayItem(item);
        }
        showMarkers(); // Refresh selected
        // Returning false lets the map also run its default marker-click behaviour.
        return false;
    }

    @Override
    public void onPolygonClick(Polygon polygon) {
        // A polygon tap shows the item but does not change selectedMarkerId or redraw the map.
        DynamicItem item = (DynamicItem) polygon.getTag();
        if (item != null) {
            itemBlockDelegate.displayItem(item);
        }
    }

    @Override
    public void onClose() {
        // Called back by ItemBlockDelegate when the block closes. It clears the selection so the
        // redraw restores the normal icon.
        selectedMarkerId = null;
        showMarkers(); // Refresh selected marker icon
    }

    @Override
    public void onCameraIdle() {
        // Only the first idle event triggers a zoom here. Later idles, such as after the user
        // pans, are ignored.
        if (!cameraReady) {
            cameraReady = true;
            makeZoom();
        }
    }
}
