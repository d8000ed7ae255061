/*
 * Applies a fragment's TopBarConfig to the toolbar and window. The constructor finds the toolbar
 * and makes it the support action bar. update() is then called with the current fragment to set
 * the toolbar's visibility, title and navigation icon, and the status bar's colour and text tone.
 * The navigation icon is one of three things: a tinted back arrow that goes back, icon 0 of the
 * configured top bar (loaded through Picasso and opening its source's module), or nothing. The
 * static status bar and menu-tint helpers work without an instance.
 */
package fr.zenberel.modules.common.navigation.topbar;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import fr.zenberel.modules.common.AbstractActivity;
import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.R;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.navigation.NavigationListener;
import fr.zenberel.modules.common.utils.DrawableUtils;
import fr.zenberel.modules.common.utils.ResourceUtil;

/**
 * Applies the TopBarConfig of the current module fragment to the activity toolbar (R.id.toolbar) and status
 * bar.
 */
public class TopBarDelegate {

    private final AbstractActivity activity;
    private final Toolbar toolbar;
    /** held here: Picasso keeps only a weak reference to its targets */
    private Target configIconTarget;

    /**
     * When the layout has no R.id.toolbar, the field stays null and no support action bar is set,
     * so update() later skips every toolbar step.
     */
    public TopBarDelegate(AbstractActivity activity) {
        this.activity = activity;
        this.toolbar = activity.findViewById(R.id.toolbar);
        if (toolbar != null) {
            activity.setSupportActionBar(toolbar);
        }
    }

    /**
     * The toolbar steps are skipped without a toolbar, but the status bar is updated either way.
     * invalidateOptionsMenu at the end makes the activity rebuild its menu for the new fragment.
     */
    public void update(AbstractModuleFragment fragment) {
        TopBarConfig config = fragment.getTopBarConfig();
        if (toolbar != null) {
            toolbar.setVisibility(config.isVisible() ? View.VISIBLE : View.GONE);
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(config.getTitle() != null ? config.getTitle() : "");
            }
            updateNavigationIcon(config.getNavigationIconType());
        }
        // A colour of 0 means none was chosen, so the theme's primary colour is used instead; 0 is
        // also transparent black, so that exact colour cannot be requested.
        if (config.getStatusBarBackgroundColor() != 0) {
            setStatusBarColor(activity, config.getStatusBarBackgroundColor());
        } else {
            setStatusBarColor(activity, ResourceUtil.getColor(activity, R.attr.zenberel_color_primary));
        }
        setStatusBarText(activity, config.hasDarkStatusBarTexts());
        activity.invalidateOptionsMenu();
    }

    private void updateNavigationIcon(TopBarConfig.NavigationIconType type) {
        // Clears the target kept for an earlier CONFIG_ICON load; only the CONFIG_ICON branch sets
        // a new one.
        configIconTarget = null;
        int color = ResourceUtil.getColor(activity, R.attr.zenberel_style_navbar_color);
        switch (type) {
            case DEFAULT:
                Drawable back = ContextCompat.getDrawable(activity, R.drawable.abc_ic_ab_back_material);
                toolbar.setNavigationIcon(DrawableUtils.getTintedDrawable(back, color));
                toolbar.setNavigationOnClickListener(v -> activity.onBackPressed());
                break;
            case CONFIG_ICON:
                // Icon 0 of the top bar is the link to the module settings.
                final Config.Bar topBar = Config.getInstance().getTopBar();
                // An empty top bar yields no icon, and the navigation icon is then cleared.
                final Config.BarIcon icon = topBar.isEmpty() ? null : topBar.getIcon(0);
                if (icon == null) {
                    toolbar.setNavigationIcon(null);
                    break;
                }
                // On success the loaded bitmap becomes the navigation icon; on failure the toolbar
                // keeps no navigation icon.
                configIconTarget = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        toolbar.setNavigationIcon(new BitmapDrawable(activity.getResources(), bitmap));
                    }

                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                        // no icon
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                        // nothing to do
                    }
                };
                // The icon is cleared before loading so the previous fragment's icon does not stay
                // visible while the bitmap arrives.
                toolbar.setNavigationIcon(null);
                toolbar.setNavigationContentDescription(icon.getSource().getName());
                RequestCreator creator = icon.icon.load(activity, true);
                // A null creator skips the request, leaving the navigation area without an icon
                // but with the click listener below.
                if (creator != null) {
                    creator.into(configIconTarget);
                }
                // The click opens the source of icon 0 with removeAllViews true, and only when the
                // activity implements NavigationListener; otherwise it does nothing.
                toolbar.setNavigationOnClickListener(v -> {
                    if (activity instanceof NavigationListener) {
                        ((NavigationListener) activity).startModule(icon.getSource(), true);
                    }
                });
                break;
            // NOTHING ends here and clears the icon.
            default:
                toolbar.setNavigationIcon(null);
                break;
        }
    }

    public static void setStatusBarColor(Activity activity, int color) {
        activity.getWindow().setStatusBarColor(color);
    }

    public static void setStatusBarText(Activity activity, boolean darkTexts) {
        // The light-status-bar flag exists from API 23 (M); on older versions the text tone is
        // left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            int flags = decor.getSystemUiVisibility();
            // Only the light-status-bar bit changes and the other system UI flags are kept;
            // darkTexts true sets the bit, so status bar icons and text are drawn dark.
            flags = darkTexts ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decor.setSystemUiVisibility(flags);
        }
    }

    /**
     * Tints the menu icons with the top bar text colour of the theme.
     */
    public static void colorMenuIcons(Activity activity, Menu menu) {
        // Each item with an icon gets a tinted copy of it; items without an icon are skipped.
        int color = ResourceUtil.getColor(activity, R.attr.zenberel_style_navbar_color);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getIcon() != null) {
                item.setIcon(DrawableUtils.getTintedDrawable(item.getIcon(), color));
            }
        }
    }
}
