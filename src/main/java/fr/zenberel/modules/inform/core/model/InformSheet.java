/*
 * Holds one report's data, used both for the draft kept by InformManager and for reports read back
 * from the server. InformManager.reportIssue reads the category, address, postcode, description,
 * location and photo paths from it. The date, status and service note are not part of what
 * reportIssue sends.
 */
package fr.zenberel.modules.inform.core.model;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import org.joda.time.DateTime;

/**
 * A report to the town: the category it is filed under (the deepest one chosen), where, what, and
 * its photos (urls for sent reports, local file paths for the draft).
 */
public class InformSheet {

	/**
	 * A category id; 0 when never set.
	 */
	private long category;

	private String address;

	private String postcode;

	private String description;

	/**
	 * May stay null; the report is then sent without latitude and longitude.
	 */
	private LatLng latLng;

	private DateTime date;

	private Status status;

	private final ArrayList<String> photos = new ArrayList<>();

	private String serviceNote;

	public long getCategory() {
		return category;
	}

	public void setCategory(long category) {
		this.category = category;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPostcode() {
		return postcode;
	}

	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public LatLng getLatLng() {
		return latLng;
	}

	public void setLatLng(LatLng latLng) {
		this.latLng = latLng;
	}

	public DateTime getDate() {
		return date;
	}

	public void setDate(DateTime date) {
		this.date = date;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	/**
	 * The list itself, not a copy: photos are added to or removed from the sheet through it. The
	 * field is final, so the list is never null.
	 */
	public ArrayList<String> getPhotos() {
		return photos;
	}

	public String getServiceNote() {
		return serviceNote;
	}

	public void setServiceNote(String serviceNote) {
		this.serviceNote = serviceNote;
	}
}
