/*
 * Plugs the app-switch module into the shared module framework. It reports its module type and
 * builds the list fragment in the mode read from the source. It also supplies the module's
 * JavaScript bridge for web views and opens the loading fragment when an App item is started. On
 * app creation it registers a process-wide observer that runs each time the app goes to the
 * background. When the app config enables dynamic icons, that observer reapplies the launcher icon
 * for the current config id.
 */
package fr.zenberel.modules.appswitch;

import android.app.Application;
import android.content.Context;
import android.webkit.WebView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import fr.zenberel.modules.appswitch.core.AppSwitchManager;
import fr.zenberel.modules.appswitch.core.model.Mode;
import fr.zenberel.modules.appswitch.ui.AppSwitchFragment_;
import fr.zenberel.modules.appswitch.ui.AppSwitchLoadingFragment_;
import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.BaseJavascriptInterface;
import fr.zenberel.modules.common.BaseModuleFactory;
import fr.zenberel.modules.common.config.AppConfig;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.config.Source;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.model.item.App;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.common.modules.ModuleType;

import org.androidannotations.api.builder.FragmentBuilder;

public class ModuleAppSwitchFactory extends BaseModuleFactory {

	@Override
	public ModuleType getType() {
		return ModuleType.APP_SWITCH;
	}

	@Override
	public FragmentBuilder<?, ? extends AbstractModuleFragment> buildFragmentBuilder(Context context, Source source) {
		// CITY is the fallback: Mode.valueOf throws on a null or unknown name, the exception is
		// swallowed and the default stays.
		Mode mode = Mode.CITY;
		try {
			mode = Mode.valueOf(source.getString("mode"));
		} catch (Exception e) {
			// Do nothing
		}

		return AppSwitchFragment_.builder()
						.mode(mode);
	}

	@Override
	public BaseJavascriptInterface getJavascriptInterface(WebView webView) {
		return new AppSwitchJavascriptInterface(webView, getType());
	}
 
	@Override
	public Object startModule(Context context, BaseItem item, Action action) {
		// Only App items start the loading fragment with that app; any other item gives null.
		if (item instanceof App) {
			return AppSwitchLoadingFragment_.builder().app((App) item);
		}
		return null;
	}

	@Override
	public void onAppCreate(Application application) {
		super.onAppCreate(application);
		// Registered on ProcessLifecycleOwner, so ON_STOP fires when the whole app leaves the
		// foreground, not when a single activity stops.
		final LifecycleObserver observer = new LifecycleObserver() {
			@OnLifecycleEvent(Lifecycle.Event.ON_STOP)
			public void onEnterBackground() {
				AppConfig appConfig = Config.getInstance().getAppConfig();
				// A null app config or a disabled dynamic icon leaves the launcher components
				// unchanged.
				if (appConfig != null && appConfig.isDynamicIcon()) {
					AppSwitchManager.setAppLauncherIcon(application, Config.getInstance().getId());
				}
			}
		};
		ProcessLifecycleOwner.get().getLifecycle().addObserver(observer);
	}
}
