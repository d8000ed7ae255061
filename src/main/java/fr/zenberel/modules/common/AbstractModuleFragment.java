/*
 * Gives every module screen its arguments, injected by the generated subclass, along with its
 * theme and top bar, and the calls that reach its host. Navigation calls (opening or removing
 * fragments, refreshing the bars) go to the activity only when it implements
 * ModuleFragmentListener, and are dropped otherwise. Item screens are resolved through Config,
 * then shown as an activity for result or by Config itself. Location permission requests use two
 * request codes, which onRequestPermissionsResult maps back to two overridable callbacks.
 */
package fr.zenberel.modules.common;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.common.navigation.topbar.TopBarConfig;
import fr.zenberel.modules.common.utils.Logger;

import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.api.builder.FragmentBuilder;

/**
 * Base of every module screen: the arguments given by BaseModuleFactory, the top bar it asks for, and the
 * links to its host activity (a ModuleFragmentListener).
 */
public abstract class AbstractModuleFragment extends Fragment {

    /**
     * The two request codes let onRequestPermissionsResult tell the foreground request from the
     * background one; any other code is left to subclasses.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 7001;
    private static final int REQUEST_BACKGROUND_LOCATION_PERMISSION = 7002;

    @FragmentArg("sourceIdArg")
    protected long sourceId;
    @FragmentArg("moduleTitleArg")
    protected String overrideTitle;
    @FragmentArg("moduleTopImage")
    protected String topImage;
    @FragmentArg("moduleFragmentArg")
    protected LocalizedString moduleMessage;
    @FragmentArg("customizable")
    protected boolean isCustomizable;
    @FragmentArg("analytics")
    protected String analytics;
    @FragmentArg("themeId")
    protected int themeId;

    /**
     * Replaced in onCreate by setupTopBarConfig; this initial value keeps getTopBarConfig from
     * seeing null before then.
     */
    protected TopBarConfig topBarConfig = new TopBarConfig();
    /** style resource of the module theme (themeId), 0 for the activity theme */
    protected int themeReference;
    protected AddToDashboardInterface addToDashboardInterface;

    /**
     * Builds the fragment of the given class (e.g. a component that may not be part of the app), null when it
     * cannot be made.
     */
    public static AbstractModuleFragment buildInstanceOfClass(String className, Bundle args) {
        // Reflection needs a public no-argument constructor. A missing class, a failed
        // construction and a class that is not a module fragment all end in the catch, so callers
        // must handle null.
        try {
            AbstractModuleFragment fragment = (AbstractModuleFragment) Class.forName(className).newInstance();
            fragment.setArguments(args);
            return fragment;
        } catch (Exception e) {
            Logger.warn("Cannot build fragment " + className, e);
            return null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The generated subclass has injected the arguments before this runs.
        themeReference = themeId == 0 ? 0 : getResources().getIdentifier("lp_theme_" + themeId, "style", requireContext().getPackageName());
        // Runs after themeReference is resolved. A themeId of 3 looks up the style lp_theme_3, and
        // a missing style gives 0, which makes inflateViewWithTheme use the activity theme.
        setupTopBarConfig(requireContext());
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // the bars follow the screen shown, a tab of the home included
        requestNavigationBarsUpdate();
    }

    protected void setupTopBarConfig(Context context) {
        // Subclasses override this to fill their own bar; the base version only carries the title
        // the screen was opened with.
        topBarConfig = new TopBarConfig();
        topBarConfig.setTitle(overrideTitle);
    }

    public TopBarConfig getTopBarConfig() {
        // A screen without a title of its own shows the title it was opened with.
        if (topBarConfig.getTitle() == null) {
            topBarConfig.setTitle(overrideTitle);
        }
        return topBarConfig;
    }

    public long getSourceId() {
        return sourceId;
    }

    public void setAddToDashboardInterface(AddToDashboardInterface addToDashboardInterface) {
        this.addToDashboardInterface = addToDashboardInterface;
    }

    /**
     * @return true when the fragment has handled the back press itself
     */
    public boolean onBackPressed() {
        return false;
    }

    public boolean openWithAnimation() {
        return true;
    }

    protected View inflateViewWithTheme(LayoutInflater inflater, ViewGroup container, int layoutRes) {
        Activity activity = requireActivity();
        // With no module theme, the activity's own theme is wrapped, so both paths inflate through
        // a theme wrapper.
        Context context = themeReference != 0 ? new ContextThemeWrapper(activity, themeReference)
                : new ContextThemeWrapper(activity, activity.getTheme());
        // cloneInContext applies the theme to this screen's views only; attachToRoot is false
        // because the fragment manager attaches the returned view.
        return inflater.cloneInContext(context).inflate(layoutRes, container, false);
    }

    public void runOnUiThread(Runnable runnable) {
        Activity activity = getActivity();
        // Once the fragment is detached, the runnable is dropped, not queued.
        if (activity != null) {
            activity.runOnUiThread(runnable);
        }
    }

    protected boolean isActivityFinished() {
        Activity activity = getActivity();
        // A detached fragment counts as finished, so callers stop before touching a missing
        // activity.
        return activity == null || activity.isFinishing();
    }

    protected void requestNavigationBarsUpdate() {
        if (getActivity() instanceof ModuleFragmentListener) {
            ((ModuleFragmentListener) getActivity()).requestNavigationUpdate();
            // Invalidating the options menu makes the activity rebuild it for the screen now
            // shown.
            getActivity().invalidateOptionsMenu();
        }
    }

    public void redirectDataModel(BaseItem item) {
        // The default redirect uses request code 0 and no action.
        redirectDataModel(item, 0, null);
    }

    @UiThread
    public void redirectDataModel(BaseItem item, int requestCode, Action action) {
        FragmentActivity activity = getActivity();
        // Nothing happens for a null item or when the fragment is detached.
        if (activity != null && item != null) {
            showUi(Config.getInstance().getDataModelUi(activity, item, action), requestCode);
        }
    }

    @UiThread
    protected void setLoadingState(boolean active) {
        // Only an AbstractActivity host has the loading indicator; other hosts ignore the call.
        if (getActivity() instanceof AbstractActivity) {
            ((AbstractActivity) getActivity()).setLoadingState(active);
        }
    }

    @UiThread
    protected void showToast(String message, int duration) {
        Context context = getContext();
        if (context != null) {
            Toast.makeText(context, message, duration).show();
        }
    }

    /**
     * Opens the fragment of the builder; it belongs to the same source and theme unless the builder says
     * otherwise.
     */
    protected void startFragment(FragmentBuilder<?, ?> builder) {
        // Only keys the builder lacks are filled in. A builder without sourceIdArg gets this
        // screen's sourceId, while one that set its own keeps it.
        if (!builder.args().containsKey("sourceIdArg")) {
            builder.arg("sourceIdArg", sourceId);
        }
        if (!builder.args().containsKey("themeId")) {
            builder.arg("themeId", themeId);
        }
        openFragment((AbstractModuleFragment) builder.build());
    }

    protected void openFragment(AbstractModuleFragment fragment) {
        if (getActivity() instanceof ModuleFragmentListener) {
            ((ModuleFragmentListener) getActivity()).openFragment(fragment);
        }
    }

    protected void removeFragment(int count) {
        if (getActivity() instanceof ModuleFragmentListener) {
            ((ModuleFragmentListener) getActivity()).removeFragment(count);
        }
    }

    protected void showUi(Object ui, int requestCode) {
        if (ui instanceof Intent) {
            // An Intent starts an activity from this fragment, so the result comes back to this
            // fragment's onActivityResult with requestCode; any other object is left to
            // Config.showUi.
            startActivityForResult((Intent) ui, requestCode);
        } else {
            Config.showUi(getActivity(), ui);
        }
    }

    // ==========================================================================
    // Location permissions
    // ==========================================================================

    protected boolean checkLocationPermission() {
        // Granted means fine location specifically; coarse location alone returns false.
        return ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    protected boolean checkBackgroundLocationPermission() {
        // Below Android Q there is no separate background permission, so this always returns true
        // there.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                || ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    protected void requestLocationPermission() {
        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                REQUEST_LOCATION_PERMISSION);
    }

    protected void requestBackgroundLocation() {
        // Below Q nothing is requested, so no result callback follows and callers must not wait
        // for one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, REQUEST_BACKGROUND_LOCATION_PERMISSION);
        }
    }

    protected void onRequestLocationPermissionResult(boolean granted) {
        // Overridable method
    }

    protected void onRequestBackgroundLocationPermissionResult(boolean granted) {
        // Overridable method
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result counts, which is the fine location one for the foreground request.
        // An empty array, as when the request is interrupted, counts as denied.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (requestCode == REQUEST_LOCATION_PERMISSION) {
            onRequestLocationPermissionResult(granted);
        } else if (requestCode == REQUEST_BACKGROUND_LOCATION_PERMISSION) {
            onRequestBackgroundLocationPermissionResult(granted);
        }
    }
}
