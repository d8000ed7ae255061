/*
 * Hosts the app shell: a content container holding a home fragment, an optional sliding drawer,
 * top and bottom bars, and a flash notification banner. Setup runs in afterViews once the views
 * are bound. If the global config is not initialized, the activity hands over to the splash screen
 * instead. Navigation arrives through startModule, openFragment and removeFragment, and each of
 * these ends in requestNavigationUpdate, which makes the bars, drawer and banner follow the
 * fragment in the container. An incoming BaseItem extra is resolved off the UI thread by
 * managePushData and shown by redirectDataModel on the UI thread, while onResume decides from
 * three flags whether to show an in-app ad.
 */
package fr.zenberel.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.MapsInitializer;

import fr.zenberel.app.ad.AdManager;
import fr.zenberel.modules.appswitch.AppSwitchInterface;
import fr.zenberel.modules.common.AbstractActivity;
import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.ModuleFragmentListener;
import fr.zenberel.modules.common.SettingsManager;
import fr.zenberel.modules.common.SourceUpdateEvent;
import fr.zenberel.modules.common.analytics.AnalyticsHelper;
import fr.zenberel.modules.common.config.ClientConfig;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.config.MenuDisplayType;
import fr.zenberel.modules.common.config.Source;
import fr.zenberel.modules.common.model.item.App;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.common.model.item.PushNotification;
import fr.zenberel.modules.common.modules.ModuleType;
import fr.zenberel.modules.common.navigation.NavigationListener;
import fr.zenberel.modules.common.navigation.bottombar.BottomBarDelegate;
import fr.zenberel.modules.common.navigation.topbar.TopBarDelegate;
import fr.zenberel.modules.common.utils.DialogUtils;
import fr.zenberel.modules.common.utils.Logger;
import fr.zenberel.modules.login.ui.LoginFragment;
import fr.zenberel.modules.menu.ui.SlidingMenuFragment;
import fr.zenberel.modules.menu.ui.SlidingMenuFragment_;
import fr.zenberel.modules.newsletter.NewsLetterUtil;
import fr.zenberel.modules.notifications.core.NotificationManager;
import fr.zenberel.modules.notifications.core.model.NotificationMessage;
import fr.zenberel.modules.notifications.ui.fragment.NotificationHomeFragment_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@EActivity(R.layout.lp_app_main)
public class MainActivity extends AbstractActivity implements NavigationListener, AppSwitchInterface {

	/**
	 * Tag given to the home fragment when it is added to the container; getHomeFragment finds it
	 * again by this tag.
	 */
	private static final String START_MODULE = "START_MODULE";
	/**
	 * Request code checked in onActivityResult; a result with this code marks the activity as
	 * coming back from an ad.
	 */
	private static final int AD_CODE = 543;

	@Bean
	SettingsManager settingsManager;
	@Bean
	NotificationManager notificationManager;
	@Bean
	AdManager adManager;

	private TopBarDelegate topBarDelegate;
	private BottomBarDelegate bottomBarDelegate;

	@ViewById
	DrawerLayout drawerLayout;
	/**
	 * Looked up by id in afterViews rather than injected; requestNavigationUpdate toggles it, so
	 * it must be set before the first navigation update.
	 */
	View flashNotification;

	/**
	 * Read once by managePushData during the first afterViews pass; the extra is then removed from
	 * the intent.
	 */
	@Extra
	BaseItem baseItem;
	/**
	 * True until the first onResume, so the very first resume never shows an ad.
	 */
	private boolean isFirstLaunch = true;
	/**
	 * Set by an AD_CODE result and kept through the next onResume. An ad is therefore skipped both
	 * on the resume that returns from the ad and on the resume after it, and the flag is cleared
	 * only on that second resume.
	 */
	private boolean isBackFromAd = false;
	/**
	 * Marks that an ad was opened or returned from since the last onResume; onResume reads it to
	 * decide whether isBackFromAd survives, then resets it.
	 */
	private boolean adDisplayed = false;

	/**
	 * Stays null unless initFragments selects the slide-left menu, so every drawer method checks
	 * it for null first.
	 */
	SlidingMenuFragment slidingMenuFragment;

	@AfterViews
	protected void afterViews() {

		// Without initialized config nothing below can build the UI, so the splash screen is
		// started with the same baseItem and this instance finishes.
		if (!Config.getInstance().isInitialized()) {
			SplashscreenActivity_.intent(MainActivity.this).flags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION).baseItem(baseItem).start();
			this.finish();
		}
		else {
			// afterViews runs on every setContentView call, and this null check limits delegate
			// creation, fragment setup and push handling to the first pass.
			if (topBarDelegate == null) {
				topBarDelegate = new TopBarDelegate(this);
				bottomBarDelegate = new BottomBarDelegate(this);
				flashNotification = findViewById(R.id.flash_notification);
				
				// Removes the extra so it is consumed only once; the field still holds the value
				// for the managePushData call below.
				this.getIntent().removeExtra(MainActivity_.BASE_ITEM_EXTRA);
	
				initFragments();
				new NewsletterManager().init();
				// Returns at once; the work runs on a background thread through the subclass.
				managePushData(baseItem);
			}
		}
	}

	private void displayAdIfAvailable() {
		if (adManager.canDisplayInAppAd()) {
			// Setting this before opening the ad lets the onResume that follows keep isBackFromAd
			// unchanged instead of clearing it.
			adDisplayed = true;
			openFragment(AdFragment_.builder().build());
			adManager.onAdDisplayed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Any Throwable from map initialization is swallowed, and the activity continues
			// without it.
			MapsInitializer.initialize(this);
		} catch (Throwable e) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Example: first resume gives no ad. A later plain resume may show one. After an AD_CODE
		// result, no ad is shown on that resume or on the next one.
		if (!isFirstLaunch && !isBackFromAd) {
			displayAdIfAvailable();
		}
		isFirstLaunch = false;
		if ( !adDisplayed ) {
			isBackFromAd = false;
		}
		adDisplayed =false;

		// When the inherited clearFragmentStack flag is set, all back stack entries are popped
		// once and the flag is cleared. An IllegalStateException thrown here is ignored.
		if ( clearFragmentStack ) {
			clearFragmentStack = false;
			try {
				removeFragment(getSupportFragmentManager().getBackStackEntryCount());
			} catch ( IllegalStateException e ) {
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the analytics service when this activity is destroyed.
		AnalyticsHelper.getInstance().stopService();
	}

	/*
	 * Lorsqu'on clique sur le bouton back
	 * Si le menu latéral est ouvert, on le ferme
	 * Si le fragment courant gère lui-même le retour, on s'arrête là
	 * S'il n'y a plus de fragment dans la pile, on demande confirmation avant de quitter (sauf en mode kiosque)
	 * Sinon on revient au fragment précédent
	 */
	@Override
	public void onBackPressed() {
		if (slidingMenuFragment != null && slidingMenuFragment.isDrawerOpen()) {
			slidingMenuFragment.close();
		} else {
			Fragment fragment = getCurrentModuleFragment();
			// A module fragment that returns true from its own onBackPressed has consumed the
			// event, and nothing else happens.
			if (fragment != null && fragment instanceof AbstractModuleFragment
					&& ((AbstractModuleFragment) fragment).onBackPressed()) {
			} else {
				if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
					if (ClientConfig.getInstance().kiosk) {
						super.onBackPressed();
					} else {
						// confirmation
						DialogUtils.confirmDialog(this, R.string.lp_app_closing,
								R.string.lp_app_closing_confirmation,
								(dialog, id) -> MainActivity.this.finish()).show();
					}
				} else {
					// Exceptions thrown while popping the stack or updating navigation are
					// ignored.
					try {
						super.onBackPressed();
						// Nécessaire pour que les barres d'actions soient mises à jour
						requestNavigationUpdate();
					}
					catch (Exception e){
					}
				}
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {

		// While a drawer exists and is closed, returns true without calling super; the parent's
		// options menu is built only while the drawer is open or when there is no drawer.
		if (slidingMenuFragment != null) {
			if (!slidingMenuFragment.isDrawerOpen()) {
				return true;
			}
		}

		return super.onCreateOptionsMenu(menu);
	}

	protected Fragment getCurrentModuleFragment() {
		return getSupportFragmentManager().findFragmentById(R.id.container);
	}

	protected HomeFragment getHomeFragment() {
		// Returns null when no fragment carries the START_MODULE tag, for example before
		// initFragments has committed.
		return (HomeFragment) getSupportFragmentManager().findFragmentByTag(START_MODULE);
	}

	private void openNavigationMenu() {
		if (slidingMenuFragment != null) {
			slidingMenuFragment.openDrawer();
		}
	}

	public void closeNavigationMenu() {
		if (slidingMenuFragment != null && slidingMenuFragment.isDrawerOpen()) {
			slidingMenuFragment.close();
		}
	}

	/**
	 * Closes an open drawer before locking it; requestNavigationUpdate calls this for every screen
	 * that is not the home startup module.
	 */
	public void disableNavigationMenu() {
		if (slidingMenuFragment != null) {
			if (slidingMenuFragment.isDrawerOpen()) {
				slidingMenuFragment.close();
			}
			slidingMenuFragment.disableDrawer();
		}
	}

	public void enableNavigationMenu() {
		if (slidingMenuFragment != null) {
			slidingMenuFragment.enableDrawer();
		}
	}

	/**
	 * Runs on a background thread and resolves the item to show. A null item does nothing. A
	 * missing name is set to the app name. An App whose id equals the current config id is
	 * replaced by its start item, and a null start item ends the work. A PushNotification is
	 * replaced by its stored message data when present, and the message is marked read in either
	 * case. Example: an App with the current id and start item X shows X's UI.
	 */
	@Background
	void managePushData(BaseItem pushDataModel) {
		if (pushDataModel == null) {
			return;
		}

		// The loading state is turned off on both exit paths after this point.
		setLoadingState(true);

		if (pushDataModel.getName() == null) {
			pushDataModel.setName(Config.getInstance().getAppName());
		}

		// If the Notification redirect to the start item, call the DataModelUi of the start item
		// Else starts the notificationId DataModel
		if (pushDataModel instanceof App) {
			if (((App) pushDataModel).getId() == Config.getInstance().getId()) {
				pushDataModel = ((App) pushDataModel).getStartItem();
				if (pushDataModel == null) {
					setLoadingState(false);
					return;
				}
			}
		}

		if (pushDataModel instanceof PushNotification) {
			final long messageId = pushDataModel.getId();
			NotificationMessage message = notificationManager.retrieveMessage(messageId);
			if (message != null && message.getData() != null) {
				pushDataModel = message.getData();
			}
			notificationManager.markAsRead(messageId);
		}

		redirectDataModel(pushDataModel);
		setLoadingState(false);
	}

	@UiThread
	protected void redirectDataModel(BaseItem dataModel) {
		if (dataModel != null) {
			// Asks Config for the UI matching the data model and shows it through this activity as
			// the fragment listener.
			Config.showUi((ModuleFragmentListener) this, Config.getInstance().getDataModelUi(this, dataModel, null));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is forwarded to the fragment in the container before the ad request code is
		// checked.
		final Fragment currentFrag = getCurrentModuleFragment();
		if (currentFrag != null) {
			currentFrag.onActivityResult(requestCode, resultCode, data);
		}
		if ( requestCode == AD_CODE ) {
			isBackFromAd = true;
			adDisplayed = true;
		}
	}

	// ==========================================================================
	// Initialisations
	// ==========================================================================

	@UiThread
	protected void onRemoteDataComplete() {
		endRefreshConfigData();
	}

	/**
	 * Does nothing once the activity is finishing. Otherwise it unlocks the drawer layout, except
	 * in kiosk mode, and rebuilds the fragments.
	 */
	private void endRefreshConfigData() {
		if (isFinishing()) {
			return;
		}

		if (drawerLayout != null && !ClientConfig.getInstance().kiosk)
			drawerLayout.setEnabled(true);

		initFragments();
	}

	/**
	 * A drawer is created only when the menu type is SLIDE_LEFT, kiosk mode is off and the top bar
	 * contains MENU; otherwise the drawer is locked closed. The home fragment and the banner
	 * fragment are added only when no home fragment exists yet, so a second call after a config
	 * refresh does not duplicate them. Any Throwable from a commit is ignored.
	 */
	private void initFragments() {
		if (Config.getInstance().getMenuDisplayType() == MenuDisplayType.SLIDE_LEFT && !ClientConfig.getInstance().kiosk && Config.getInstance().getTopBar().contains(ModuleType.MENU)) {
			slidingMenuFragment = SlidingMenuFragment_.builder().build();
			// The drawer gets its container and layout before its transaction is committed.
			slidingMenuFragment.setup(findViewById(R.id.nav_drawer_container), drawerLayout);
			try {
				getSupportFragmentManager().beginTransaction().replace(R.id.nav_drawer_container, slidingMenuFragment).commit();
			} catch (Throwable t) {
			}
		}
		else {
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}
		if (getHomeFragment() == null) {
			HomeFragment fragment = HomeFragment_.builder().build();
			FragmentTransaction tx = getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, START_MODULE);
			// The push flash banner sits above the home screen, shown and hidden with it.
			tx.replace(R.id.flash_notification, NotificationHomeFragment_.builder().build());

			try {
				tx.commit();
			} catch (Throwable t) {
			}
		}
	}

	// ==========================================================================
	// Implementations Activity Listener
	// ==========================================================================

	@Override
	public void onAppSwitch(final App app) {
		// Restarts this activity in a fresh task, clearing the current one, with the new app's
		// start item as baseItem, and uses no transition animation.
		MainActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
				.baseItem(app.getStartItem()).start();
		overridePendingTransition(0, 0);
	}

	@Override
	public void startModule(final Source newSource, final boolean removeAllViews) {
		// A null source is ignored.
		if (newSource != null) {

			Logger.info("Start Module " + newSource.getFactory().getType());

			// -1 identifies the sliding menu entry: toggle the drawer
			if (newSource.getId() == -1L) {
				if (slidingMenuFragment != null) {
					if (slidingMenuFragment.isDrawerOpen()) {
						closeNavigationMenu();
					} else {
						openNavigationMenu();
					}
					return;
				}
			}

			// A source shown in the bottom bar pops the whole back stack and switches the home
			// fragment to that module instead of starting a new screen.
			if (bottomBarDelegate.contains(newSource.getId())) {
				removeFragment(getSupportFragmentManager().getBackStackEntryCount());
				final HomeFragment homeFragment = getHomeFragment();
				if (homeFragment != null) {
					homeFragment.showModule(newSource.getId());
				}
			}
			else {
				if (removeAllViews) {
					removeFragment(getSupportFragmentManager().getBackStackEntryCount());
				}
				// Other sources are started by their own factory; removeAllViews first clears the
				// back stack.
				newSource.getFactory().startModule(newSource, this);
			}

			// Reached on both branches, so choosing any module closes an open drawer.
			closeNavigationMenu();
		}
	}

	@Override
	public void requestNavigationUpdate() {
		// Posted to the UI thread so that callers on any thread can ask for an update. A fragment
		// that is not a module fragment leaves the bars unchanged.
		runOnUiThread(() -> {
			final Fragment currentFragment = getCurrentModuleFragment();
			if (currentFragment instanceof AbstractModuleFragment) {
				topBarDelegate.update((AbstractModuleFragment) currentFragment);
				// A login screen reports the source it will launch, so the bottom bar highlights
				// the destination rather than the login screen.
				if ( currentFragment instanceof LoginFragment ) {
					bottomBarDelegate.update(((LoginFragment)currentFragment).getSourceIdToLaunch());
				}
				else {
					bottomBarDelegate.update(((AbstractModuleFragment) currentFragment).getSourceId());
				}
				// If current fragment is an HomeFragment, we should enable the sliding menu and show the flash notification, else we don't want the menu and the flash notification
				if (currentFragment instanceof HomeFragment && ((HomeFragment) currentFragment).isStartupModuleDisplayed()) {
					flashNotification.setVisibility(View.VISIBLE);
					enableNavigationMenu();
				} else {
					flashNotification.setVisibility(View.GONE);
					disableNavigationMenu();
				}
			}

		});
	}

	@Override
	public void openFragment(AbstractModuleFragment fragment) {
		super.openFragment(fragment);
		// Runs after the parent has opened the fragment, so the bars reflect the new screen.
		requestNavigationUpdate();
	}

	@Override
	public void removeFragment(int back) {
		// Declared outside the try so the count of pops already issued survives an exception.
		int removeCount = 0;
		try {
			FragmentManager fragmentManager = getSupportFragmentManager();
			for (removeCount = 0; removeCount < back; removeCount++) {
				if (fragmentManager.getBackStackEntryCount() > 0) {
					fragmentManager.popBackStack();
				} else {
					break;
				}
			}
		} catch (Throwable e) {
			Logger.error("Fail to remove fragment: ", e);
		}

		// Fewer pops than requested means the stack reported empty or popping threw; in that case
		// the home fragment falls back to its startup module if it shows something else.
		if (removeCount < back) {
			HomeFragment homeFragment = getHomeFragment();
			if (homeFragment != null && !homeFragment.isStartupModuleDisplayed()) {
				homeFragment.showStartupModule();
			}
		}

		// Requesting update to make sure we have removed fragment is not kept on stack
		requestNavigationUpdate();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registration is tied to onStart and onStop, so onEvent receives updates only while the
		// activity is started.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onAppSwitchFailed() {
	}

	/**
	 * ==========================================================================
	 * Manage the Newsletter registering
	 * ==========================================================================
	 */
	private class NewsletterManager {

		/**
		 * The popup appears only when the newsletter module is available, the app has been
		 * launched more than once, the user has not opted out and the user has not registered yet.
		 */
		void init() {
			if (Config.getInstance().isModuleAvailable(ModuleType.NEWSLETTER)
					&& ((LmpApplication) getApplication()).getLaunchCount() > 1) {
				if (NewsLetterUtil.stillWantsToSeePopup(MainActivity.this)
						&& !NewsLetterUtil.hasRegisteredToNewsletter(MainActivity.this)) {
					displayRegisterToNewsletterPopup();
				}
			}
		}

		private void displayRegisterToNewsletterPopup() {
			// Yes opens the newsletter. No stops the popup for good. Later does nothing, so the
			// question is asked again on a later launch.
			new AlertDialog.Builder(MainActivity.this).setTitle(R.string.lp_newsletter_popup_title).setMessage(
					getString(R.string.lp_newsletter_question, getString(R.string.app_name)))
					.setPositiveButton(android.R.string.yes, (dialog, whichButton) -> {
						showNewsletter();
					}).setNeutralButton(android.R.string.no, (dialog, whichButton) -> {
				NewsLetterUtil.userDontWantToSeePopupAnymore(MainActivity.this);
			}).setNegativeButton(R.string.lp_newsletter_popup_answer_later, (dialog, whichButton) -> {
			}).create().show();
		}

		private void showNewsletter() {
			// The first configured newsletter source is started with the back stack cleared;
			// nothing happens if there is none.
			Source newsletterSource = Config.getInstance().getFirstSourceForKey(ModuleType.NEWSLETTER);
			if (newsletterSource != null) {
				startModule(newsletterSource, true);
			}
		}
	}

	@Subscribe
	@UiThread
	public void onEvent(SourceUpdateEvent event) {
		// Refreshes the bottom bar entry of the updated source; it runs on the UI thread.
		bottomBarDelegate.refresh(event.sourceId);
	}
}
