/*
 * Binds EmploymentItem rows into a header/footer list, with company and contract types on one
 * line, the title, and the city with a relative publication date. Binding the last adapter
 * position calls the owning fragment's reachLastItem. setHeader and setFooter replace the current
 * header or footer rather than adding to it.
 */
package fr.zenberel.modules.employment.ui.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.modules.common.list.ArrayListHeaderFooterRecyclerAdapter;
import fr.zenberel.modules.common.utils.CollectionUtils;
import fr.zenberel.modules.common.utils.DateUtils;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.employment.R;
import fr.zenberel.modules.employment.core.model.EmploymentItem;
import fr.zenberel.modules.employment.ui.EmploymentListFragment;

public class EmploymentListAdapter extends
		ArrayListHeaderFooterRecyclerAdapter<EmploymentItem, EmploymentListAdapter.ViewHolder> {

	/**
	 * Must be set through setFragment before the last position is bound, because it is
	 * dereferenced there.
	 */
	private EmploymentListFragment fragment;

	@Override
	public void onBindViewHolder(ViewHolder holder, final EmploymentItem dataModel, int position) {
		// " | " is appended only when the company is non-empty and contract types exist. This
		// keeps the separator from dangling after the company or from starting the line.
		StringBuilder companyBuilder = new StringBuilder(StringUtils.stringOrEmpty(dataModel.getCompany()));
		if (companyBuilder.length() > 0 && CollectionUtils.hasItems(dataModel.getContractTypes()))
			companyBuilder.append(" | ");
		holder.company.setText(companyBuilder.toString());

		holder.contractTypes.setText(StringUtils.collectionToDelimitedString(dataModel.getContractTypes(), ", "));

		holder.jobTitle.setText(StringUtils.stringOrEmpty(dataModel.getTitle()));

		// With city "Lyon" and a publication date, the text is "Lyon | " followed by the relative
		// date with its first letter capitalised. With no date it is only "Lyon", and with no city
		// it is only the date.
		StringBuilder cityAndDate = new StringBuilder(StringUtils.stringOrEmpty(dataModel.getCity()));
		if (dataModel.getPublicationDate() != null) {
			if (cityAndDate.length() > 0)
				cityAndDate.append(" | ");
			cityAndDate.append(StringUtils.toUpperCaseFirstLetter(DateUtils.formatTimeAgo(holder.cityAndDate.getContext(), dataModel.getPublicationDate())));
		}
		holder.cityAndDate.setText(cityAndDate.toString());
	}

	@Override
	public ViewHolder onCreateViewHolder(View view) {
		return new ViewHolder(view);
	}

	@Override
	protected int getItemLayoutId() {
		return R.layout.lp_employment_item;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		super.onBindViewHolder(holder, position);

		// Runs every time the final position is bound, including on re-binds while scrolling, so
		// reachLastItem can be called more than once for the same end of list.
		if (position == getItemCount() - 1) {
			fragment.reachLastItem();
		}
	}

	public EmploymentListAdapter() {
		super();
	}

	public void setFragment(EmploymentListFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * clearHeader runs before addHeader, so repeated calls replace the header.
	 */
	public void setHeader (View header) {
		clearHeader();
		addHeader(header);
	}

	public void setFooter (View footer) {
		clearFooter();
		addFooter(footer);
	}

	/**
	 * Holds the views of one employment item and forwards clicks to the adapter.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		final TextView company;
		final TextView contractTypes;
		final TextView jobTitle;
		final TextView cityAndDate;

		@Override
		public void onClick(View v) {
			// The position is taken at click time, so it reflects later insertions and removals.
			// It can be RecyclerView.NO_POSITION if the row is being removed.
			fireOnClick(getAdapterPosition());
		}

		ViewHolder(View view) {
			super(view);

			company = view.findViewById(R.id.company);
			contractTypes = view.findViewById(R.id.contractTypes);
			jobTitle = view.findViewById(R.id.jobTitle);
			cityAndDate = view.findViewById(R.id.cityAndDate);

			// The whole row is the click target.
			view.setOnClickListener(this);
		}
	}
}
