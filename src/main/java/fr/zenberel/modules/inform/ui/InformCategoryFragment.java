/*
 * Shows one level of the category tree as a grid of tiles. At the root it loads the configuration
 * through InformManager's cache; deeper levels take their children from the category argument.
 * Clicking a tile writes that category into the manager's current sheet, then opens the tile's
 * data model, opens a child grid (skipping levels with a single child), or opens the detail screen
 * for a leaf. The tile on the path to the sheet's current category is highlighted by using depth
 * as an index into that path.
 */
package fr.zenberel.modules.inform.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;
import fr.zenberel.modules.common.tile.TileDecorator;
import fr.zenberel.modules.common.tile.TileUtil;
import fr.zenberel.modules.common.ui.UIStateDelegate;
import fr.zenberel.modules.common.utils.CollectionUtils;
import fr.zenberel.modules.inform.R;
import fr.zenberel.modules.inform.core.InformManager;
import fr.zenberel.modules.inform.core.model.InformCategory;
import fr.zenberel.modules.inform.core.model.InformConfiguration;
import fr.zenberel.modules.inform.core.model.InformSheet;
import fr.zenberel.modules.inform.core.model.Status;
import fr.zenberel.modules.inform.ui.adapter.CategoryTileAdapter;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;

@EFragment(resName = "lp_common_recyclerview")
public class InformCategoryFragment extends AbstractModuleFragment implements ApiCache.Callback<InformConfiguration>, ArrayListRecyclerAdapter.OnClickListener<InformCategory> {

	InformManager manager;

	@ViewById(resName = "loading")
	protected View loading;

	@ViewById(resName = "empty")
	protected TextView empty;

	@ViewById
	protected RecyclerView recyclerView;

	@ViewById(resName = "consult")
	protected TextView consult;

	@ViewById(resName = "error")
	protected TextView error;

	@ViewById(resName = "container")
	protected View container;

	@FragmentArg
	InformConfiguration configuration;

	@FragmentArg
	InformCategory category;

	/**
	 * Index into the path from the root to the sheet's category, starting at 0 for the root grid.
	 * A child grid gets the path length to its parent, so children of a root tile get depth 1.
	 */
	@FragmentArg
	int depth;

	@FragmentArg
	String titleBar;

	/**
	 * Passed to the manager and forwarded to every fragment this one starts.
	 */
	@FragmentArg
	boolean authenticated = false;

	/**
	 * Kept so that a root grid whose views are rebuilt reuses the loaded list instead of fetching
	 * the configuration again.
	 */
	private List<InformCategory> data;
	private TileDecorator itemDecorator;
	private CategoryTileAdapter adapter;
	private UIStateDelegate stateDelegate;
	/**
	 * Path from the root down to the sheet's current category. It is empty when the sheet's
	 * category is not found.
	 */
	private ArrayList<InformCategory> categoryStack;
	private InformSheet sheet;

	@Override
	protected void setupTopBarConfig(Context context) {
		super.setupTopBarConfig(context);
		topBarConfig.setTitle(category != null ? category.getName() : overrideTitle);
	}

	@AfterViews
	protected void afterViews() {
		recyclerView.setHasFixedSize(true);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		manager = new InformManager(getContext());
		manager.setAuthenticated(authenticated);
		// Without a current sheet, a new Draft sheet is created so that selection and clicks
		// always have a sheet to read and write.
		sheet = manager.getCurrentSheet();
		if (sheet == null) {
			sheet = new InformSheet();
			sheet.setStatus(Status.getDraft(getContext()));
		}
		stateDelegate = new UIStateDelegate(getView(), R.id.container);
		consult.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startFragment(InformListFragment_.builder().configuration(configuration).sourceId(sourceId).authenticated(authenticated));
			}
		});
		load();
	}

	private void load() {
		if (category != null) {
			initData(category.getCategories());
		} else {
			// Root level with nothing loaded yet: fetch the configuration, and the result arrives
			// in onDataRetrieved or onDataNotRetrieved.
			if (data == null) {
				manager.setSourceId(sourceId);
				manager.retrieveConfiguration(CacheStrategy.ASYNC_IF_NEEDED, this);
			} else {
				initData(data);
			}
		}
	}

	@Override
	public void onDataRetrieved(InformConfiguration data, DateTime expirationDate, boolean wasInCache, Exception error) {
		// The callback can arrive after the fragment is detached, when there is no activity to
		// update.
		if (getActivity() == null) {
			return;
		}
		stateDelegate.setState(UIStateDelegate.UIState.DATA);
		// The fetched configuration replaces the argument, so later path lookups and the fragments
		// started from here use it.
		this.configuration = data;
		initData(data.getCategories());
	}

	@Override
	public void onDataNotRetrieved(Exception error) {
		stateDelegate.error(error);
	}

	private void initData(List<InformCategory> data) {
		if (configuration != null) {
			consult.setVisibility(configuration.isShowUserIssues() ? View.VISIBLE : View.GONE);
		}
		this.data = data;
		// A null list shows the error state, and an empty list shows the empty state.
		if (data == null) {
			stateDelegate.error();
		} else {
			if (data.size() > 0) {
				List<InformCategory> dataList = TileUtil.reOrderData(data, true,
						TileUtil.getDefaultTileHeight(data),
						TileUtil.getColumnsNumber(getResources()));
				adapter = new CategoryTileAdapter(getContext(),
						TileUtil.convertPadding(getResources(), 6),
						dataList);
				GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), TileUtil.getColumnsNumber(getResources()));
				layoutManager.setSpanSizeLookup(adapter.getSpanSizeLookup());
				recyclerView.setLayoutManager(layoutManager);
				// The previous decorator is removed first, so a reload does not stack tile padding
				// twice.
				recyclerView.removeItemDecoration(itemDecorator);
				itemDecorator = new TileDecorator(TileUtil.convertPadding(getResources(), 6));
				recyclerView.addItemDecoration(itemDecorator);
				adapter.setOnClickListener(this);
				categoryStack = configuration.getCategories(sheet.getCategory());
				// For example, with path [A, B], depth 0 selects A and depth 1 selects B; at depth
				// 2 nothing is selected.
				if (sheet != null && depth < categoryStack.size()) {
					adapter.setSelectedItem(categoryStack.get(depth).getId());
				}
				recyclerView.setAdapter(adapter);
				stateDelegate.setState(UIStateDelegate.UIState.DATA);
			} else {
				stateDelegate.setState(UIStateDelegate.UIState.EMPTY);
			}
		}
	}

	@Override
	public void onItemClick(int position, InformCategory data) {
		// Clicking a tile already on the path keeps the sheet's deeper category instead of
		// overwriting it with the parent.
		if (!categoryStack.contains(data)) {
			sheet.setCategory(data.getId());
			manager.setCurrentSheet(sheet);
		}
		// A data model takes precedence over child categories.
		if (data.getData() != null) {
			redirectDataModel(data.getData());
		} else if (CollectionUtils.hasItems(data.getCategories())) {
			// If the next categories only contains one category then don't display it
			if (data.getCategories().size() == 1) {
				// Recurses with the single child, so chains of one-child levels are skipped; the
				// next grid's depth is the length of the path down to its category, skipped levels
				// included.
				onItemClick(0, data.getCategories().get(0));
			} else {
				startFragment(InformCategoryFragment_.builder()
						.category(data)
						.depth(configuration.getCategories(data.getId()).size())
						.configuration(configuration)
						.sourceId(sourceId)
						.authenticated(authenticated));
			}
		} else {
			// A category with no data and no children is a leaf, so the detail screen opens with
			// it.
			startFragment(InformDetailFragment_.builder()
					.category(data)
					.configuration(configuration)
					.sourceId(sourceId)
					.authenticated(authenticated));
		}
	}

}
