/*
 * Hosts the app-switch screen as a full activity. Once its views exist, it asks the configured
 * source's factory for a fragment builder, passes the source theme and places the fragment in the
 * container. It then colors the status bar with the theme's primary color. A successful switch
 * finishes the activity, and back navigation is blocked until at least one favorite app exists.
 */
package fr.zenberel.modules.appswitch.ui;

import android.content.res.TypedArray;
import android.graphics.Color;

import fr.zenberel.modules.appswitch.AppSwitchInterface;
import fr.zenberel.modules.appswitch.R;
import fr.zenberel.modules.common.AbstractActivity;
import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.config.ConfigLoaderManager;
import fr.zenberel.modules.common.config.Source;
import fr.zenberel.modules.common.model.item.App;
import fr.zenberel.modules.common.navigation.topbar.TopBarDelegate;

import org.androidannotations.api.builder.FragmentBuilder;

public class AppSwitchActivity extends AbstractActivity implements AppSwitchInterface {

	@Override
	protected void afterViews() {
		final Source source = Config.getInstance().getSource(sourceId);
		if (source != null) {
			// A missing source or builder leaves the container empty, but the status bar is still
			// colored.
			final FragmentBuilder builder = source.getFactory().getFragmentBuilder(this, source);
			if (builder != null) {
				builder.arg("themeId", source.getThemeId());
				AbstractModuleFragment fragment = (AbstractModuleFragment) builder.build();
				getSupportFragmentManager().beginTransaction()
								.replace(R.id.container, fragment, null)
								.commit();
			}
		}
		setStatusBarColor();
	}

	@Override
	public void onBackPressed() {
		// With no favorite apps the back press is swallowed, so the screen cannot be left before
		// an app is chosen.
		if (ConfigLoaderManager.getFavoriteAppIds().size() > 0) {
			super.onBackPressed();
		}
	}

	public void onAppSwitch(final App app) {
		finish();
	}

	@Override
	public void onAppSwitchFailed() {

	}

	private void setStatusBarColor() {
		final TypedArray typedArray = obtainStyledAttributes(new int[]{R.attr.zenberel_color_primary});
		// Falls back to white when the theme lacks the attribute; the TypedArray must be recycled
		// after reading.
		int primaryColor = typedArray.getColor(0, Color.WHITE);
		typedArray.recycle();
		TopBarDelegate.setStatusBarColor(this, primaryColor);
		TopBarDelegate.setStatusBarText(this, false);
	}

}
