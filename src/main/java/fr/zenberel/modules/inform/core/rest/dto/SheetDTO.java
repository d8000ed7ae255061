/*
 * Holds one sheet's fields as they come from the server, and it declares getters only.
 */
package fr.zenberel.modules.inform.core.rest.dto;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class SheetDTO {

	private String address;

	private long category;

	/**
	 * Zero means there is no subcategory; Converter then uses category.
	 */
	private long subCategory;

	private String comment;

	/**
	 * Converter treats latitude and longitude that are both zero as no position.
	 */
	private double latitude;

	private double longitude;

	private String status;

	private ArrayList<String> images;

	private DateTime creationDate;

	private String serviceNote;

	public long getCategory() {
		return category;
	}

	public long getSubCategory() {
		return subCategory;
	}

	public String getComment() {
		return comment;
	}

	public String getAddress() {
		return address;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getStatus() {
		return status;
	}

	public ArrayList<String> getImages() {
		return images;
	}

	public DateTime getCreationDate() {
		return creationDate;
	}

	public String getServiceNote() {
		return serviceNote;
	}
}
