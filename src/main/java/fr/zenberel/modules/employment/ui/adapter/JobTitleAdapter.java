/*
 * Supplies job-title suggestions to a filterable list widget. The filter's performFiltering, run
 * off the main thread by Filter, asks EmploymentManager for titles matching the typed text and
 * blocks on a lock until the callback arrives or 5 seconds pass. publishResults then swaps in the
 * new list on the main thread and notifies observers. setSourceId forwards to the adapter's own
 * manager, which issues those queries.
 */
package fr.zenberel.modules.employment.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.employment.core.EmploymentManager;
import fr.zenberel.modules.employment.core.model.JobTitle;
import fr.zenberel.modules.employment.core.model.JobTitles;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class JobTitleAdapter extends BaseAdapter implements Filterable {

	/**
	 * Per-adapter manager, so the source id set here applies only to this adapter's queries.
	 */
	private EmploymentManager employmentManager = new EmploymentManager();
	/**
	 * Replaced as a whole by publishResults rather than modified in place.
	 */
	private List<JobTitle> resultList = new ArrayList<>();
	private CustomAutoCompleteFilter listFilter = new CustomAutoCompleteFilter();
	private final LayoutInflater inflater;

	public JobTitleAdapter(final Context context) {
		super();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return resultList.size();
	}

	@Override
	public JobTitle getItem(final int position) {
		return resultList.get(position);
	}

	@Override
	public long getItemId(final int position) {
		// The row position doubles as the id, so ids are not stable across result changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The platform dropdown layout has a TextView as its root, which is why the view is
			// cast directly to TextView.
			convertView = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
		}
		try {
			final JobTitle jobTitle = resultList.get(position);
			((TextView) convertView).setText(jobTitle.getLabel());
		} catch (Exception ignored) {

		}
		return convertView;
	}

	public void setSourceId(Long sourceId) {
		this.employmentManager.setSourceId(sourceId);
	}

	@Override
	public Filter getFilter() {
		return listFilter;
	}

	public class CustomAutoCompleteFilter extends Filter {

		/**
		 * Monitor shared by the waiting filter thread and the manager callback, which calls
		 * notifyAll on it.
		 */
		private final Object lock = new Object();

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			final FilterResults filterResults = new FilterResults();
			final List<JobTitle> jobTitles = new ArrayList<>();

			// Null or empty input skips the query and yields an empty result with count 0.
			if (constraint != null && constraint.length() != 0) {
				employmentManager.getJobTitles(constraint.toString(), new ApiCache.Callback<JobTitles>() {
					@Override
					public void onDataRetrieved(JobTitles data, DateTime expirationDate, boolean wasInCache, Exception exception) {
						if (data.getJobTitles() != null) {
							jobTitles.addAll(data.getJobTitles());
							synchronized (lock) {
								lock.notifyAll();
							}
						}
					}

					@Override
					public void onDataNotRetrieved(Exception exception) {
						synchronized (lock) {
							lock.notifyAll();
						}
					}
				});

				// Wait for the callback, at most 5 seconds
				synchronized (lock) {
					try {
						// Returns on notifyAll or after 5000 ms, whichever comes first. On timeout
						// or interrupt the titles collected so far are returned.
						lock.wait(5000);
					} catch (InterruptedException ignored) {
					}
				}
			}

			filterResults.values = jobTitles;
			filterResults.count = jobTitles.size();
			return filterResults;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// A non-empty result replaces the list and refreshes the widget. Zero results keep the
			// previous list object and call notifyDataSetInvalidated instead.
			if (results != null && results.count > 0) {
				resultList = (List<JobTitle>) results.values;
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}

}
