/*
 * Makes a Toolbar an activity's action bar, colours it from two theme attributes, sets its title
 * and makes its navigation button finish the activity. The @StringRes overload resolves the string
 * and calls the String overload.
 */
package fr.zenberel.modules.common.ui;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import fr.zenberel.modules.common.R;
import fr.zenberel.modules.common.utils.ResourceUtil;

/**
 * Toolbar of a stand-alone screen: action bar, title and colours of the theme, navigation closes the screen.
 */
public class ToolbarDelegate {

    private final Toolbar toolbar;

    public ToolbarDelegate(Toolbar toolbar) {
        this.toolbar = toolbar;
    }

    public void init(AppCompatActivity activity, @StringRes int title) {
        init(activity, activity.getString(title));
    }

    public void init(final AppCompatActivity activity, String title) {
        // This must come first: getSupportActionBar below returns the bar wrapping this toolbar
        // only after this call.
        activity.setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(ResourceUtil.getColor(activity, R.attr.zenberel_background_navbar));
        toolbar.setTitleTextColor(ResourceUtil.getColor(activity, R.attr.zenberel_style_navbar_color));
        toolbar.setTitle(title);
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setTitle(title);
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Navigation finishes the activity instead of navigating up, so the user returns to
        // whatever was below it in the task.
        toolbar.setNavigationOnClickListener(v -> activity.finish());
    }
}
