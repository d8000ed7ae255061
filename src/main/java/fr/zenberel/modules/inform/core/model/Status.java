package fr.zenberel.modules.inform.core.model;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonProperty;

import fr.zenberel.modules.common.utils.ColorUtils;
import fr.zenberel.modules.inform.R;

import java.io.Serializable;

/**
 * Display status of a sheet; only the Draft instance built locally is not read from the
 * configuration.
 */
public class Status implements Serializable {

	public static final String DRAFT = "DRAFT";

	@JsonProperty("status")
	private String key;

	@JsonProperty("statusTitle")
	private String name;

	@JsonProperty("statusBGColor")
	private int color;

	private int order;

	public String getKey() {
		return key;
	}

	public String getName() {
		return name;
	}

	public int getColor() {
		return color;
	}

	/**
	 * Lets the color be set from a string, while Jackson can also set the int field directly
	 * through "statusBGColor".
	 */
	public void setColor(String colorString) {
		this.color = ColorUtils.parseColor(colorString);
	}

	public int getOrder() {
		return order;
	}

	/**
	 * Build the local Draft status, used as fallback when a status can't be mapped
	 *
	 * @param context Context to process
	 * @return a Status
	 */
	public static Status getDraft(Context context) {
		Status s = new Status();
		s.key = DRAFT;
		s.name = context.getString(R.string.lp_inform_status_draft);
		// Opaque ARGB value, fixed locally because the Draft status is not part of the server
		// configuration.
		s.color = 0xFF4A3D36;
		// Order -1 keeps Draft apart from the statuses read from the configuration.
		s.order = -1;
		return s;
	}
}
