package fr.zenberel.app;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import fr.zenberel.modules.common.AbstractActivity;
import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.config.ConfigLoaderManager;
import fr.zenberel.modules.common.config.Source;
import fr.zenberel.modules.common.deeplink.DeepLinkAnalyser;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.common.modules.ModuleType;
import fr.zenberel.modules.common.modules.moduleLogin.LoginInterface;
import fr.zenberel.modules.common.utils.Logger;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.api.builder.FragmentBuilder;

/**
 * Launch screen: loads the app's config (private copy, bundled asset, then download), shows the
 * login first when the login module asks for it on startup, then opens the main screen with the
 * item to show (a tapped push or a deep link) and finishes. A config that cannot be had shows an
 * error with a retry button.
 */
@EActivity(R.layout.lp_app_splashscreen)
public class SplashscreenActivity extends AbstractActivity implements ConfigLoaderManager.OnConfigurationLoaded {

	/** The main screen, named because its class is built apart from this one */
	static final String MAIN_ACTIVITY = "fr.zenberel.app.MainActivity_";
	/** appswitch: the switcher's own screen, shown before the main one while no app has been chosen */
	static final String APP_SWITCH_ACTIVITY = "fr.zenberel.modules.appswitch.ui.AppSwitchActivity";
	/**
	 * Matched in onActivityResult; any result under this code, whatever its resultCode, runs
	 * onConfigurationReady again.
	 */
	private static final int APP_SWITCH_REQUEST = 1;

	@Extra
	BaseItem baseItem;

	@ViewById
	View splashLoading;
	@ViewById
	View splashError;
	@ViewById
	TextView splashTitle;

	/**
	 * What the main screen receives: the baseItem extra, else the parsed deep link, else null.
	 */
	private BaseItem item;

	@AfterViews
	protected void afterViews() {
		splashTitle.setText(R.string.app_name);
		// Must run before the first getAppId
		ConfigLoaderManager.fixOldIdUsage();
		loadConfig();
	}

	@Click
	void retryButton() {
		loadConfig();
	}

	void loadConfig() {
		splashLoading.setVisibility(View.VISIBLE);
		splashError.setVisibility(View.GONE);
		// The outcome comes back through onConfigurationLoaded or onConfigurationError; the retry
		// button calls this again.
		new ConfigLoaderManager(this).loadLocalOrTryToDownloadConfig(ConfigLoaderManager.getAppId(), this);
	}

	@Override
	public void onConfigurationLoaded(Config config) {
		// Also initialises every module factory for the new config
		Config.setInstance(config);
		// Later getAppId calls return the id of the config just loaded.
		ConfigLoaderManager.setAppId(config.getId());
		onConfigurationReady();
	}

	@Override
	@UiThread
	public void onConfigurationError() {
		splashLoading.setVisibility(View.GONE);
		splashError.setVisibility(View.VISIBLE);
	}

	@UiThread
	void onConfigurationReady() {
		// A result can arrive after the activity began finishing; nothing more is opened then.
		if (isFinishing()) {
			return;
		}
		// Recomputed on each call, because onActivityResult runs this method again.
		item = baseItem;
		Uri data = getIntent().getData();
		if (item == null && data != null) {
			try {
				item = DeepLinkAnalyser.analyse(data);
			} catch (Exception e) {
				Logger.warn("Can't read deep link " + data, e);
			}
		}

		// The app switcher first when its source is set to show on startup and no app has been chosen yet
		Source appSwitchSource = Config.getInstance().getFirstSourceForKey(ModuleType.APP_SWITCH);
		// A source without launchOnStartup does not open the switcher.
		if (appSwitchSource != null && appSwitchSource.getBoolean("launchOnStartup", false)
				&& ConfigLoaderManager.getFavoriteAppIds().isEmpty()) {
			startActivityForResult(new Intent().setClassName(this, APP_SWITCH_ACTIVITY).putExtra("sourceIdArg", appSwitchSource.getId()), APP_SWITCH_REQUEST);
			return;
		}

		// Login first when the login module is set to show on startup and the user is not connected
		Source loginSource = Config.getInstance().getFirstSourceWithInterface(LoginInterface.class);
		if (loginSource != null && loginSource.getBoolean("launchOnStartup", false)) {
			LoginInterface login = (LoginInterface) loginSource.getFactory();
			if (!login.isConnected()) {
				FragmentBuilder<?, ? extends AbstractModuleFragment> builder = login.getLoginFragment(this, loginSource, 0L, false);
				// With no login screen to show, the flow falls through to the main screen.
				if (builder != null) {
					splashLoading.setVisibility(View.GONE);
					// The login screen leaves through removeFragment (login done or passed)
					openFragment(builder.arg("isInSplashScreen", true).build());
					return;
				}
			}
		}
		openMainScreen();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The switcher closes once an app is chosen (and loaded as the current config)
		if (requestCode == APP_SWITCH_REQUEST) {
			onConfigurationReady();
		}
	}

	@Override
	public void removeFragment(int back) {
		openMainScreen();
	}

	@Override
	public void onBackPressed() {
		// The shown fragment, such as the login screen, may consume back first; otherwise the
		// activity closes.
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
		if (fragment instanceof AbstractModuleFragment && ((AbstractModuleFragment) fragment).onBackPressed()) {
			return;
		}
		super.onBackPressed();
	}

	private void openMainScreen() {
		// finish keeps back from returning to the splash; item may be null.
		startActivity(new Intent().setClassName(this, MAIN_ACTIVITY).putExtra(SplashscreenActivity_.BASE_ITEM_EXTRA, item));
		finish();
	}
}
