/*
 * Loads the employment configuration for the activity's source and shows its contract types as a
 * checkable list, sorted by their order value. Types whose ids appear in the intent's
 * "SELECTED_CATEGORIES_IDS" list start checked. load() points the manager at sourceId and passes
 * this activity as the callback. Both callbacks clear the loading state, but only the success path
 * publishes data.
 */
package fr.zenberel.modules.employment.ui;

import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.category.checkable.CategoryCheckable;
import fr.zenberel.modules.common.category.checkable.CategoryCheckableActivity;
import fr.zenberel.modules.common.utils.CollectionUtils;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.employment.R;
import fr.zenberel.modules.employment.core.EmploymentManager;
import fr.zenberel.modules.employment.core.model.ContractType;
import fr.zenberel.modules.employment.core.model.EmploymentConfiguration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.joda.time.DateTime;

public class ContractTypeChooserActivity extends CategoryCheckableActivity implements ApiCache.Callback<EmploymentConfiguration> {

	/**
	 * Owned by this activity; load() sets its source id again before every request.
	 */
	EmploymentManager manager = new EmploymentManager();

	@Override
	protected String getShortDescription() {
		return null;
	}

	@Override
	protected String getLongDescription() {
		return null;
	}

	@Override
	protected String getDefaultTitle() {
		return getString(R.string.lp_employment_filter_results);
	}

	@Override
	protected void load() {
		this.manager.setSourceId(this.sourceId);
		this.manager.getEmploymentConfiguration(this);
	}

	@Override
	public void onDataRetrieved(EmploymentConfiguration configuration, DateTime cacheDateTime, boolean fromCache, Exception exception) {
		setLoadingState(false);
		ArrayList<CategoryCheckable> categories = new ArrayList<>();
		List<ContractType> contractTypes = configuration.getContractTypes();
		if(CollectionUtils.hasItems(contractTypes)) {
			// Sorts in ascending order: for orders 3 and 1, compare returns 2, so the type with
			// order 1 comes first.
			Collections.sort(contractTypes, new Comparator<ContractType>() {
				@Override
				public int compare(ContractType o1, ContractType o2) {
					return o1.getOrder() - o2.getOrder();
				}
			});
			// When this extra is absent, ids is null and every type starts unchecked.
			ArrayList<String> ids = getIntent().getStringArrayListExtra("SELECTED_CATEGORIES_IDS");
			for(ContractType contractType : contractTypes) {
				boolean isChecked = false;
				if(ids != null) {
					for(String id : ids) {
						// Plain linear scan; the first matching id is enough to check the type.
						if(StringUtils.equals(id, contractType.getId())) {
							isChecked = true;
							break;
						}
					}
				}
				categories.add(new CategoryCheckable(contractType.getId(), contractType.getTitle(), null, isChecked));
			}
		}
		// Publishes even an empty list, so a configuration without contract types shows an empty
		// chooser.
		publishData(categories);
	}

	@Override
	public void onDataNotRetrieved(Exception exception) {
		// The exception is ignored; the screen only leaves its loading state.
		setLoadingState(false);
	}
}
