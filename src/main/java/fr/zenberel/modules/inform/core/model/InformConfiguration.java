package fr.zenberel.modules.inform.core.model;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Configuration of the inform module, deserialized with Jackson and passed between fragments as a
 * Serializable argument, so every field type must stay Serializable.
 */
public class InformConfiguration implements Serializable {

	@JsonProperty("postcode")
	private ArrayList<String> postcodes;

	@JsonProperty("statusList")
	private ArrayList<Status> statuses;

	private ArrayList<InformCategory> categories;

	private String successMessage;

	/**
	 * Defaults to true, so the list of user issues stays visible when the payload omits this flag.
	 */
	private boolean showUserIssues = true;

	public ArrayList<String> getPostcodes() {
		return postcodes;
	}

	public ArrayList<InformCategory> getCategories() {
		return categories;
	}

	public String getSuccessMessage() {
		return successMessage;
	}

	/**
	 * Returns the path from a root category down to the category with this id, root first; the
	 * list is empty when the id is not found or categories are null.
	 */
	public ArrayList<InformCategory> getCategories(long id) {
		ArrayList<InformCategory> result = new ArrayList<>();
		recursiveGetCategories(id, this.categories, result);
		return result;
	}

	/**
	 * Recursive method used to get information : the localization of a category
	 * within hierarchy
	 *
	 * @param id   Identifiant of category to get
	 * @param list List from where start searching for category
	 * @param path Container list filled with the path from the root down to the category
	 * @return True if a result has been filled
	 */
	private boolean recursiveGetCategories(long id, ArrayList<InformCategory> list, ArrayList<InformCategory> path) {
		if (list == null) {
			return false;
		}
		for (InformCategory c : list) {
			if (c.getId() == id) {
				// Inserting at index 0 while unwinding the recursion puts ancestors before
				// descendants, e.g. root A, child B, match C gives [A, B, C].
				path.add(0, c);
				return true;
			}
			// Depth-first: the first match found in list order wins if an id appears twice.
			if (recursiveGetCategories(id, c.getCategories(), path)) {
				path.add(0, c);
				return true;
			}
		}
		return false;
	}

	/**
	 * Get the status from the configuration. If it does not exists it returns the
	 * Draft status.
	 *
	 * @param statusKey The key of the status to get
	 * @param context   Context to get the string Drafts from. Only used if the status
	 *                  can't be map
	 * @return The status
	 */
	public Status getStatus(String statusKey, Context context) {
		// A null key or a key missing from the list falls through to a freshly built Draft status
		// instead of returning null.
		if (this.statuses != null && statusKey != null) {
			for (Status s : this.statuses) {
				if (statusKey.equals(s.getKey())) {
					return s;
				}
			}
		}
		return Status.getDraft(context);
	}

	public ArrayList<Status> getStatuses() {
		return statuses;
	}

	public boolean isShowUserIssues() {
		return showUserIssues;
	}
}
