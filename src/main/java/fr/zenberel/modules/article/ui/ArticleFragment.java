/*
 * Shows one article in detail, either fetching it or using an article that is already complete.
 * afterViews builds the UI state delegate, wires the retry and picker buttons, and starts load
 * when an article or an import id was supplied. load fetches by import id first, otherwise by the
 * article's id, and both paths end in onDataLoaded or onDataError. An article with a link is shown
 * by embedding a PDF fragment created by class name. Any other article fills the header, dynamic
 * data and block delegates, and adds a prestations header when a grid block is visible. The
 * options menu offers sharing of the name and the plain-text description.
 */
package fr.zenberel.modules.article.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import fr.zenberel.modules.article.R;
import fr.zenberel.modules.article.core.ArticleManager;
import fr.zenberel.modules.article.ui.blocks.AssociatedDataDelegate;
import fr.zenberel.modules.article.ui.blocks.DescriptionDelegate;
import fr.zenberel.modules.article.ui.blocks.GridBlockDelegate;
import fr.zenberel.modules.article.ui.blocks.HeaderDelegate;
import fr.zenberel.modules.article.ui.blocks.InformationDelegate;
import fr.zenberel.modules.article.ui.blocks.PaymentMethods;
import fr.zenberel.modules.article.ui.blocks.PrestationAccessibility;
import fr.zenberel.modules.article.ui.blocks.PrestationActivity;
import fr.zenberel.modules.article.ui.blocks.PrestationAmenities;
import fr.zenberel.modules.article.ui.blocks.PrestationCommodities;
import fr.zenberel.modules.article.ui.blocks.PrestationServices;
import fr.zenberel.modules.article.ui.blocks.PriceDelegate;
import fr.zenberel.modules.article.ui.blocks.ScheduleDelegate;
import fr.zenberel.modules.article.ui.blocks.SlidingDelegate;
import fr.zenberel.modules.article.ui.blocks.VideoDelegate;
import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.config.ClientConfig;
import fr.zenberel.modules.common.model.item.Article;
import fr.zenberel.modules.common.ui.DynamicDataDelegate;
import fr.zenberel.modules.common.ui.UIStateDelegate;
import fr.zenberel.modules.common.utils.ShareUtils;
import fr.zenberel.modules.common.utils.StringUtils;

import org.joda.time.DateTime;

public class ArticleFragment extends AbstractModuleFragment {
	/**
	 * The article to display
	 */
	protected Article article;
	/**
	 * The import id to get the article if the article is not
	 * filled
	 */
	protected String importId;
	/**
	 * Indicate if picker integration is enabled.
	 * A new button is added triggering a setResult activity
	 */
	protected boolean picker;
	/**
	 * Manager to query article content
	 */
	private ArticleManager articleManager = new ArticleManager();
	/**
	 * Delegate to control UI states
	 */
	private UIStateDelegate stateDelegate;
	/**
	 * Only stored here. The setter and getter at the end of the class expose it to code that holds
	 * this fragment.
	 */
	private String slidingSelectName;

	@SuppressWarnings("unused")
	void afterViews() {
		View root = getView();
		if (root == null) return;

		stateDelegate = new UIStateDelegate(
				root.findViewById(R.id.loading),
				root.findViewById(R.id.content),
				root.findViewById(R.id.empty),
				root.findViewById(R.id.error),
				root.findViewById(R.id.container));

		View retry = root.findViewById(R.id.retry_button);
		if(retry != null)
		{
			// Retry runs the whole load again, including the check for a complete article.
			retry.setOnClickListener(view -> load());
		}

		// Set the picker trigger button on click
		View selectButton = root.findViewById(R.id.add_to_dashboard);
		// In picker mode the button ends the host activity with result code 1. Otherwise the
		// button is hidden.
		if (picker) {
			selectButton.setOnClickListener(v -> {
				FragmentActivity activity = getActivity();
				if (activity != null) {
					activity.setResult(1);
					activity.finish();
				}
			});
		} else {
			selectButton.setVisibility(View.GONE);
		}

		// Loads when an article or an import id was supplied.
		if (article != null || StringUtils.hasLength(importId)) load();
	}

	private void load() {
		// A complete article skips the network and goes straight to rendering.
		if (article != null && article.isComplete()) {
			onDataLoaded(article);
		} else {
			// Set state in loading progress
			stateDelegate.setState(UIStateDelegate.UIState.LOADING);
			// A non-empty importId takes precedence over the article's id. Since afterViews calls
			// load only when an article or an importId exists, reaching the else branch from there
			// means the article is non-null.
			if (StringUtils.hasLength(importId)) {
				//Get article by importId if there is one
				articleManager.retrieveArticleByImportId(new ApiCache.Callback<Article>() {
					@Override
					public void onDataRetrieved(Article data, DateTime expirationDate, boolean wasInCache, Exception e) {
						// The expiration date, the cache flag and the extra exception are ignored,
						// so cached and fresh data render the same way.
						onDataLoaded(data);
					}

					@Override
					public void onDataNotRetrieved(Exception exception) {
						onDataError(exception);
					}
				}, importId);
			} else {
				//default case retrieving by Id
				articleManager.retrieveArticle(new ApiCache.Callback<Article>() {
					@Override
					public void onDataRetrieved(Article data, DateTime expirationDate, boolean wasInCache, Exception e) {
						onDataLoaded(data);
					}

					@Override
					public void onDataNotRetrieved(Exception exception) {
						onDataError(exception);
					}
				}, article.getId());
			}
		}
	}

	protected void onDataLoaded(Article article) {
		// Drops results that arrive after the activity has finished, because the views they would
		// fill are gone.
		if (isActivityFinished()) return;
		FragmentActivity activity = getActivity();
		if (activity != null) {
			if (article != null) {
				// The loaded article replaces the stored one, so the share menu and later calls to
				// load use the full data.
				this.article = article;

				// Set the top bar title
				if (overrideTitle == null) topBarConfig.setTitle(this.article.getName());
				requestNavigationBarsUpdate();

				// Check if there is a link and if yes, then display PDF View
				if (StringUtils.hasLength(this.article.getLink())) {
					Bundle bundle = new Bundle();
					bundle.putString("id", String.valueOf(this.article.getId()));
					bundle.putString("name", this.article.getName());
					AbstractModuleFragment fragment =
							AbstractModuleFragment.buildInstanceOfClass("fr.zenberel.components.pdf.PDFFragment_", bundle);
					// If no fragment can be built from the class name, nothing is embedded and the
					// state is not changed here.
					if (fragment != null) {
						stateDelegate.setState(UIStateDelegate.UIState.PERMISSIONS);
						try {
							getChildFragmentManager().beginTransaction()
									.add(R.id.container, fragment).commit();
						} catch (Exception e) {
							// Commit failures are ignored
						}
					}
				} else {
					View root = getView();
					// Returning here skips setting the DATA state and the navigation-bar update at
					// the end of the method.
					if (root == null) return;

					// Setup header section enabling the add to dashboard trigger
					HeaderDelegate headerDelegate = new HeaderDelegate();
					// The header is given addToDashboardInterface so that it can offer the
					// add-to-dashboard action.
					headerDelegate.init(this, (ViewGroup) root, this.article, addToDashboardInterface);

					// Insert dynamic data
					ViewGroup dynamicDataContainer = root.findViewById(R.id.dynamicDataContainer);
					DynamicDataDelegate.populate(this.article, dynamicDataContainer);

					// Information blocks
					new InformationDelegate(this.article, root.findViewById(R.id.block_contact_info)).init(activity);
					new DescriptionDelegate(this.article, root.findViewById(R.id.block_description), this).init(activity);
					new SlidingDelegate(this.article, root.findViewById(R.id.block_sliding), this).init(activity);
					if (this.article != null) {
						new VideoDelegate(this.article, root.findViewById(R.id.block_videos)).init(activity);
						new ScheduleDelegate(this.article, root.findViewById(R.id.block_schedule)).init(activity);
						new PriceDelegate(this.article, root.findViewById(R.id.block_prices)).init(activity);
						GridBlockDelegate paymentMethodsDelegate = new GridBlockDelegate(
								this.article, this.article.getPayments(),
								PaymentMethods.values(), R.string.article_section_paiement_way,
								root.findViewById(R.id.block_payment_methods), false);
						GridBlockDelegate prestationAmenitiesDelegate = new GridBlockDelegate(
								this.article, this.article.getEquipments(),
								PrestationAmenities.values(), R.string.article_section_equipment,
								root.findViewById(R.id.block_amenities), true);
						GridBlockDelegate prestationServicesDelegate = new GridBlockDelegate(
								this.article, this.article.getServices(),
								PrestationServices.values(), R.string.article_section_services,
								root.findViewById(R.id.block_services), true);
						GridBlockDelegate prestationCommoditiesDelegate = new GridBlockDelegate(
								this.article, this.article.getCommodities(),
								PrestationCommodities.values(), R.string.article_section_commodities,
								root.findViewById(R.id.block_commodities), true);
						GridBlockDelegate prestationAccessibilityDelegate = new GridBlockDelegate(
								this.article, this.article.getAccessibilities(),
								PrestationAccessibility.values(), R.string.article_section_accessibility,
								root.findViewById(R.id.block_accessibility), true);
						GridBlockDelegate prestationActivityDelegate = new GridBlockDelegate(
								this.article, this.article.getActivities(),
								PrestationActivity.values(), R.string.article_section_activities,
								root.findViewById(R.id.block_activity), true);
						AssociatedDataDelegate articleAssociatedArticlesDelegate = new AssociatedDataDelegate(
								this.article, root.findViewById(R.id.block_associatedArticles), this);
						// Every grid and associated-data block is initialised before the
						// visibility check below, which reads isVisible on each grid delegate.
						paymentMethodsDelegate.init(activity);
						prestationAmenitiesDelegate.init(activity);
						prestationServicesDelegate.init(activity);
						prestationCommoditiesDelegate.init(activity);
						prestationAccessibilityDelegate.init(activity);
						articleAssociatedArticlesDelegate.init(activity);
						prestationActivityDelegate.init(activity);
						// If there is prestation bloc displayed, add a prestations header
						ViewStub prestationHeaderStub = root.findViewById(R.id.services_header);
						if ((paymentMethodsDelegate.isVisible() || prestationAmenitiesDelegate.isVisible()
								|| prestationServicesDelegate.isVisible()
								|| prestationCommoditiesDelegate.isVisible()
								|| prestationAccessibilityDelegate.isVisible()
								|| prestationActivityDelegate.isVisible()) && prestationHeaderStub != null) {
							View header = prestationHeaderStub.inflate();
							((TextView) header.findViewById(R.id.header)).setText(R.string.article_section_prestations);
						}
					}
					// Set the state to data
					stateDelegate.setState(UIStateDelegate.UIState.DATA);
				}
			} else {
				// Set the state to error
				stateDelegate.error();
			}

			// Runs on both the success and the error path, so the navigation bars reflect the
			// final state.
			requestNavigationBarsUpdate();
		}
	}

	/**
	 * Passes the exception from either fetch path to the state delegate, which shows the error
	 * state used by the retry button.
	 */
	protected void onDataError(Exception exception) {
		stateDelegate.error(exception);
	}

	// Add functions to manage options menu
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Share menu only for articles without link, outside kiosk mode
		if (article != null && !StringUtils.hasLength(article.getLink()) && !ClientConfig.getInstance().kiosk) {
			inflater.inflate(R.menu.lp_common_share, menu);
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	// Action to share the content of the detail
	// The content to share is formated with the title
	// and the description
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menuShare) {
			// The defaults are empty strings, so sharing an article with no name or description
			// still passes non-null values.
			String subject = "";
			String text = "";
			if (article != null) {
				if (StringUtils.hasLength(article.getName())) subject = article.getName();
				if (StringUtils.hasLength(article.getDescription())) text = article.getDescription();
			}

			// An HTML description is reduced to plain text. For example, markup such as
			// "<p>Hi</p>" is shared as "Hi".
			if (StringUtils.isHtml(text)) {
				// Convert the HTML description to plain text
				text = StringUtils.fromHtml(text).toString();
			}

			// Use share utils to share with the sharing dialog box
			ShareUtils.shareUrlOrText(getContext(), subject, text);
			// Returning true marks the share item as handled, so the superclass never sees it.
			return true;
		}
		return super.onOptionsItemSelected(item);
	}


	/**
	 * Stores the name without refreshing any view.
	 */
	public void setSlidingSelectName(String slidingSelectName)
	{
		this.slidingSelectName = slidingSelectName;
	}

	public String getSlidingSelectName()
	{
		return slidingSelectName;
	}
}
