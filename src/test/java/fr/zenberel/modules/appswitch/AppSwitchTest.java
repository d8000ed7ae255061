/*
 * Tests the app switcher, as a fragment in MainActivity_ and as a standalone activity, under
 * Robolectric. The server starts once per class and the app before each test. openSwitcher opens
 * source 10 and waits for rows. names reads the AppVersion names in adapter order, and row turns a
 * name back into its view. The other helpers set up platform state the switcher reads: a GPS fix,
 * a launcher entry listed through LauncherApps, and the process going to the background. The
 * favourites are read and written through the static ConfigLoaderManager, so tests can set them
 * before opening the switcher and check them after each click.
 */
package fr.zenberel.modules.appswitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Process;
import android.os.UserHandle;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.app.MainActivity_;
import fr.zenberel.app.R;
import fr.zenberel.app.RunningApp;
import fr.zenberel.modules.appswitch.core.model.AppVersion;
import fr.zenberel.modules.appswitch.ui.AppSwitchActivity;
import fr.zenberel.modules.appswitch.ui.AppSwitchFragment;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.config.ConfigLoaderManager;
import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;
import fr.zenberel.modules.common.utils.StorageUtil;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The app switcher (source 10 of the bundled config, the menu's "Communes") on the stand-in server's app list
 * (stubs/server/data/appswitch/apps.json) and town configs (dataxml/data_70xx.xml).
 */
@RunWith(RobolectricTestRunner.class)
public class AppSwitchTest {

    @BeforeClass
    public static void startServer() throws Exception {
        RunningApp.startServer();
    }

    @AfterClass
    public static void stopServer() {
        RunningApp.stopServer();
    }

    private MainActivity_ main;
    /**
     * Root view of the switcher, set by openSwitcher and null until it has run.
     */
    private View switcher;

    @Before
    public void start() throws Exception {
        main = RunningApp.start();
    }

    /** The switcher opened from the main screen, its list loaded. */
    private RecyclerView openSwitcher() throws Exception {
        switcher = RunningApp.open(main, 10).getView();
        RecyclerView list = switcher.findViewById(R.id.recyclerView);
        // The adapter is null until the list is first loaded, so both conditions are needed.
        RunningApp.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return list;
    }

    @SuppressWarnings("unchecked")
    private static List<String> names(RecyclerView list) {
        // An unchecked cast: any adapter other than an ArrayListRecyclerAdapter of AppVersion
        // fails with ClassCastException when getItem's result is used.
        ArrayListRecyclerAdapter<AppVersion, ?> adapter = (ArrayListRecyclerAdapter<AppVersion, ?>) list.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            names.add(adapter.getItem(i).getName());
        }
        return names;
    }

    private static View row(RecyclerView list, String name) {
        return RunningApp.row(list, names(list).indexOf(name));
    }

    private static void locateAt(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        // The permission is granted before the fix is pushed, so the app is allowed to read it.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(1);
        // Pushes the fix through the shadow LocationManager to the app's listeners and last known
        // location.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    private void choose(RecyclerView list, String name) throws Exception {
        row(list, name).performClick();
        // Choosing loads the app's config asynchronously; it is done once the activity has queued
        // the restart.
        RunningApp.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
    }

    private static int launcherState(String alias) {
        // Returns one of PackageManager's COMPONENT_ENABLED_STATE values for the alias component
        // in the fr.zenberel.app namespace.
        return RuntimeEnvironment.getApplication().getPackageManager().getComponentEnabledSetting(
                new ComponentName(RuntimeEnvironment.getApplication(), "fr.zenberel.app." + alias));
    }

    /** The launcher entry of the alias, as the launcher lists it (LauncherApps). */
    private static void listInLauncher(String alias) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityInfo info = new ActivityInfo();
        info.packageName = app.getPackageName();
        info.name = "fr.zenberel.app." + alias;
        info.applicationInfo = app.getApplicationInfo();
        // LauncherActivityInfo and its internal record have no public constructors, so both are
        // built by reflection.
        Class<?> internal = Class.forName("android.content.pm.LauncherActivityInfoInternal");
        // The internal record gets the activity info, no incremental state (null) and the current
        // user.
        Object entry = ReflectionHelpers.callConstructor(internal, ClassParameter.from(ActivityInfo.class, info),
                ClassParameter.from(Class.forName("android.content.pm.IncrementalStatesInfo"), null),
                ClassParameter.from(UserHandle.class, Process.myUserHandle()));
        // Registers the wrapped entry for the current user in the shadow LauncherApps, where the
        // app can find its launcher aliases.
        shadowOf(app.getSystemService(LauncherApps.class)).addActivity(Process.myUserHandle(), ReflectionHelpers.callConstructor(
                LauncherActivityInfo.class, ClassParameter.from(Context.class, app), ClassParameter.from(internal, entry)));
    }

    /** The app goes to the background, as when the last activity stops. */
    private static void toBackground() {
        // The process lifecycle is driven by hand, so it is cast to LifecycleRegistry.
        LifecycleRegistry lifecycle = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        // ON_START comes first so that ON_STOP is a real move from started to stopped, which
        // observers of the stop see.
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_START);
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
    }

    @Test
    public void listsTheAppsNearestFirstThenByName() throws Exception {
        locateAt(45.8517, 5.0758); // Dagneux
        RecyclerView list = openSwitcher();
        assertEquals(Arrays.asList("Dagneux", "Montluel", "Balan", "Niévroz", "La Boisse", "Beynost", "CC Côtière Montluel"), names(list));

        // Montluel and its tourist office are at the same place; the office shows in searches only
        ((EditText) switcher.findViewById(R.id.search)).setText("montluel");
        assertEquals(Arrays.asList("Montluel", "Montluel - Office de tourisme", "CC Côtière Montluel"), names(list));
    }

    @Test
    public void searchIgnoresCaseAndAccentsAndBackClearsIt() throws Exception {
        RecyclerView list = openSwitcher();
        EditText search = switcher.findViewById(R.id.search);
        // Uppercase text without the accent still finds "Niévroz".
        search.setText("NIEVROZ");
        assertEquals(Collections.singletonList("Niévroz"), names(list));

        // Back from the main screen clears the search instead of leaving the switcher.
        main.onBackPressed();
        assertEquals("", search.getText().toString());
        // without a location: by name only
        assertEquals(Arrays.asList("Balan", "Beynost", "CC Côtière Montluel", "Dagneux", "La Boisse", "Montluel", "Niévroz"), names(list));
    }

    @Test
    public void favouriteTogglesFillTheStripWhoseEditModeRemovesOne() throws Exception {
        // a favourite kept under an older version id of Montluel is mapped to its entry
        ConfigLoaderManager.setFavoriteAppIds(new ArrayList<>(Collections.singletonList(5101)));
        RecyclerView list = openSwitcher();
        View strip = switcher.findViewById(R.id.horizontalMenuContainer);
        RecyclerView tiles = switcher.findViewById(R.id.horizontalRecyclerView);
        // The old id 5101 has been replaced by 7001 once the list has loaded.
        assertEquals(Collections.singletonList(7001), ConfigLoaderManager.getFavoriteAppIds());
        assertEquals(Collections.singletonList("Montluel"), names(tiles));

        // Ticking a row appends its id, so 7003 follows 7001 and the strip shows the tiles in that
        // order.
        row(list, "Dagneux").findViewById(R.id.selected).performClick();
        assertEquals(Arrays.asList(7001, 7003), ConfigLoaderManager.getFavoriteAppIds());
        assertEquals(Arrays.asList("Montluel", "Dagneux"), names(tiles));

        switcher.findViewById(R.id.edit).performClick();
        // Edit mode shows a close button on each strip tile; closing tile 0 removes 7001.
        RunningApp.row(tiles, 0).findViewById(R.id.close).performClick();
        assertEquals(Collections.singletonList(7003), ConfigLoaderManager.getFavoriteAppIds());

        row(list, "Dagneux").findViewById(R.id.selected).performClick();
        assertTrue(ConfigLoaderManager.getFavoriteAppIds().isEmpty());
        // With no favourites left, the whole strip is hidden.
        assertEquals(View.GONE, strip.getVisibility());
    }

    @Test
    public void choosingAnAppRestartsTheMainScreenOnItsConfig() throws Exception {
        RecyclerView list = openSwitcher();
        choose(list, "Montluel");

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity_.class.getName(), next.getComponent().getClassName());
        // The restart clears the task, checked through the flag bit in the intent's flags.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("Montluel", Config.getInstance().getAppName());
        // The chosen app's config is loaded before the restart, and its id is stored as the
        // current app.
        assertEquals(7001, ConfigLoaderManager.getAppId());
        assertEquals(Integer.valueOf(7001), ConfigLoaderManager.getFavoriteAppIds().get(0));
        MainActivity_ restarted = (MainActivity_) RunningApp.launch(next);
        // The restarted main screen again has a source 10 that opens the switcher.
        assertTrue(RunningApp.open(restarted, 10) instanceof AppSwitchFragment);
    }

    @Test
    public void anAppThatCannotBeLoadedShowsAMessageAndTheSwitcherStays() throws Exception {
        RecyclerView list = openSwitcher();
        // With the server stopped, loading the chosen app fails; the finally block restarts it
        // even if the wait times out, so later tests still have a server.
        RunningApp.stopServer();
        try {
            row(list, "Balan").performClick();
            RunningApp.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        } finally {
            RunningApp.startServer();
        }
        assertEquals("Pas de connexion internet", ShadowToast.getTextOfLatestToast());
        RunningApp.idle();
        // After the failure the switcher is still the fragment in the container, no activity was
        // started, and the bundled config is still loaded.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof AppSwitchFragment);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(6736, Config.getInstance().getId());
    }

    @Test
    public void listThatCannotBeLoadedShowsTheErrorState() throws Exception {
        RunningApp.stopServer();
        try {
            View view = RunningApp.open(main, 10).getView();
            // No assert follows; the test relies on this wait reaching the visible error view.
            RunningApp.waitFor(() -> view.findViewById(R.id.error).getVisibility() == View.VISIBLE);
        } finally {
            RunningApp.startServer();
        }
    }

    @Test
    public void launcherIconFollowsTheChosenAppWhenItsConfigAsksForIt() throws Exception {
        listInLauncher("LauncherDefault");
        // Going to the background is what triggers the launcher icon check.
        toBackground(); // the bundled config keeps the default icon
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, launcherState("Launcher6736"));

        choose(openSwitcher(), "Balan");
        toBackground();
        // After choosing Balan, the alias named after that app's id is enabled and the default
        // alias is disabled.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, launcherState("Launcher7006"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, launcherState("LauncherDefault"));
    }

    @Test
    public void switcherComesBeforeTheMainScreenUntilAnAppIsChosenWhenItsSourceAsks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Swaps the mode parameter for launchOnStartup=true in a copy of the bundled config.
        String config = new String(IOUtils.toByteArray(app.getAssets().open("data_6736.xml")), StandardCharsets.UTF_8)
                .replace("<param name=\"mode\">CITY</param>", "<param name=\"launchOnStartup\">true</param>");
        // Writes the copy to the private file that is read at start, so the splash uses it instead
        // of the asset.
        FileUtils.writeStringToFile(StorageUtil.privateFile(app, "data_6736.xml"), config, StandardCharsets.UTF_8);
        Activity splash = RunningApp.launch(RunningApp.launcherIntent());
        RunningApp.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(AppSwitchActivity.class.getName(), next.getComponent().getClassName());

        Activity switchActivity = RunningApp.launch(next);
        switchActivity.onBackPressed(); // no app chosen yet
        // Back is refused until an app is chosen, so the activity keeps running.
        assertFalse(switchActivity.isFinishing());
        RecyclerView list = switchActivity.findViewById(R.id.recyclerView);
        RunningApp.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        row(list, "Dagneux").performClick();
        RunningApp.waitFor(switchActivity::isFinishing);

        // Feeds the result back to the splash. Even as RESULT_CANCELED with no data, the splash
        // goes on to the main screen, now with Dagneux's config.
        shadowOf(splash).receiveResult(next, Activity.RESULT_CANCELED, null);
        RunningApp.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(MainActivity_.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Dagneux", Config.getInstance().getAppName());
    }

    @Test
    public void webPageGetsTheSelectedAppIds() throws Exception {
        // The favourites are set in a known order, 7003 then 7001.
        ConfigLoaderManager.setFavoriteAppIds(Arrays.asList(7003, 7001));
        WebView webView = findWebView(RunningApp.open(main, 13).getView());

        ((AppSwitchJavascriptInterface) shadowOf(webView).getJavascriptInterface("lmp_appswitch")).getSelectedAppIds();
        // The answer is evaluated as a call to the page's callback with the ids as a JSON array,
        // in the stored order.
        assertEquals("_lmp_appswitch_getSelectedAppIdsCallback([7003,7001])", shadowOf(webView).getLastEvaluatedJavascript());
    }

    /**
     * Depth-first search for the first WebView under view; returns null when there is none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
