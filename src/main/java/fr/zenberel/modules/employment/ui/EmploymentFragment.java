/*
 * Shows an employment search screen: a job title field with suggestions, and a list that merges
 * the configured offers with the user's saved searches. After the views are bound, the source id
 * is passed to the manager and the suggestion adapter, then refresh shows loading and requests the
 * configuration with this fragment as callback. Each success rebuilds the list adapter and its
 * swipe helper. A failure shows an error state whose retry button calls refresh again. Searching
 * or tapping a row opens EmploymentListFragment_ for the chosen offer.
 */
package fr.zenberel.modules.employment.ui;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.ui.UIStateDelegate;
import fr.zenberel.modules.common.utils.CollectionUtils;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.common.utils.UiUtils;
import fr.zenberel.modules.employment.R;
import fr.zenberel.modules.employment.core.EmploymentManager;
import fr.zenberel.modules.employment.core.EmploymentUserPreferenceManager;
import fr.zenberel.modules.employment.core.model.EmploymentConfiguration;
import fr.zenberel.modules.employment.core.model.Offer;
import fr.zenberel.modules.employment.ui.adapter.JobTitleAdapter;
import fr.zenberel.modules.employment.ui.adapter.OfferAdapter;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;

public class EmploymentFragment extends AbstractModuleFragment implements ApiCache.Callback<EmploymentConfiguration> {

	protected JobTitleAdapter searchAdapter;
	@ViewById
	protected AutoCompleteTextView searchJobTitle;
	@ViewById
	protected ImageView image;
	@ViewById
	protected TextView searchTitle;
	@ViewById
	protected RecyclerView list;
	@ViewById
	protected View searchButton;

	@Bean
	protected EmploymentUserPreferenceManager employmentUserPreferenceManager;

	private UIStateDelegate uiStateDelegate;
	private OfferAdapter adapter;
	private ItemTouchHelper touchHelper;

	private EmploymentManager employmentManager = new EmploymentManager();

	@AfterViews
	void afterViews() {
		// Must run before refresh(), since the configuration request uses the manager's source id.
		employmentManager.setSourceId(sourceId);

		searchAdapter.setSourceId(sourceId);

		searchJobTitle.setAdapter(searchAdapter);
		// The keyboard's search action behaves like the button; returning true consumes it, and
		// any other action is left to the default handling.
		searchJobTitle.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					searchButton();
					return true;
				}
				return false;
			}
		});

		// Created before refresh(), which sets its state straight away.
		uiStateDelegate = new UIStateDelegate(getView(), R.id.content);
		list.setLayoutManager(new LinearLayoutManager(getContext()));

		refresh();
	}

	@Click(R.id.searchButton)
	protected void searchButton() {
		String textSearch = searchJobTitle.getText().toString();
		// Empty text does nothing: nothing is saved and no screen is opened.
		if(StringUtils.hasLength(textSearch)) {
			UiUtils.hideKeyboard(searchJobTitle);
			// Saved with an empty contract id list; swipe removal builds its entry the same way,
			// keyed by the title.
			employmentUserPreferenceManager.addToSearchHistoric(new EmploymentUserPreferenceManager.JobSearchHistoric(textSearch, new
					ArrayList<String>()));
			// Only typed searches are opened with isCustomizable(true); the offer uses
			// HISTORIC_ITEM_ID, like a saved search.
			startFragment(EmploymentListFragment_.builder()
					.sourceId(sourceId)
					.offer(new Offer(OfferAdapter.HISTORIC_ITEM_ID, textSearch, textSearch, new ArrayList<String>()))
					.isCustomizable(true)
					.overrideTitle(textSearch));
		}
	}

	protected void refresh() {
		uiStateDelegate.setState(UIStateDelegate.UIState.LOADING);
		employmentManager.getEmploymentConfiguration(this);
	}

	@Override
	public void onDataRetrieved(EmploymentConfiguration configuration, DateTime time, boolean cache, Exception e) {
		searchTitle.setText(StringUtils.stringOrEmpty(configuration.getSearchTitle()));
		ArrayList<Offer> offers = new ArrayList<>();
		// Offers appear only when enabled and non-empty, under a header row. A full list looks
		// like: offer header, offers, history header, history rows.
		if(configuration.isOfferViewEnabled() && CollectionUtils.hasItems(configuration.getOffers())) {
			offers.add(new Offer(OfferAdapter.OFFER_HEADER_ID, configuration.getOfferViewTitle(), "",
					null));
			offers.addAll(configuration.getOffers());
		}
		List<EmploymentUserPreferenceManager.JobSearchHistoric> searchHistoric = employmentUserPreferenceManager.getSearchHistoric();
		if(searchHistoric.size() > 0) {
			offers.add(new Offer(OfferAdapter.HISTORIC_HEADER_ID, getString(R.string.lp_employment_historic_header), "",
					null));
			// Each history entry becomes a row whose title and short title are both the job title,
			// keeping its contract ids.
			for(EmploymentUserPreferenceManager.JobSearchHistoric item : searchHistoric) {
				offers.add(new Offer(OfferAdapter.HISTORIC_ITEM_ID, item.jobTitle, item.jobTitle, item.contractIds));
			}
		}
		// A new adapter on every success, so the click listener and the swipe helper must be bound
		// to it again.
		adapter = new OfferAdapter(getContext(), offers);
		adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Offer offer = adapter.getItem(position);
				UiUtils.hideKeyboard(searchJobTitle);
				startFragment(EmploymentListFragment_.builder()
						.sourceId(sourceId)
						.offer(offer)
						.overrideTitle(offer.getShortTitle()));
			}
		});

		// Each refresh replaces the list's ItemTouchHelper with one for the new adapter.
		ItemTouchHelper.SimpleCallback touchHelperCallback = new OfferTouchHelper(adapter);
		// Detaches the previous helper so only one helper handles gestures on the list.
		if (touchHelper != null) {
			touchHelper.attachToRecyclerView(null);
		}
		touchHelper = new ItemTouchHelper(touchHelperCallback);
		touchHelper.attachToRecyclerView(list);


		// Set before switching to the data state, so the list already holds content when it
		// appears.
		list.setAdapter(adapter);
		uiStateDelegate.setState(UIStateDelegate.UIState.DATA);
	}

	@Click(R.id.retry_button)
	public void retry_button() {
		refresh();
	}

	@Override
	public void onDataNotRetrieved(Exception e) {
		// Puts the screen into the error state, from which retry_button calls refresh again.
		uiStateDelegate.error(e);
	}

	private class OfferTouchHelper extends ItemTouchHelper.SimpleCallback {
		private final OfferAdapter offerAdapter;

		OfferTouchHelper(OfferAdapter offerAdapter) {
			// Declares up/down drag, but onMove returns false and long-press drag is off;
			// getMovementFlags replaces these flags anyway.
			super(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
			this.offerAdapter = offerAdapter;
		}

		@Override
		public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
			return false;
		}

		@Override
		public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
			// The swiped row's title is the key for removing it from the saved history, built with
			// an empty contract list as in searchButton.
			String textSearch = offerAdapter.getItem(viewHolder.getAdapterPosition()).getTitle();
			if(textSearch != null) {
				employmentUserPreferenceManager.removeFromSearchHistoric(new EmploymentUserPreferenceManager.JobSearchHistoric
						(textSearch, new ArrayList<String>()));
			}
			// Removes the row from the adapter at once, so the list updates without another
			// refresh.
			offerAdapter.remove(viewHolder.getAdapterPosition());
		}

		@Override
		public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
			// Uses the outer adapter field, which is the same adapter this helper was built with
			// after each refresh. Only history rows can be swiped; headers and offers return 0.
			if(adapter.getItem(viewHolder.getAdapterPosition()).getId() != OfferAdapter.HISTORIC_ITEM_ID) {
				return 0;
			}
			// Sets the swipe directions for the idle and swipe action states, so left and
			// right swipes are accepted.
			int swipeFlags = makeFlag(ItemTouchHelper.ACTION_STATE_IDLE, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
			swipeFlags |= makeFlag(ItemTouchHelper.ACTION_STATE_SWIPE, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);

			return swipeFlags;
		}

		@Override
		public boolean isLongPressDragEnabled() {
			return false;
		}
	}
}
