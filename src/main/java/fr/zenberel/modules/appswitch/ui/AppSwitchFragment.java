/*
 * Shows the searchable list of switchable apps with a strip of favorites above it. afterViews
 * wires the adapter, the menu and the search field, then load asks AppSwitchManager for entries
 * with this fragment as callback. onDataRetrieved stores the entries, remaps favorites and calls
 * refreshDisplay. Typing, location permission results, favorite toggles and item clicks also call
 * refreshDisplay, which rebuilds the filtered, sorted and capped list and the menu. Favorites live
 * in ConfigLoaderManager, shared with the manager and the activity, and are reread on each
 * refresh.
 */
package fr.zenberel.modules.appswitch.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.collect.Collections2;

import fr.zenberel.modules.appswitch.R;
import fr.zenberel.modules.appswitch.core.AppSwitchManager;
import fr.zenberel.modules.appswitch.core.model.AppVersion;
import fr.zenberel.modules.appswitch.core.model.Mode;
import fr.zenberel.modules.common.analytics.AnalyticsHelper;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.config.ConfigLoaderManager;
import fr.zenberel.modules.common.config.Source;
import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;
import fr.zenberel.modules.common.location.LocationManager;
import fr.zenberel.modules.common.model.item.App;
import fr.zenberel.modules.common.ui.BaseRecyclerViewFragment;
import fr.zenberel.modules.common.ui.UIStateDelegate;
import fr.zenberel.modules.common.utils.CollectionUtils;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.common.utils.UiUtils;
import fr.zenberel.modules.notifications.core.push.PushManager_;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.FragmentArg;
import org.joda.time.DateTime;

public class AppSwitchFragment extends BaseRecyclerViewFragment implements ApiCache.Callback<List<AppVersion>>, ArrayListRecyclerAdapter.OnClickListener<AppVersion> {

	ViewGroup horizontalMenuContainer;
	EditText search;
	TextView title;
	TextView searchLabel;
	TextView geolocationMessage;
	View permissions;
	View activateLocation;
	View data;

	LocationManager locationManager;

	/**
	 * Filled from the fragment argument set by the factory; stays CITY when none is given.
	 */
	@FragmentArg
	Mode mode = Mode.CITY;

	private final AppSwitchManager manager;
	private final AppSwitchMenu.RemoveItemCallback itemRemoveCallback;
	private final AppSwitchMenu.ClickItemCallback clickItemCallback;
	private final AppVersionAdapter.FavoriteCallback favoriteCallback;

	/**
	 * At most 40 rows are shown, and the same number is the app count above which the location
	 * prompt may appear.
	 */
	private static final int LIMIT_APP_NUMBER = 40;
	private static final int MAX_APP_FORCE_DISPLAY = LIMIT_APP_NUMBER;
	private AppSwitchMenu menuDelegate;

	private AppVersionAdapter adapter;
	/**
	 * Null until the first data arrives; until then refreshDisplay only updates visibilities.
	 */
	private List<AppVersion> apps;
	/**
	 * Starts empty, so a refresh before data hides the favorites strip.
	 */
	private List<AppVersion> selectedApps;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
													 @Nullable Bundle savedInstanceState) {
		return inflateViewWithTheme(inflater, container, R.layout.lp_appswitch);
	}

	public AppSwitchFragment() {
		manager = new AppSwitchManager();
		selectedApps = new ArrayList<>();
		itemRemoveCallback = this::removeFromFavorite;
		// Menu items have no position in the list, so -1 is passed.
		clickItemCallback = appVersion -> onItemClick(-1, appVersion);
		favoriteCallback = new AppVersionAdapter.FavoriteCallback() {
			@Override
			public void addToFavorite(int appId) {
				AppSwitchFragment.this.addToFavorite(appId);
			}

			@Override
			public void removeFromFavorite(int appId) {
				AppSwitchFragment.this.removeFromFavorite(appId);
			}
		};
	}

	@Override
	protected void setupTopBarConfig(@NonNull Context context) {
		super.setupTopBarConfig(context);
		final int[] attrs = {R.attr.zenberel_color_primary};
		// Reads the primary color of this fragment's theme, 0 when the attribute is absent; the
		// top bar is hidden and only the status bar takes the color.
		TypedArray array = context.getTheme().obtainStyledAttributes(themeReference, attrs);
		int primaryColor = array.getColor(0, 0);
		array.recycle();

		topBarConfig.setStatusBarBackgroundColor(primaryColor);
		topBarConfig.setHasDarkStatusBarTexts(false);
		topBarConfig.setVisible(false);
	}

	@AfterViews
	@Override
	protected void afterViews() {
		menuDelegate = new AppSwitchMenu(horizontalMenuContainer);

		// Stop if the module isn't configured
		final Source source = Config.getInstance().getSource(sourceId);
		if (source == null) {
			return;
		}

		menuDelegate.setRemoveItemCallback(itemRemoveCallback);
		menuDelegate.setClickItemCallback(clickItemCallback);
		menuDelegate.setMode(mode);

		// Add menu to the top
		horizontalMenuContainer.addView(menuDelegate.itemView);

		adapter = new AppVersionAdapter(requireContext());
		UiUtils.addGrayDivider(recyclerView);

		// Must precede load, since the manager passes this source id to the repository.
		manager.setSourceId(sourceId);
		recyclerView.setAdapter(adapter);
		adapter.setOnClickListener(this);
		adapter.setMode(mode);
		adapter.setFavoriteCallback(favoriteCallback);
		// Without location permission the adapter gets no user location.
		if (checkLocationPermission()) {
			adapter.setUserLocation(locationManager.getLastKnownLocation());
		}

		search.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
					// Each keystroke rebuilds the list from the full app list.
					refreshDisplay();
			}

			@Override
			public void afterTextChanged(Editable editable) {
			}
		});

		setupMode();
		load(CacheStrategy.ASYNC_IF_NEEDED);
	}

	private void setupMode() {
		title.setText(mode == Mode.CITY ? R.string.lp_appswitch_city_title : R.string.lp_appswitch_mountain_title);
		searchLabel.setText(mode == Mode.CITY ? R.string.lp_appswitch_city_search_label : R.string.lp_appswitch_mountain_search_label);
		search.setHint(mode == Mode.CITY ? R.string.lp_appswitch_city_search_hint : R.string.lp_appswitch_mountain_search_hint);
		geolocationMessage.setHint(mode == Mode.CITY ? R.string.lp_appswitch_city_geolocation_message : R.string.lp_appswitch_mountain_geolocation_message);
	}

	@Override
	protected void load(final int cacheStrategy) {
		// Show the loading state only when nothing is displayed yet
		if (adapter.getItemCount() == 0) {
			stateDelegate.setState(UIStateDelegate.UIState.LOADING);
		}
		// The fragment itself receives the result through onDataRetrieved or onDataNotRetrieved.
		manager.getConfiguration(cacheStrategy, this);
	}

	@Override
	public void onDataRetrieved(List<AppVersion> items, DateTime lastModified, boolean isCache, Exception exception) {
		apps = items;
		// Favorites are remapped to entry ids before refreshDisplay resolves them through
		// getFavoriteApps.
		manager.updateFavoriteAppIds(apps);

		for (AppVersion app : apps) {
			app.generateStandardName();
		}
		refreshDisplay();
		stateDelegate.setState(UIStateDelegate.UIState.DATA);
	}

	@Override
	public void onDataNotRetrieved(Exception exception) {
		stateDelegate.error(exception);
	}

	@Override
	protected void onRequestLocationPermissionResult(boolean granted) {
		if (granted) {
			adapter.setUserLocation(locationManager.getLastKnownLocation());
		}
		refreshDisplay();
	}

	@Click
	void activateLocation() {
		requestLocationPermission();
	}


	private void refreshDisplay() {
		boolean hidePermissions = false;
		if (apps != null) {
			selectedApps = manager.getFavoriteApps(apps);
			List<AppVersion> filteredApps;
			boolean searching;
			if (StringUtils.hasLength(search.getText().toString())) {
				// The query is standardized before matching, and search-only apps are kept while
				// searching.
				filteredApps = new ArrayList<>(Collections2.filter(apps, AppVersion.getSearchPredicate(StringUtils.standardize(search.getText().toString()))));
				searching = true;
			} else {
				// Remove search only apps if not searching
				filteredApps = new ArrayList<>(Collections2.filter(apps, from -> from != null && !from.isOnlyVisibleInSearch()));
				searching = false;
			}

			// Sorted by distance from the last known location, with alphabetical order breaking
			// ties.
			Collections.sort(filteredApps, CollectionUtils.getDistanceComparator(locationManager.getLastKnownLocation()).compound(CollectionUtils.getOrderingByAlpha()));
			// Example: 55 matches keep the first 40 after sorting; 12 matches keep all 12.
			filteredApps = filteredApps.subList(0, Math.min(filteredApps.size(), LIMIT_APP_NUMBER));
			adapter.replaceAll(filteredApps);

			// The location prompt is only useful when browsing a list too long to be shown entirely
			hidePermissions = apps.size() <= MAX_APP_FORCE_DISPLAY || searching;
		}

		// Example: with 30 apps the prompt is hidden; with 50 apps, no search and no permission it
		// shows. The activate button shows whenever permission is missing, even when the prompt is
		// hidden.
		permissions.setVisibility(hidePermissions || checkLocationPermission() ? View.GONE : View.VISIBLE);
		activateLocation.setVisibility(checkLocationPermission() ? View.GONE : View.VISIBLE);
		// The favorites strip shows only when at least one stored favorite resolves to an entry.
		horizontalMenuContainer.setVisibility(!CollectionUtils.hasItems(selectedApps) ? View.GONE : View.VISIBLE);

		menuDelegate.setSelectedApps(selectedApps);
	}

	/**
	 * Called by the adapter with a list position and by the favorites strip with -1; the position
	 * is not used.
	 */
	@Override
	public void onItemClick(int position, AppVersion item) {
		List<Integer> favoriteAppIds = ConfigLoaderManager.getFavoriteAppIds();
		if (!favoriteAppIds.contains(item.getId())) {
			favoriteAppIds.add(item.getId());
			ConfigLoaderManager.setFavoriteAppIds(favoriteAppIds);
		}
		App app = new App(item.getId());
		openFragment(AppSwitchLoadingFragment_.builder().themeId(themeId).app(app).build());
		if (item.getName() != null) {
			AnalyticsHelper.getInstance().appLoading(item.getName(), null);
		}
		// Send the push registration again
		PushManager_.getInstance_(getContext()).forceSendRegistration();
		refreshDisplay();
	}

	private void addToFavorite(final int appId) {
		List<Integer> favoriteAppIds = ConfigLoaderManager.getFavoriteAppIds();
		if (!favoriteAppIds.contains(appId)) {
			favoriteAppIds.add(appId);
			ConfigLoaderManager.setFavoriteAppIds(favoriteAppIds);
		}
		refreshDisplay();
	}

	private void removeFromFavorite(final int appId) {
		List<Integer> favoriteAppIds = ConfigLoaderManager.getFavoriteAppIds();
		// Integer.valueOf selects List.remove(Object): for appId 3 the value 3 is removed, not the
		// element at index 3, and an absent id leaves the list unchanged.
		favoriteAppIds.remove(Integer.valueOf(appId));
		ConfigLoaderManager.setFavoriteAppIds(favoriteAppIds);
		// The push registration is re-sent after a removal, as after a click, but not after
		// addToFavorite.
		PushManager_.getInstance_(getContext()).forceSendRegistration();
		refreshDisplay();
	}


	@Override
	public boolean onBackPressed() {
		// A non-empty search is cleared first and the back press consumed; clearing the text also
		// triggers refreshDisplay through the watcher.
		if (StringUtils.hasLength(search.getText().toString())) {
			search.setText("");
			return true;
		} else {
			return super.onBackPressed();
		}
	}
}
