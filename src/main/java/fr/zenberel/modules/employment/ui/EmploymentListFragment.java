/*
 * Shows a paged list of job offers for the search held in offer, with a header giving the result
 * count and the contract-type filters. onResume starts load when no result is held; load fetches
 * the employment configuration, and its callback keeps the contract types and then requests page 1
 * with this fragment as the callback, which replaces the list through refreshData. Reaching the
 * last item calls reachLastItem, which fetches nextPage on a new thread and appends the results;
 * loadingMore and nextPage together prevent overlapping page requests and stop paging at the end.
 * For the history entry, a filter button opens a contract-type chooser, whose result updates
 * offer, is saved to the search history and triggers a new load.
 */
package fr.zenberel.modules.employment.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;
import fr.zenberel.modules.common.model.item.Network;
import fr.zenberel.modules.common.ui.BaseRecyclerViewFragment;
import fr.zenberel.modules.common.ui.UIStateDelegate;
import fr.zenberel.modules.common.utils.CollectionUtils;
import fr.zenberel.modules.common.utils.ResourceUtil;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.employment.R;
import fr.zenberel.modules.employment.core.EmploymentManager;
import fr.zenberel.modules.employment.core.EmploymentUserPreferenceManager;
import fr.zenberel.modules.employment.core.model.ContractType;
import fr.zenberel.modules.employment.core.model.EmploymentConfiguration;
import fr.zenberel.modules.employment.core.model.EmploymentItem;
import fr.zenberel.modules.employment.core.model.EmploymentSearch;
import fr.zenberel.modules.employment.core.model.Offer;
import fr.zenberel.modules.employment.ui.adapter.EmploymentListAdapter;
import fr.zenberel.modules.employment.ui.adapter.OfferAdapter;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class EmploymentListFragment
    extends BaseRecyclerViewFragment
    implements ApiCache.Callback<EmploymentSearch>, ArrayListRecyclerAdapter.OnClickListener<EmploymentItem>
{

    /**
     * Used in onActivityResult to record the search history; it is not assigned in this class.
     */
    protected EmploymentUserPreferenceManager preferences;
    private EmploymentManager employmentManager = new EmploymentManager();
    private EmploymentSearch employmentSearch;
    /**
     * Page size sent with every request, for the first page and for later ones.
     */
    private static final int LIMIT = 10;
    private EmploymentListAdapter adapter;
    private View header;
    private View footer;
    /**
     * True while a page request is outstanding; reachLastItem does nothing while it is set.
     */
    private boolean loadingMore;
    /**
     * Holds the page just fetched until insertNewItems adds it to the adapter.
     */
    private List<EmploymentItem> newItems;
    /**
     * Must be set before afterViews, since getHeader and every request read it.
     */
    protected Offer offer;
    private ArrayList<ContractType> contractTypes;

    /**
     * Second step of load: the configuration supplies the contract types, then the first page is
     * requested. Both branches stop when the fragment has no activity.
     */
    private ApiCache.Callback<EmploymentConfiguration> employmentCacheCallback = new ApiCache.Callback<EmploymentConfiguration>()
    {

        @Override
        public void onDataRetrieved(EmploymentConfiguration data,
                                    DateTime cacheExpiresAt, boolean fromCache, Exception error) {
            if (getActivity() == null) {
                return;
            }
            // Kept for the header filter text and as the default selection for the filter button.
            contractTypes = data.getContractTypes();
            employmentManager.getEmployment(offer.getSearch(), getContractTypes(), LIMIT, 1, EmploymentListFragment.this);
        }

        @Override
        public void onDataNotRetrieved(Exception error) {
            if (getActivity() == null) {
                return;
            }

            stateDelegate.setState(UIStateDelegate.UIState.ERROR);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lp_employment_list_fragment, container, false);
    }

    private String getContractTypes()
    {
        // Joins the selected contract-type ids with commas, e.g. ["a","b"] becomes "a,b", for the
        // request.
        return StringUtils.collectionToDelimitedString(offer.getContractTypes(), ",");
    }

    @Override
    protected void setupTopBarConfig(Context context)
    {
        super.setupTopBarConfig(context);
        topBarConfig.setTitle(null);
    }

    @Override
    protected void afterViews() {
        // afterViews can run each time a view is created: the adapter survives, but the header and
        // footer are inflated again because they belong to the new RecyclerView.
        employmentManager.setSourceId(sourceId);
        if (adapter == null)
        {
            adapter = new EmploymentListAdapter();
            adapter.setOnClickListener(this);
            adapter.setFragment(this);
        }
        header = getHeader();
        footer = LayoutInflater.from(getContext()).inflate(R.layout.lp_employment_list_loading_item, recyclerView, false);
        adapter.setHeader(header);
        adapter.setFooter(footer);
        recyclerView.setAdapter(adapter);
        // Does nothing until a search result is held.
        refreshHeader();
        loadingMore = false;
    }

    public void reachLastItem()
    {
        // nextPage equal to 0 means every result is loaded. loadingMore is set before the thread
        // starts, so further calls while the request runs are ignored.
        if (!loadingMore && nextPage > 0)
        {
            loadingMore = true;
            new Thread(null, loadMoreListItems).start();
        }
    }

    private View getHeader()
    {
        View header = LayoutInflater.from(getContext()).inflate(R.layout.lp_employment_list_header, recyclerView, false);
        View filterButton = header.findViewById(R.id.filterButton);

        // Only the history entry can change filters; every other offer hides the button.
        if (offer.getId() == OfferAdapter.HISTORIC_ITEM_ID) {
            filterButton.setOnClickListener(view -> {
                ArrayList<String> selected = new ArrayList<>();
                // Preselects the offer's chosen types, or every known type when none are chosen.
                if (CollectionUtils.hasItems(offer.getContractTypes())) {
                    selected.addAll(offer.getContractTypes());
                } else {
                    for (ContractType contractType : contractTypes) {
                        selected.add(contractType.getId());
                    }
                }
                // Request code 44235 and the SELECTED_CATEGORIES_IDS extra are matched in
                // onActivityResult.
                ContractTypeChooserActivity_.intent(getContext())
                    .sourceId(sourceId)
                    .extra("SELECTED_CATEGORIES_IDS", selected)
                    .startForResult(44235);
            });
        } else {
            filterButton.setVisibility(View.GONE);
        }

        return header;
    }

    /**
     * Starts at 2 because load fetches page 1 itself; 0 means no more pages.
     */
    private int nextPage = 2;
    private Runnable loadMoreListItems = new Runnable()
    {

        @Override
        public void run() {
            setLoadingState(true);
            employmentManager.getEmployment(offer.getSearch(), getContractTypes(), LIMIT, nextPage, new ApiCache.Callback<EmploymentSearch>()
            {
                @Override
                public void onDataRetrieved(EmploymentSearch data, DateTime cacheExpiresAt, boolean fromCache, Exception error) {
                    newItems = data.getEmployments();
                    // Example: 10 shown, 10 new, 25 total gives 20 < 25, so the page number
                    // advances. The adapter count includes the header and footer rows (2).
                    if ((adapter.getItemCount() - 2 + newItems.size()) < data.getTotalResults()) {
                        nextPage++;
                    } else {
                        // With nextPage at 0, reachLastItem never asks again and the loading
                        // footer is hidden.
                        nextPage = 0;
                        hideFooter();
                    }
                    // Also clears loadingMore, so the next end-of-list event can fetch the
                    // following page.
                    insertNewItems();
                    setLoadingState(false);
                }

                @Override
                public void onDataNotRetrieved(Exception error) {
                    // The page is asked again when the end of the list is reached again.
                    loadingMore = false;
                    setLoadingState(false);
                }
            });
        }
    };

    @Override
    protected void load(int strategy)
    {
        // A fresh load restarts paging after the first page, which it waits for.
        nextPage = 2;
        // Blocks reachLastItem until refreshData runs, and shows the footer again in case
        // hideFooter hid it after a previous last page.
        loadingMore = true;
        footer.setVisibility(View.VISIBLE);
        stateDelegate.setState(UIStateDelegate.UIState.LOADING);
        // Only the configuration is requested here; page 1 follows from employmentCacheCallback.
        employmentManager.getEmploymentConfiguration(employmentCacheCallback);
    }

    protected void insertNewItems()
    {

        // A null or empty page adds nothing, but the adapter is still notified and loadingMore is
        // cleared.
        if(newItems != null && newItems.size() > 0) {
            adapter.addAll(newItems);
        }
        adapter.notifyDataSetChanged();
        loadingMore = false;
    }

    protected void hideFooter()
    {
        footer.setVisibility(View.GONE);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Loads only when no result is held, so coming back to the screen keeps the list already
        // shown.
        if (employmentSearch == null) {
            load(CacheStrategy.ASYNC_IF_NEEDED);
        }
    }

    @Override
    public void onDataRetrieved(EmploymentSearch data, DateTime cacheExpiresAt, boolean fromCache, Exception error)
    {
        onDataLoaded(data);
    }

    protected void onDataLoaded(EmploymentSearch search)
    {
        // A null result is shown as an error rather than as an empty list.
        if(search != null) {
            employmentSearch = search;
            refreshData();
        } else {
            stateDelegate.error();
        }
    }

    @Override
    public void onDataNotRetrieved(Exception error) {
        stateDelegate.error(error);
    }

    protected void refreshData()
    {
        loadingMore = false;
        refreshHeader();
        // replaceAll discards any pages that were appended earlier.
        List<EmploymentItem> list = employmentSearch != null ? employmentSearch.getEmployments() : null;
        if(list != null) {
            adapter.replaceAll(list);
        } else {
            adapter.clear();
        }
        stateDelegate.setState(adapter.getItemCount() > 0 ? UIStateDelegate.UIState.DATA : UIStateDelegate.UIState.EMPTY);
    }

    private void refreshHeader()
    {
        int color = ResourceUtil.getColor(getContext(), R.attr.zenberel_color_primary);
        TextView filterText = header.findViewById(R.id.textFilter);
        // The header text is left unchanged until a result is held.
        if (employmentSearch == null) {
            return;
        }

        SpannableStringBuilder text = new SpannableStringBuilder();
        // Exactly one result uses the singular sentence; otherwise the count is formatted into the
        // plural string and only that count text is colored.
        if (employmentSearch.getTotalResults() == 1) {
            text.append(getString(R.string.lp_employment_here_is_the_result));
        } else {
            text.append(getString(R.string.lp_employment_here_are));
            text.append(" ");
            String result = getString(R.string.lp_employment_x_results, (int) employmentSearch.getTotalResults());
            text.append(result);
            text.setSpan(new ForegroundColorSpan(color), text.length() - result.length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (contractTypes != null) {
            // allSelected stays true only when every known type is in the offer's selection; in
            // that case no filter text is added, so a full selection reads as no filter.
            boolean allSelected = true;
            ArrayList<String> filters = new ArrayList<>();
            for (ContractType contractType : contractTypes) {
                if (CollectionUtils.hasItems(offer.getContractTypes()) && offer.getContractTypes().contains(contractType.getId())) {
                    filters.add(contractType.getTitle());
                } else {
                    allSelected = false;
                }
            }

            if (!allSelected && CollectionUtils.hasItems(filters)) {
                String filter;
                String filtersName;
                // One title uses the singular lead-in. For titles A, B, C the loop joins all but
                // the last as "A, B", then appends the "and" word and C, giving e.g. "A, B and C".
                if (filters.size() == 1) {
                    filter = getString(R.string.lp_employment_for_filter) + " ";
                    filtersName = filters.get(0);
                } else {
                    filtersName = "";
                    for (int i = 0; i < (filters.size() - 1); i++) {
                        if (!filtersName.isEmpty()) {
                            filtersName += ", ";
                        }
                        filtersName += filters.get(i);
                    }
                    filtersName += " " + getString(R.string.lp_employment_and) + " ";
                    filtersName += filters.get(filters.size() - 1);
                    filter = getString(R.string.lp_employment_for_filters) + " ";
                }
                text.append(" ");
                text.append(filter);
                text.append(filtersName);
                // Colors only the filter names, not the lead-in word.
                text.setSpan(new ForegroundColorSpan(color), text.length() - filtersName.length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        filterText.setText(text);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reacts to the chooser's request code whenever data is returned; a null list becomes an
        // empty selection, meaning no filter.
        if (requestCode == 44235 && data != null) {
            ArrayList<String> selected = data.getStringArrayListExtra("SELECTED_CATEGORIES_IDS");
            if (selected != null) {
                offer.setContractTypes(selected);
            } else {
                offer.setContractTypes(new ArrayList<>());
            }
            // The updated search is saved to the history before the list is reloaded with the new
            // filter.
            if (offer.getSearch() != null && offer.getContractTypes() != null) {
                preferences.addToSearchHistoric(new EmploymentUserPreferenceManager.JobSearchHistoric(offer.getSearch(), offer.getContractTypes()));
            }
            load(CacheStrategy.ASYNC_IF_NEEDED);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void newSearch() {
        getActivity().onBackPressed();
    }

    @Override
    public void onItemClick(int position, EmploymentItem item)
    {
        // Items without a link are ignored; the rest open their link through redirectDataModel.
        if(item != null && StringUtils.hasLength(item.getLink()))
            redirectDataModel(new Network(item.getTitle(), item.getLink(), false));
    }
}
