/*
 * Shows the user's reports both in a RecyclerView and on a map. afterViews sets up the manager,
 * the adapter and the map, then load asks the manager for the sheets. Each result, preceded by the
 * manager's current draft if there is one, becomes the sheets list that both the adapter and the
 * map markers are built from. The map and the data arrive independently, so markers are refreshed
 * from both onMapReady and onDataRetrieved, and whichever comes second draws them. Tapping an item
 * reopens a draft in the report form or centres the map on a sent report.
 */
package fr.zenberel.modules.inform.ui;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MarkerOptions;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.ui.UIStateDelegate;
import fr.zenberel.modules.inform.R;
import fr.zenberel.modules.inform.core.InformManager;
import fr.zenberel.modules.inform.core.model.InformCategory;
import fr.zenberel.modules.inform.core.model.InformConfiguration;
import fr.zenberel.modules.inform.core.model.InformSheet;
import fr.zenberel.modules.inform.core.model.Status;
import fr.zenberel.modules.inform.ui.adapter.SheetAdapter;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;

/**
 * The user's reports: the draft being written, if any, then those sent from the profile's e-mail
 * address, as a list and as markers on a map.
 */
@EFragment(R.layout.lp_inform_list)
public class InformListFragment extends AbstractModuleFragment implements ApiCache.Callback<ArrayList<InformSheet>>, OnMapReadyCallback {

	/**
	 * Zoom used both for the first marker and when an item is tapped.
	 */
	private static final float MARKER_ZOOM = 15;

	@ViewById
	protected RecyclerView recyclerView;

	@FragmentArg
	InformConfiguration configuration;

	@FragmentArg
	boolean authenticated = false;

	private InformManager manager;
	private SheetAdapter adapter;
	private UIStateDelegate stateDelegate;
	private GoogleMap map;
	/**
	 * Starts empty, so a map that is ready before the data shows no markers. Each result replaces
	 * the list instead of adding to it.
	 */
	private ArrayList<InformSheet> sheets = new ArrayList<>();

	@AfterViews
	protected void afterViews() {
		manager = new InformManager(getContext());
		manager.setSourceId(sourceId);
		manager.setAuthenticated(authenticated);
		stateDelegate = new UIStateDelegate(getView(), R.id.recyclerView);
		stateDelegate.setEmptyText(R.string.lp_inform_no_sheet);
		adapter = new SheetAdapter(this, configuration, manager);
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		recyclerView.setAdapter(adapter);
		SupportMapFragment mapFragment = new SupportMapFragment();
		getChildFragmentManager().beginTransaction().replace(R.id.map, mapFragment).commitNow();
		mapFragment.getMapAsync(this);
		load();
	}

	private void load() {
		stateDelegate.setState(UIStateDelegate.UIState.LOADING);
		manager.getSheets(configuration, CacheStrategy.NO_CACHE, this);
	}

	@UiThread
	@Override
	public void onDataRetrieved(ArrayList<InformSheet> data, DateTime expirationDate, boolean wasInCache, Exception e) {
		// A new list is built for each result, so the draft is not added twice if data arrives
		// again.
		sheets = new ArrayList<>();
		// The draft comes first, as it is the one the user may still send or delete.
		if (manager.getCurrentSheet() != null) {
			sheets.add(manager.getCurrentSheet());
		}
		sheets.addAll(data);
		adapter.setSheets(sheets);
		// With no draft and no returned sheets the list is empty, and the EMPTY state shows the
		// no-sheet text.
		stateDelegate.setState(sheets.isEmpty() ? UIStateDelegate.UIState.EMPTY : UIStateDelegate.UIState.DATA);
		// Does nothing while the map is not ready. onMapReady draws the markers later.
		refreshMapMarkers();
	}

	@UiThread
	@Override
	public void onDataNotRetrieved(Exception e) {
		// The delegate shows the error. The sheets and markers from an earlier load are not
		// touched.
		stateDelegate.error(e);
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		map = googleMap;
		refreshMapMarkers();
	}

	/**
	 * One marker per located report, titled with its category; the camera goes to the first one.
	 */
	public void refreshMapMarkers() {
		// Called before the map is ready, it does nothing.
		if (map == null) {
			return;
		}
		map.clear();
		// For example, if the first two sheets have no location and the third has one, the camera
		// goes to the third. Sheets without a location get no marker.
		boolean first = true;
		for (InformSheet sheet : sheets) {
			if (sheet.getLatLng() != null) {
				map.addMarker(new MarkerOptions().position(sheet.getLatLng()).title(getCategoryName(sheet)));
				if (first) {
					map.moveCamera(CameraUpdateFactory.newLatLngZoom(sheet.getLatLng(), MARKER_ZOOM));
					first = false;
				}
			}
		}
	}

	/**
	 * A draft opens again in the report form; a sent report is shown on the map.
	 */
	public void onItemClick(int position, InformSheet sheet) {
		ArrayList<InformCategory> path = configuration.getCategories(sheet.getCategory());
		// The last category on the path is the one passed to the form. A draft whose category id
		// yields an empty path falls through to the map branch instead.
		if (sheet.getStatus() != null && Status.DRAFT.equals(sheet.getStatus().getKey()) && !path.isEmpty()) {
			startFragment(InformDetailFragment_.builder()
					.category(path.get(path.size() - 1))
					.configuration(configuration)
					.sourceId(sourceId)
					.authenticated(authenticated));
		} else if (map != null && sheet.getLatLng() != null) {
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(sheet.getLatLng(), MARKER_ZOOM));
		}
	}

	private String getCategoryName(InformSheet sheet) {
		ArrayList<InformCategory> path = configuration.getCategories(sheet.getCategory());
		// An empty path gives a null marker title.
		return path.isEmpty() ? null : path.get(path.size() - 1).getName();
	}
}
