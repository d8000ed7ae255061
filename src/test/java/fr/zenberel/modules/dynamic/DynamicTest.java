/*
 * Exercises the dynamic module's agenda as the running app shows it, served by a local server that
 * is started once per class. openAgenda opens source 2, takes the DynamicFragment from the home
 * screen's pager and waits until its list has rows. Tests then tap rows, pick tabs, switch to the
 * map or star items, and read the outcome back through the adapter, the map markers, the
 * favourites store and the dashboard widget's customization. Each test starts the app again
 * through RunningApp.start.
 */
package fr.zenberel.modules.dynamic;

import static org.junit.Assert.assertEquals;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import fr.zenberel.app.MainActivity_;
import fr.zenberel.app.RunningApp;
import fr.zenberel.modules.common.dashboard.data.DashboardManager;
import fr.zenberel.modules.common.favorite.FavoriteManager;
import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.common.modules.moduleNotification.model.WidgetCustomizationItem;
import fr.zenberel.modules.common.ui.WebViewFragment;
import fr.zenberel.modules.common.widget.WidgetHolder;
import fr.zenberel.modules.dynamic.core.model.Item;
import fr.zenberel.modules.dynamic.ui.tile.DynamicItemView;
import fr.zenberel.modules.dynamic.ui.DynamicFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/**
 * The dynamic module opened from the main screen, on the agenda of the stand-in server (dynamic/config_2.json).
 */
@RunWith(RobolectricTestRunner.class)
public class DynamicTest {

    @BeforeClass
    public static void startServer() throws Exception {
        RunningApp.startServer();
    }

    @AfterClass
    public static void stopServer() {
        RunningApp.stopServer();
    }

    /**
     * Rows may be Item, BaseItem or anything else. Each is turned into its name, falling back to
     * toString, so one helper reads category, item and favourites lists.
     */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        ArrayListRecyclerAdapter<?, ?> adapter = (ArrayListRecyclerAdapter<?, ?>) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Object item = adapter.getItem(i);
            names.add(item instanceof Item ? ((Item) item).getName() : item instanceof BaseItem ? ((BaseItem) item).getName() : item.toString());
        }
        return names;
    }

    /**
     * idle after the click lets the navigation or reload that the click posts finish before the
     * caller asserts.
     */
    private static void tap(RecyclerView list, int position) {
        RunningApp.row(list, position).performClick();
        RunningApp.idle();
    }

    @Test
    public void browsesTheCategoryTreeWithTabsPeriodsAndSortOrders() throws Exception {
        DynamicFragment fragment = openAgenda(RunningApp.start());
        RecyclerView list = fragment.requireView().findViewById(R.id.recyclerView);
        // The root level lists the three top categories in server order.
        assertEquals(Arrays.asList("Événements", "Lieux à visiter", "Webcams"), names(list));

        // Row 1 opens "Lieux à visiter" with its three places. Back returns to the root, and row 0
        // opens the five events.
        tap(list, 1);
        assertEquals(Arrays.asList("Château de Montluel", "Office de tourisme", "Parc de la Sereine"), names(list));
        fragment.onBackPressed();
        tap(list, 0);
        assertEquals(Arrays.asList("Photographies d'autrefois", "Concert de l'harmonie", "Trail de la Côtière", "Peintres de la Côtière", "Festival des lumières"), names(list));
        // The filters container holds the category tabs as its first child and the period tabs as
        // its second.
        ViewGroup filters = fragment.requireView().findViewById(R.id.filters);
        TabLayout categoryTabs = (TabLayout) filters.getChildAt(0);
        TabLayout periods = (TabLayout) filters.getChildAt(1);
        assertEquals(4, categoryTabs.getTabCount());
        // Tab 2 narrows the five events to two, and period tab 1 then narrows those two down to
        // one.
        categoryTabs.getTabAt(2).select();
        assertEquals(Arrays.asList("Photographies d'autrefois", "Peintres de la Côtière"), names(list));
        periods.getTabAt(1).select();
        assertEquals(Arrays.asList("Peintres de la Côtière"), names(list));
    }

    @Test
    public void aTabPickedAboveIsNoLongerAppliedInACategoryWithoutTabs() throws Exception {
        DynamicFragment fragment = openAgenda(RunningApp.start());
        RecyclerView list = fragment.requireView().findViewById(R.id.recyclerView);
        TabLayout categoryTabs = (TabLayout) ((ViewGroup) fragment.requireView().findViewById(R.id.filters)).getChildAt(0);
        // "Webcams", then the category "Lieux à visiter", which has no sub-category
        categoryTabs.getTabAt(3).select();
        tap(list, 1);
        // The category has no sub-categories, so its tab row is hidden. The full list of three
        // places shows, which means the webcams tab picked at the root no longer filters.
        assertEquals(View.GONE, categoryTabs.getVisibility());
        assertEquals(Arrays.asList("Château de Montluel", "Office de tourisme", "Parc de la Sereine"), names(list));
    }

    /** The Google map (stand-in) the fragment's map screen was given. */
    private static GoogleMap mapOf(DynamicFragment fragment) throws Exception {
        // The map screen is a child fragment in mapContainer, and it holds the SupportMapFragment
        // under R.id.map.
        Fragment mapScreen = fragment.getChildFragmentManager().findFragmentById(R.id.mapContainer);
        SupportMapFragment map = (SupportMapFragment) mapScreen.getChildFragmentManager().findFragmentById(R.id.map);
        // A one-element array lets the callback lambda hand the map out. waitFor runs the looper
        // until it has been delivered.
        GoogleMap[] result = new GoogleMap[1];
        map.getMapAsync(googleMap -> result[0] = googleMap);
        RunningApp.waitFor(() -> result[0] != null);
        return result[0];
    }

    /**
     * Each marker's tag is its Item, so markers are matched by item name. A name with no marker
     * fails the test.
     */
    private static Marker markerOf(GoogleMap map, String name) {
        for (Marker marker : map.getMarkers()) {
            if (name.equals(((Item) marker.getTag()).getName())) {
                return marker;
            }
        }
        throw new AssertionError("no marker " + name);
    }

    private static DynamicFragment openAgenda(MainActivity_ main) throws Exception {
        // a bottom-bar source: shown in the home screen
        DynamicFragment fragment = (DynamicFragment) RunningApp.open(main, 2).getChildFragmentManager().findFragmentById(R.id.pager);
        RecyclerView list = fragment.requireView().findViewById(R.id.recyclerView);
        // The adapter must exist and hold at least one row, which means the first load has
        // finished.
        RunningApp.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return fragment;
    }

    @Test
    public void mapMarkerPopupOpensTheItemAndZonesMoveTheCamera() throws Exception {
        MainActivity_ main = RunningApp.start();
        DynamicFragment fragment = openAgenda(main);
        // The switchView menu action shows the map container.
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.switchView));
        assertEquals(View.VISIBLE, fragment.requireView().findViewById(R.id.mapContainer).getVisibility());
        GoogleMap map = mapOf(fragment);
        // Eight markers and one polygon are expected once the items and zones are drawn.
        RunningApp.waitFor(() -> map.getMarkers().size() == 8 && map.getPolygons().size() == 1);
        // no user location: the camera shows the default zone (Montluel)
        assertEquals(45.8525, map.getCameraPosition().target.latitude, 0.001);
        // the category's colour replaces the default pin once loaded
        Marker webcam = markerOf(map, "Webcam de la place");
        // The marker is looked up again on each poll until it carries an icon.
        RunningApp.waitFor(() -> markerOf(map, "Webcam de la place").getIcon() != null);

        // The zone menu action opens a list dialog. Clicking position 1 moves the camera to that
        // zone, at latitude 45.8225.
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.zone));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, 1, 1);
        RunningApp.idle();
        assertEquals(45.8225, map.getCameraPosition().target.latitude, 0.001);

        // Clicking a marker shows the item popup and hides the filters. A map click away from any
        // marker reverses both.
        map.clickMarker(webcam);
        RunningApp.idle();
        View popup = fragment.requireView().findViewById(R.id.itemPopup);
        View filters = fragment.requireView().findViewById(R.id.filters);
        assertEquals(View.VISIBLE, popup.getVisibility());
        assertEquals(View.GONE, filters.getVisibility());
        // a tap beside the markers closes the popup
        map.clickMap(new LatLng(45.84, 5.04));
        assertEquals(View.GONE, popup.getVisibility());
        assertEquals(View.VISIBLE, filters.getVisibility());
        // A second marker click reopens the popup. Tapping its first child opens the item in the
        // main container as a WebViewFragment.
        map.clickMarker(webcam);
        ((ViewGroup) popup).getChildAt(0).performClick();
        RunningApp.idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof WebViewFragment);
    }

    @Test
    public void starredItemIsListedInFavouritesUntilUnstarredThere() throws Exception {
        MainActivity_ main = RunningApp.start();
        DynamicFragment fragment = openAgenda(main);
        RecyclerView list = fragment.requireView().findViewById(R.id.recyclerView);
        tap(list, 1);
        // Row 0 of "Lieux à visiter" is the château. Its favourite button stores the row Item's
        // data, which is what FavoriteManager is asked about.
        DynamicItemView chateau = (DynamicItemView) list.findViewHolderForAdapterPosition(0);
        chateau.favorite.performClick();
        assertTrue(FavoriteManager.contains(main, ((Item) ((ArrayListRecyclerAdapter<?, ?>) list.getAdapter()).getItem(0)).getData()));

        // Module 6 is opened as the favourites screen.
        Fragment favourites = RunningApp.open(main, 6);
        RecyclerView favouriteList = favourites.requireView().findViewById(R.id.recyclerView);
        tap(favouriteList, 0);
        // After tapping the first row, the favourites list holds only the starred château.
        assertEquals(Arrays.asList("Château de Montluel"), names(favouriteList));
        // Unstarring from the favourites list empties the store.
        favouriteList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.favorite).performClick();
        assertTrue(FavoriteManager.getFavoriteItems(main).isEmpty());
    }

    @Test
    public void nearestFirstWithALocationAndTheBrowsedCategoryIsTheWidgetsChoice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Permission, an enabled GPS provider and a last known location are all set before the app
        // starts, so the list can use them when it first loads.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(45.8515);
        here.setLongitude(5.057);
        here.setTime(1);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        MainActivity_ main = RunningApp.start();
        DynamicFragment fragment = openAgenda(main);
        RecyclerView list = fragment.requireView().findViewById(R.id.recyclerView);
        // Row 2 opens the webcams category.
        tap(list, 2);
        // served farthest first: sorted by distance
        assertEquals(Arrays.asList("Webcam de la place", "Webcam du Grand Parc"), names(list));

        // the agenda is customizable: the category browsed is what its widget follows
        WidgetHolder carousel = null;
        // The loop keeps the last visible holder with id 2 on dashboard 1.
        for (WidgetHolder holder : DashboardManager.getInstance().getDashboard(1).getVisibleWidgetHolders()) {
            carousel = holder.getId() == 2 ? holder : carousel;
        }
        // While category 230 is being browsed, the widget's customization reports it first, with
        // type "zenberel.CATEGORY.RSS". After backing out to the root, the customization is null.
        List<WidgetCustomizationItem> sent = carousel.getSource().getFactory().getWidgetCustomizationInformation(main, carousel);
        assertEquals("zenberel.CATEGORY.RSS", sent.get(0).getType());
        assertEquals("230", sent.get(0).getId());
        fragment.onBackPressed();
        assertEquals(null, carousel.getSource().getFactory().getWidgetCustomizationInformation(main, carousel));
    }
}
