/*
 * Displays the items of a category tree on a Google map, as point markers or as GeoJSON shapes,
 * and opens a popup for a tapped item. afterViews builds the default icons and the popup delegate;
 * onMapReady then wires the click listeners, zooms once and draws. Each redraw goes through
 * showMarkers, which wipes the map, places markers with cached or default icons in
 * recursiveShowMarkers, then loads missing category icons in recursiveLoadMarkersImage and swaps
 * them in. selectedMarkerId is shared by the drawing code and the click and popup handlers: a
 * marker tap sets it and redraws, and the popup closing resets it and redraws.
 */
package fr.zenberel.modules.dynamic.ui;

import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.collection.LongSparseArray;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;
import com.squareup.picasso.Picasso;

import fr.zenberel.modules.common.map.MapFragment;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.common.utils.CollectionUtils;
import fr.zenberel.modules.common.utils.Logger;
import fr.zenberel.modules.common.utils.MapUtils;
import fr.zenberel.modules.common.utils.PicassoUtil;
import fr.zenberel.modules.common.utils.ResourceUtil;
import fr.zenberel.modules.common.utils.ServerUtils;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.common.utils.geojson.GeoJsonParser;
import fr.zenberel.modules.dynamic.R;
import fr.zenberel.modules.dynamic.core.model.Category;
import fr.zenberel.modules.dynamic.core.model.Configuration;
import fr.zenberel.modules.dynamic.core.model.Item;
import fr.zenberel.modules.dynamic.core.model.Zone;
import fr.zenberel.modules.dynamic.ui.filter.ViewInterface;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.Interval;

public class DynamicMapFragment extends MapFragment
        implements GoogleMap.OnMarkerClickListener, ItemPopupDelegate.OnVisibilityChange, ViewInterface,
        GoogleMap.OnPolygonClickListener, GoogleMap.OnPolylineClickListener, GoogleMap.OnMapClickListener {

    /**
     * Container handed to ItemPopupDelegate in afterViews, so it must be assigned before that
     * call.
     */
    FrameLayout itemPopup;

    /**
     * Scale for selected icons: with a 48 px marker size, a selected icon is 96 px.
     */
    private static final float SELECTED_ICON_ZOOM = 2.0f;

    private BitmapDescriptor normalDefaultIcon;
    private BitmapDescriptor selectedDefaultIcon;
    /**
     * Item id of the enlarged marker; 0 means none, which is also what getItemId gives for an
     * untagged marker.
     */
    private long selectedMarkerId = 0;

    private Configuration configuration;

    private OnItemSelected callback;
    private List<Item> items;

    /**
     * Icons per category id, filled by recursiveLoadMarkersImage and read by recursiveShowMarkers.
     * Both caches are guarded by the lock on this one, and they outlive redraws because
     * showMarkers clears only the markers table.
     */
    private final LongSparseArray<BitmapDescriptor> normalCategoriesIcon = new LongSparseArray<>();
    private final LongSparseArray<BitmapDescriptor> selectedCategoriesIcon = new LongSparseArray<>();

    /**
     * Markers placed for each category id in the last redraw, so refreshMarkerIcon can swap their
     * icons; GeoJSON shapes are not tracked here.
     */
    private final LongSparseArray<ArrayList<Marker>> markers = new LongSparseArray<>();

    /**
     * Set once by the first onMapReady; it gates drawing and camera moves, and keeps the initial
     * zoom from repeating when the map becomes ready again.
     */
    private boolean mapReady;
    /**
     * Root of the tree that gets drawn; showMarkers dereferences it, so it must be set before
     * items reach a ready map.
     */
    private Category currentCategory;

    private ItemPopupDelegate itemPopupDelegate;
    private ItemPopupDelegate.OnVisibilityChange popupCallback;

    /**
     * Must run before the map is ready: recursiveShowMarkers falls back to the default icons, and
     * the click handlers use itemPopupDelegate without a null check.
     */
    public void afterViews() {
        // Keeps the fields, including the icon caches and mapReady, across configuration changes.
        setRetainInstance(true);
        normalDefaultIcon = MapUtils.getPrimaryColoredLocationIcon(
                getContext(),
                getResources().getDimensionPixelSize(R.dimen.lp_common_map_marker_size)
        );
        selectedDefaultIcon = MapUtils.getPrimaryColoredLocationIcon(
                getContext(),
                (int) (getResources().getDimensionPixelSize(R.dimen.lp_common_map_marker_size) * SELECTED_ICON_ZOOM)
        );

        itemPopupDelegate = new ItemPopupDelegate(itemPopup, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lp_dynamic_map, container, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.lp_dynamic_map_menu, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The zone entry is shown only when a category is set and the configuration has more than
        // one zone; a missing label gives an empty title.
        MenuItem item = menu.findItem(R.id.zone);

        if (hasMultipleZones()) {
            item.setTitle(configuration.getZonesLabel() != null ? configuration.getZonesLabel() : "");
            item.setVisible(true);
        } else {
            item.setVisible(false);
        }
    }

    private boolean hasMultipleZones() {
        return configuration != null && currentCategory != null &&
                configuration.getZones() != null && configuration.getZones().size() > 1;
    }

    @Override
    protected void onMapReady(GoogleMap googleMap) {
        super.onMapReady(googleMap);
        map.setOnMarkerClickListener(this);
        map.setOnPolygonClickListener(this);
        map.setOnPolylineClickListener(this);
        map.setOnMapClickListener(this);
        // Prepares the map factories, such as BitmapDescriptorFactory and CameraUpdateFactory,
        // that the drawing and camera code below use.
        MapsInitializer.initialize(getActivity());

        // Later calls, such as when the view is recreated on a retained instance, skip the zoom
        // but still redraw.
        if (!mapReady) {
            mapReady = true;
            makeInitialZoom();
        }
        showMarkers();
    }

    /**
     * Picks the camera's first position. With zones, the target is the zone whose id equals the
     * default zone id, else the first zone; the camera goes to the user at the default zoom when
     * the last known location lies inside that zone's box, else it fits the box. Without zones, it
     * tries the user's location and, if that fails, fits all items that have coordinates.
     */
    protected void makeInitialZoom() {
        if (configuration != null && CollectionUtils.hasItems(configuration.getZones())) {
            Zone targetZone = configuration.getZones().get(0);

            for (Zone zone : configuration.getZones()) {
                if (zone.getId() == configuration.getDefaultZoneId()) {
                    targetZone = zone;
                    break;
                }
            }

            Location location = getLastKnownLocation();
            if (location != null && targetZone.getBoundingBox().contains(new LatLng(location.getLatitude(), location.getLongitude()))) {
                if (mapReady) {
                    animateCamera(CameraUpdateFactory.newLatLngZoom(
                            new LatLng(location.getLatitude(), location.getLongitude()), MapUtils.DEFAULT_ZOOM_LEVEL)
                    );
                }
            } else {
                zoomOnZone(targetZone);
            }
        } else {
            if (!centerOnUserLocation(false)
                    && items != null) {
                // Grows a box one point at a time: items at (45, 5) and (46, 6) give a box from
                // (45, 5) to (46, 6); one item gives a zero-size box, and none leaves the camera
                // unmoved.
                LatLngBounds latLngBounds = null;
                for (Item item : items) {
                    if (item.hasGpsCoordinates()) {
                        LatLng latLng = new LatLng(
                                item.getLatitude(),
                                item.getLongitude()
                        );

                        if (latLngBounds == null) {
                            latLngBounds = new LatLngBounds(latLng, latLng);
                        } else {
                            latLngBounds = latLngBounds.including(latLng);
                        }
                    }
                }

                if (latLngBounds != null) {
                    // Padding 0 puts the outermost items right on the screen edge.
                    animateCamera(
                            CameraUpdateFactory.newLatLngBounds(
                                    latLngBounds,
                                    0
                            )
                    );
                }
            }
        }
    }

    /**
     * Fits the zone's bounding box with no padding; does nothing before the map is ready.
     */
    protected void zoomOnZone(Zone zone) {
        if (mapReady) {
            animateCamera(
                    CameraUpdateFactory.newLatLngBounds(
                            zone.getBoundingBox(), 0
                    )
            );
        }
    }

    /**
     * Full redraw: map.clear removes every marker and shape, so the markers table is emptied with
     * it while the icon caches are kept. Does nothing until both the map and the items exist.
     */
    protected void showMarkers() {
        if (mapReady && items != null) {
            markers.clear();

            map.clear();

            recursiveShowMarkers(currentCategory);
            recursiveLoadMarkersImage(currentCategory);
        }
    }

    /**
     * Depth-first walk that draws each listed item of a category and then its subcategories. An
     * item with GeoJSON is drawn as a shape in the theme's primary color and gets no marker;
     * otherwise an item with a position gets a marker tagged with its Item, which the click
     * handler and getItemId read back. An item listed in two categories is drawn twice, and ids
     * with no matching item or items without data are skipped.
     */
    protected void recursiveShowMarkers(Category root) {
        if (CollectionUtils.hasItems(root.getItems())) {
            final ArrayList<Marker> markersForCategory = new ArrayList<>();
            BitmapDescriptor normalIcon;
            BitmapDescriptor selectedIcon;
            // Until a category's icons are loaded, its markers use the default pins.
            synchronized (normalCategoriesIcon) {
                normalIcon = normalCategoriesIcon.get(root.getId());
                normalIcon = normalIcon != null ? normalIcon : normalDefaultIcon;

                selectedIcon = selectedCategoriesIcon.get(root.getId());
                selectedIcon = selectedIcon != null ? selectedIcon : selectedDefaultIcon;
            }

            final int primaryColor = ResourceUtil.getColor(getContext(), R.attr.zenberel_color_primary);

            for (Long id : root.getItems()) {
                Item item = DynamicFragment.getItem(this.items, id);

                if (item != null) {
                    BaseItem data = item.getData();

                    if (data != null) {

                        if (StringUtils.hasLength(data.getGeoJson())) {
                            GeoJsonParser parser = new GeoJsonParser(data.getGeoJson());
                            parser.styleWithColor(primaryColor);
                            parser.addToMap(map, item);
                        } else if (data.hasPosition()) {
                            Marker marker = map.addMarker(new MarkerOptions()
                                    .position(new LatLng(data.getLatitude(), data.getLongitude()))
                                    .visible(true)
                                    .icon(item.getId() == selectedMarkerId ? selectedIcon : normalIcon));
                            marker.setTag(item);
                            markersForCategory.add(marker);
                        }
                    }
                }
            }
            // Stored even when empty, for example when every item of the category is a shape.
            markers.put(root.getId(), markersForCategory);
        }

        if (root.getCategories() != null) {
            for (Category category : root.getCategories()) {
                recursiveShowMarkers(category);
            }
        }
    }

    /**
     * For each category of the tree whose icons are not yet cached, builds them and applies them
     * to the markers just placed. With an icon URL, the image is fetched through Picasso, tinted
     * with the category color and scaled; without one, a pin in the category color is drawn.
     */
    protected void recursiveLoadMarkersImage(Category root) {
        try {
            if (CollectionUtils.hasItems(root.getItems())) {
                BitmapDescriptor normalIcon;
                BitmapDescriptor selectedIcon;
                synchronized (normalCategoriesIcon) {
                    normalIcon = normalCategoriesIcon.get(root.getId());
                    selectedIcon = selectedCategoriesIcon.get(root.getId());
                }

                // Categories already cached were drawn with their icons by recursiveShowMarkers,
                // so they need no work.
                if (normalIcon == null || selectedIcon == null) {
                    if (StringUtils.hasLength(root.getListIconURL())) {
                        // A failed load caches nothing, so the next redraw tries the URL again.
                        try {
                            Bitmap bitmap = Picasso.get()
                                    .load(ServerUtils.getIconUrlDependingOnScreenDPI(
                                            getContext(), root.getListIconURL()))
                                    .transform(PicassoUtil.tintTransformation(
                                            root.getListIconColor()
                                    ))
                                    .get();

                            if (bitmap != null) {
                                int width;
                                int height;
                                // The longer side is set to the marker size and the other keeps
                                // the ratio with integer division: a 60 x 30 image and a 48 px
                                // size give 48 x 24, and 96 x 48 when selected.
                                if (bitmap.getHeight() > bitmap.getWidth()) {
                                    height =
                                            getResources().getDimensionPixelSize(R.dimen.lp_common_map_marker_size);
                                    width = bitmap.getWidth() * height / bitmap.getHeight();
                                } else {
                                    width =
                                            getResources().getDimensionPixelSize(R.dimen.lp_common_map_marker_size);
                                    height = bitmap.getHeight() * width / bitmap.getWidth();
                                }

                                normalIcon = BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(bitmap, width, height, true));
                                selectedIcon = BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(bitmap, (int) (width * SELECTED_ICON_ZOOM), (int) (height * SELECTED_ICON_ZOOM), true));

                                synchronized (normalCategoriesIcon) {
                                    normalCategoriesIcon.put(root.getId(), normalIcon);
                                    selectedCategoriesIcon.put(root.getId(), selectedIcon);
                                }
                            }
                        } catch (Exception e) {
                        }
                    } else {
                        normalIcon = MapUtils.getColoredLocationIcon(getContext(),
                                getResources().getDimensionPixelSize(R.dimen.lp_common_map_marker_size),
                                root.getListIconColor());
                        selectedIcon = MapUtils.getColoredLocationIcon(getContext(),
                                (int) (getResources().getDimensionPixelSize(R.dimen.lp_common_map_marker_size) * SELECTED_ICON_ZOOM),
                                root.getListIconColor());

                        synchronized (normalCategoriesIcon) {
                            normalCategoriesIcon.put(root.getId(), normalIcon);
                            selectedCategoriesIcon.put(root.getId(), selectedIcon);
                        }
                    }

                    // A failed image load leaves both null: the markers keep the default icons.
                    if (normalIcon != null && selectedIcon != null) {
                        refreshMarkerIcon(selectedIcon, normalIcon, root.getId());
                    }
                }
            }

            if (root.getCategories() != null) {
                for (Category category : root.getCategories()) {
                    recursiveLoadMarkersImage(category);
                }
            }

        } catch (Throwable t) {
            Logger.warn("", t);
        }
    }

    /**
     * Only markers of the given category are touched; the one whose item id equals
     * selectedMarkerId gets the enlarged icon.
     */
    protected void refreshMarkerIcon(BitmapDescriptor selected, BitmapDescriptor normal, long categoryId) {
        ArrayList<Marker> markers = this.markers.get(categoryId);
        if (markers != null) {
            for (Marker marker : markers) {
                marker.setIcon(selectedMarkerId == getItemId(marker) ? selected : normal);
            }
        }
    }

    /**
     * Markers placed by recursiveShowMarkers carry their Item as tag; 0 stands for no item.
     */
    private static long getItemId(Marker marker) {
        if (marker.getTag() != null) {
            return ((Item) marker.getTag()).getId();
        } else {
            return 0;
        }
    }

    public void setPopupCallback(ItemPopupDelegate.OnVisibilityChange callback) {
        this.popupCallback = callback;
    }

    /**
     * popupCallback must be set through setPopupCallback before the popup can show.
     */
    @Override
    public void onShow() {
        popupCallback.onShow();
    }

    @Override
    public void onHide() {
        // Clearing the selection and redrawing shrinks the enlarged marker back before the
        // listener is told.
        selectedMarkerId = 0;
        showMarkers();
        popupCallback.onHide();
    }

    @Override
    public void setCallback(OnItemSelected callback) {
        this.callback = callback;
    }

    @Override
    public void setConfiguration(Configuration configuration) {
        this.configuration = configuration;
    }

    @Override
    public void setCurrentCategory(Category category) {
        this.currentCategory = category;
    }

    @Override
    public void setItems(List<Item> items, Interval range) {
        this.items = items;

        // A popup showing an item from the old list is closed; its hide goes through onHide, which
        // also redraws.
        if (itemPopupDelegate != null) {
            itemPopupDelegate.hide();
        }

        showMarkers();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Set before the redraw so the tapped item is drawn enlarged; the redraw replaces the
        // tapped Marker object. Returning false lets the map run its default marker-tap behaviour.
        selectedMarkerId = getItemId(marker);
        Item item = (Item) marker.getTag();
        if (item != null && configuration != null) {
            itemPopupDelegate.displayItem(configuration, item, callback);
        }
        showMarkers();
        return false;
    }

    /**
     * Shape taps open the popup but leave the marker selection unchanged.
     */
    @Override
    public void onPolygonClick(Polygon polygon) {
        Item item = (Item) polygon.getTag();
        if (item != null && configuration != null) {
            itemPopupDelegate.displayItem(configuration, item, callback);
        }
    }

    @Override
    public void onPolylineClick(Polyline polyline) {
        Item item = (Item) polyline.getTag();
        if (item != null && configuration != null) {
            itemPopupDelegate.displayItem(configuration, item, callback);
        }
    }

    @Override
    public void onMapClick(LatLng point) {
        // hide acts only when the popup is visible, so a tap on the map with no popup open does
        // nothing.
        itemPopupDelegate.hide();

    }
}
