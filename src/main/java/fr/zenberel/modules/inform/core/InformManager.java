package fr.zenberel.modules.inform.core;

import android.content.Context;

import com.orhanobut.hawk.Hawk;

import fr.zenberel.modules.common.AbstractManager;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.inform.core.model.InformCategory;
import fr.zenberel.modules.inform.core.model.InformConfiguration;
import fr.zenberel.modules.inform.core.model.InformSheet;
import fr.zenberel.modules.inform.core.model.UserProfile;
import fr.zenberel.modules.inform.core.rest.InformRepository;
import fr.zenberel.modules.inform.core.rest.converter.Converter;
import fr.zenberel.modules.inform.core.rest.dto.GetSheetsDTO;
import fr.zenberel.modules.inform.core.rest.dto.SheetDTO;

import java.io.File;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Front of the inform module: its configuration, the user's reports, sending a report, the stored
 * user profile and the report being written (shared by every screen of the module).
 */
public class InformManager extends AbstractManager {

	/**
	 * Hawk key of the saved profile. Changing it loses every profile already stored.
	 */
	private static final String PROFILE_KEY = "inform.profile";

	/**
	 * The report being written. Each screen makes its own manager, so the draft lives here.
	 */
	private static InformSheet currentSheet;

	private final Context context;
	private final InformRepository repository;
	private boolean authenticated;

	public InformManager(Context context) {
		this.context = context;
		this.repository = new InformRepository();
	}

	/**
	 * Never null, nor is its e-mail: an empty profile until one is saved.
	 */
	public UserProfile getProfile() {
		// Hawk gives null when nothing is saved. That case and a null e-mail both end as an empty
		// e-mail, so callers such as GetSheetsDTO need no null check. The empty profile made here
		// is not stored.
		UserProfile profile = Hawk.get(PROFILE_KEY);
		if (profile == null) {
			profile = new UserProfile();
		}
		// A saved profile can still hold a null e-mail, because setEmail accepts one.
		if (profile.getEmail() == null) {
			profile.setEmail("");
		}
		return profile;
	}

	public void setProfile(UserProfile profile) {
		// The only way a profile gets stored; changes to an object from getProfile last only once
		// it is passed here.
		Hawk.put(PROFILE_KEY, profile);
	}

	/**
	 * An authenticated source asks for the user's reports on the secure route.
	 */
	public void setAuthenticated(boolean authenticated) {
		// Read on every getSheets call, so set it before asking for the sheets.
		this.authenticated = authenticated;
	}

	public InformSheet getCurrentSheet() {
		return currentSheet;
	}

	public void setCurrentSheet(InformSheet sheet) {
		// Static field: every manager instance sees and replaces the same draft.
		currentSheet = sheet;
	}

	public void retrieveConfiguration(int cacheStrategy, ApiCache.Callback<InformConfiguration> callback) {
		repository.getConfiguration(getSourceId(), cacheStrategy, callback);
	}

	/**
	 * The reports sent from the profile's e-mail address, with their status read from the
	 * configuration.
	 */
	public void getSheets(final InformConfiguration configuration, int cacheStrategy, final ApiCache.Callback<ArrayList<InformSheet>> callback) {
		// An empty e-mail still sends the request, with "" as the address.
		GetSheetsDTO dto = new GetSheetsDTO(getSourceId(), getProfile().getEmail());
		ApiCache.Callback<ArrayList<SheetDTO>> converting = new ApiCache.Callback<ArrayList<SheetDTO>>() {
			@Override
			public void onDataRetrieved(ArrayList<SheetDTO> data, DateTime expirationDate, boolean wasInCache, Exception e) {
				// Converted with the configuration given to this call, so statuses come from that
				// configuration. Failures pass through unchanged.
				callback.onDataRetrieved(Converter.convert(data, configuration, context), expirationDate, wasInCache, e);
			}

			@Override
			public void onDataNotRetrieved(Exception e) {
				callback.onDataNotRetrieved(e);
			}
		};
		if (authenticated) {
			repository.getSheetsSecurely(dto, cacheStrategy, converting);
		} else {
			repository.getSheets(dto, cacheStrategy, converting);
		}
	}

	/**
	 * Sends the sheet with the profile's e-mail address; its photos are local files.
	 */
	public void reportIssue(InformSheet sheet, InformConfiguration configuration, ApiCache.Callback<ResponseBody> callback) {
		ArrayList<File> images = new ArrayList<>();
		// Each path becomes a local File, so only draft photos, stored as local paths, fit here; a
		// sent report's URLs do not.
		for (String photo : sheet.getPhotos()) {
			images.add(new File(photo));
		}
		repository.reportIssue(getSourceId(), toJson(sheet, configuration), images, callback);
	}

	/**
	 * The issue part of the report, in the fields of the reports the server gives back: the root
	 * category, and the chosen one as sub-category when it lies deeper (0 otherwise).
	 */
	private String toJson(InformSheet sheet, InformConfiguration configuration) {
		// Path from the root down to the chosen category. For chosen id 42 under root 7, the path
		// [7, ..., 42] gives category 7 and subCategory 42. A root picked directly gives [7], so
		// category 7 and subCategory 0. An id not found gives an empty path and is sent as the
		// category itself.
		ArrayList<InformCategory> path = configuration.getCategories(sheet.getCategory());
		JSONObject json = new JSONObject();
		try {
			json.put("category", path.isEmpty() ? sheet.getCategory() : path.get(0).getId());
			json.put("subCategory", path.size() > 1 ? sheet.getCategory() : 0);
			json.put("comment", sheet.getDescription());
			json.put("address", sheet.getAddress());
			json.put("postcode", sheet.getPostcode());
			// Coordinates are optional; without a location only the address and postcode say
			// where.
			if (sheet.getLatLng() != null) {
				json.put("latitude", sheet.getLatLng().latitude);
				json.put("longitude", sheet.getLatLng().longitude);
			}
			// The e-mail is read at send time, never null.
			json.put("email", getProfile().getEmail());
		} catch (JSONException e) {
			// put fails only on a non-finite number, which here can only be a coordinate; it is
			// rethrown unchecked.
			throw new IllegalStateException(e);
		}
		return json.toString();
	}
}
