/*
 * Holds one switcher entry as read from the API, with its name, logo URL, coordinates, version ids
 * and search-only flag, and supports name search. standardName starts null and is transient, so it
 * is not serialized. generateStandardName must therefore run on each loaded entry before
 * getSearchPredicate can match it.
 */
package fr.zenberel.modules.appswitch.core.model;

import com.google.common.base.Predicate;

import fr.zenberel.modules.common.utils.CollectionUtils;
import fr.zenberel.modules.common.utils.StringUtils;

import java.util.List;

/**
 * An app of the switcher list; versions are the config app ids behind it.
 */
public class AppVersion implements CollectionUtils.AlphaSortable, CollectionUtils.Localizable {

	private int id;
	private List<Integer> versions;
	private String name;
	private String logoURL;
	private double latitude;
	private double longitude;
	private boolean onlyVisibleInSearch;
	private transient String standardName;

	public int getId() {
		return id;
	}

	public List<Integer> getVersions() {
		return versions;
	}

	@Override
	public String getName() {
		return name;
	}

	public String getLogoURL() {
		return logoURL;
	}

	@Override
	public double getLatitude() {
		return latitude;
	}

	@Override
	public double getLongitude() {
		return longitude;
	}

	public boolean isOnlyVisibleInSearch() {
		return onlyVisibleInSearch;
	}

	public void generateStandardName() {
		standardName = StringUtils.standardize(name);
	}

	/**
	 * Apps whose standardized name contains the standardized query.
	 */
	public static Predicate<AppVersion> getSearchPredicate(final String standardizedQuery) {
		// Entries that are null, or whose name was never standardized, never match. The query is
		// not standardized here, so the caller must pass it through StringUtils.standardize too.
		return app -> app != null && app.standardName != null && app.standardName.contains(standardizedQuery);
	}
}
