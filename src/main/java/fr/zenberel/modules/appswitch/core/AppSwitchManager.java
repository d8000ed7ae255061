/*
 * Fetches the list of switchable app entries for the module source through the repository. It
 * keeps the stored favorites and current app id in ConfigLoaderManager aligned with that list.
 * Each entry carries its own id plus a list of version ids. updateFavoriteAppIds maps stored ids
 * onto the entries whose versions contain them, and getFavoriteApps resolves stored ids to entries
 * the same way. The static setAppLauncherIcon uses no instance state and swaps which launcher
 * activity of the package is enabled.
 */
package fr.zenberel.modules.appswitch.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;

import fr.zenberel.modules.appswitch.core.model.AppVersion;
import fr.zenberel.modules.appswitch.core.rest.AppSwitchRepository;
import fr.zenberel.modules.common.AbstractManager;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.config.ConfigLoaderManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;

public class AppSwitchManager extends AbstractManager {

	/**
	 * getConfiguration passes the repository the source id set on this manager, so setSourceId
	 * must be called before loading.
	 */
	private final AppSwitchRepository repository;

	public AppSwitchManager() {
		repository = new AppSwitchRepository();
	}

	public void getConfiguration(int cacheStrategy, final ApiCache.Callback<List<AppVersion>> callback) {
		// Both callbacks are forwarded unchanged, including the cache flag and any exception that
		// came with the data.
		repository.getConfiguration(getSourceId(), cacheStrategy, new ApiCache.Callback<List<AppVersion>>() {
			@Override
			public void onDataRetrieved(List<AppVersion> items, DateTime lastModified, boolean isCache, Exception exception) {
				callback.onDataRetrieved(items, lastModified, isCache, exception);
			}

			@Override
			public void onDataNotRetrieved(Exception exception) {
				callback.onDataNotRetrieved(exception);
			}
		});
	}

	public void updateFavoriteAppIds(List<AppVersion> items) {
		List<Integer> favoriteAppIds = new ArrayList<>();
        // When the app id is forced, 0 is matched against the version lists instead of the
        // configured id.
        Integer currentAppId = ConfigLoaderManager.isAppIdForced() ? 0 : ConfigLoaderManager.getAppId();
		// An entry is added once, even when it matches two favorites.
		for (Integer favoriteAppId : ConfigLoaderManager.getFavoriteAppIds()) {
			for (AppVersion appVersion : items) {
				List<Integer> appVersions = appVersion.getVersions();
				if (appVersions != null) {
					// Example: favorites [5] with entries A (id 1, versions [5, 6]) and B (id 2,
					// versions [7]) give [1], so stored version ids are replaced by entry ids.
					if (appVersions.contains(favoriteAppId) && !favoriteAppIds.contains(appVersion.getId())) {
						favoriteAppIds.add(appVersion.getId());
					}
				}
			}
		}
		for (AppVersion appVersion : items) {
			List<Integer> appVersions = appVersion.getVersions();
			if (appVersions != null) {
				// If several entries contain the current id, the last one in the list sets the app
				// id; with no match the app id is left as it was.
				if (appVersions.contains(currentAppId)) {
					ConfigLoaderManager.setAppId(appVersion.getId());
				}
			}
		}
		// The list is written even when empty, which drops stored favorites that match no entry.
		ConfigLoaderManager.setFavoriteAppIds(favoriteAppIds);
	}

	public List<AppVersion> getFavoriteApps(List<AppVersion> items) {
		final List<AppVersion> list = new ArrayList<>();
		for (Integer favoriteAppId : ConfigLoaderManager.getFavoriteAppIds()) {
			for (AppVersion appVersion : items) {
				List<Integer> appVersions = appVersion.getVersions();
				// Order follows the favorite list, and an entry matched by two favorites is added
				// twice, unlike in updateFavoriteAppIds.
				if (appVersions != null && appVersions.contains(favoriteAppId)) {
					list.add(appVersion);
				}
			}
		}
		return list;
	}

	/**
	 * Enables the launcher alias named after the app id, e.g. id 12 gives
	 * "fr.zenberel.app.Launcher12", then disables every other launcher of the package.
	 */
	public static void setAppLauncherIcon(Context context, final long appId) {
		// Change the App launcher icon
		ComponentName newComponentName = new ComponentName(context, String.format(Locale.getDefault(), "fr.zenberel.app.Launcher%d", appId));
		// PackageManager throws IllegalArgumentException when the package has no component of that
		// name, so an unknown id falls back to the default launcher alias.
		try {
			context.getPackageManager().setComponentEnabledSetting(
							newComponentName,
							PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
							PackageManager.DONT_KILL_APP);
		} catch (IllegalArgumentException e) {
			// Reassigning newComponentName keeps the default alias out of the disabling loop
			// below.
			newComponentName = new ComponentName(context, "fr.zenberel.app.LauncherDefault");
			context.getPackageManager().setComponentEnabledSetting(
							newComponentName,
							PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
							PackageManager.DONT_KILL_APP);
		}

		// Disable the other launchers of the app
		final LauncherApps launcherApps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
		// getSystemService may return null; then the chosen alias is enabled but no other launcher
		// is disabled.
		if (launcherApps != null) {
			final List<LauncherActivityInfo> items = launcherApps.getActivityList(context.getPackageName(), android.os.Process.myUserHandle());
			for (LauncherActivityInfo activityInfo : items) {
				final ComponentName componentName = activityInfo.getComponentName();
				// Each launcher activity listed for this package and user, other than the chosen
				// one, is disabled; DONT_KILL_APP keeps the running process alive through each
				// change.
				if (!componentName.equals(newComponentName)) {
					context.getPackageManager().setComponentEnabledSetting(
									componentName,
									PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
									PackageManager.DONT_KILL_APP);
				}
			}
		}
	}

}
