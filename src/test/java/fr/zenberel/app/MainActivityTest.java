/*
 * Drives the main screen the way a user reaches it. Each test calls RunningApp.start, which clears
 * the singletons, goes from the launcher intent through the splash to MainActivity_, and drains
 * the main looper. The test then taps views, presses back, or calls startModule, and checks which
 * fragment getCurrentModuleFragment returns and what the bars, toolbar, drawer and dialogs show.
 * Some tests first change the config file, ClientConfig, Config or the preferences. The server
 * runs once for the whole class.
 */
package fr.zenberel.app;

import static fr.zenberel.app.RunningApp.idle;
import static fr.zenberel.app.RunningApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.app.dashboard.DashboardPagerFragment;
import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.config.ClientConfig;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.config.Source;
import fr.zenberel.modules.common.modules.ModuleType;
import fr.zenberel.modules.common.model.item.App;
import fr.zenberel.modules.common.model.item.Module;
import fr.zenberel.modules.common.model.item.PushNotification;
import fr.zenberel.modules.common.ui.WebViewFragment;
import fr.zenberel.modules.login.ui.LoginFragment;
import fr.zenberel.modules.notifications.ui.fragment.NotificationCategoriesPagerFragment;
import fr.zenberel.modules.video.ui.ChannelFragment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.EnumSet;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The main screen as the launcher opens it, on the bundled config and the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // No resetBeans here, because every RunningApp.start resets the beans before launching.
        RunningApp.startServer();
    }

    @AfterClass
    public static void stopServer() {
        RunningApp.stopServer();
    }

    /** The module home shows in its tab. */
    static Fragment tab(MainActivity main) {
        // The home keeps the module shown in its tab as a child fragment in R.id.pager. This is
        // null when the home shows no module, as with a config that has no start module.
        return main.getHomeFragment().getChildFragmentManager().findFragmentById(R.id.pager);
    }

    /** Taps the view described so (a bar's icon holder is described by its source's name). */
    static void tap(View root, String description) {
        ArrayList<View> found = new ArrayList<>();
        // The match is on content description, case-insensitive and by substring, and the first
        // match is clicked. If nothing matches, get(0) throws and the test fails.
        root.findViewsWithText(found, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
        // Drains the looper so the fragment transaction posted by the click is committed before
        // the caller checks.
        idle();
    }

    @Test
    public void startShowsTheStartModuleInHomeWithTheBarsOfTheConfig() throws Exception {
        MainActivity_ main = RunningApp.start();
        // A module shown in the home leaves the home as the current fragment; the module itself is
        // in the tab.
        assertSame(main.getHomeFragment(), main.getCurrentModuleFragment());
        assertTrue(tab(main) instanceof DashboardPagerFragment);

        Toolbar toolbar = main.findViewById(R.id.toolbar);
        assertEquals("CC Côtière Montluel", main.getSupportActionBar().getTitle());
        // the top bar's first icon (settings) is the navigation icon, the others are actions: the menu
        assertEquals("Paramètres", toolbar.getNavigationContentDescription());
        assertEquals(1, toolbar.getMenu().size());
        // The menu item's description sits on its action view, which is also what toggleMenu
        // clicks.
        assertEquals("Menu", toolbar.getMenu().getItem(0).getActionView().getContentDescription());

        // the bottom bar's icons of the modules in the app, the start module's selected
        ViewGroup bar = main.findViewById(R.id.bottomBar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // The icons are the bar's direct children in config order, so the last child is the last
        // module.
        View last = bar.getChildAt(bar.getChildCount() - 1);
        assertEquals("Accueil", bar.getChildAt(0).getContentDescription());
        assertEquals("Notifications", last.getContentDescription());
        // Delta 0 requires exact alphas: 1 for the selected icon and 0.4 for the others.
        assertEquals(1f, bar.getChildAt(0).getAlpha(), 0);
        assertEquals(0.4f, last.getAlpha(), 0);
    }

    @Test
    public void configWithoutBottomBarNorStartModuleOpensAnEmptyHome() throws Exception {
        // Writes a config with no child elements under the app's files dir as data_6736.xml before
        // the start. The assertions rely on the app reading it: the home still opens but has no
        // tab.
        FileUtils.writeStringToFile(new File(RuntimeEnvironment.getApplication().getFilesDir(), "data_6736.xml"),
                "<config id=\"6736\" name=\"CC Côtière Montluel\"/>", "UTF-8");
        MainActivity_ main = RunningApp.start();
        assertSame(main.getHomeFragment(), main.getCurrentModuleFragment());
        assertNull(tab(main));
    }

    @Test
    public void bottomBarTapSwitchesTheModuleInHomeAndBackReturnsThenAsksToQuit() throws Exception {
        MainActivity_ main = RunningApp.start();
        ShadowDialog.reset(); // the location prompt of the notifications' geo push
        // The bar's icons are found by their source names.
        tap(main.findViewById(R.id.bottomBar), "Notifications");
        assertSame(main.getHomeFragment(), main.getCurrentModuleFragment());
        assertTrue(tab(main) instanceof NotificationCategoriesPagerFragment);
        ViewGroup bar = main.findViewById(R.id.bottomBar);
        // After the tap, the last icon (Notifications) is the selected one at alpha 1.
        assertEquals(1f, bar.getChildAt(bar.getChildCount() - 1).getAlpha(), 0);

        main.onBackPressed();
        idle();
        assertTrue(tab(main) instanceof DashboardPagerFragment);
        // This check is meaningful only because of the reset above. The first back returns to the
        // start module without any dialog.
        assertNull(ShadowDialog.getLatestDialog());

        main.onBackPressed();
        // The second back, now on the start module, shows the quit dialog and the activity keeps
        // running. Only the positive button finishes it.
        AlertDialog quit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(quit.isShowing());
        assertFalse(main.isFinishing());
        quit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void kioskModeHasNoSlidingMenuAndBackOnHomeQuitsWithoutAsking() throws Exception {
        // Replaces ClientConfig before the start. Reusing the current rootUrl keeps the app
        // pointed at this class's server.
        ClientConfig.set(new ClientConfig(0, 6736, ClientConfig.getInstance().rootUrl, ClientConfig.CUSTOMER_CITY, 0, null,
                false, 1, 1, ClientConfig.MODE_APP, true, "RELEASE"));
        MainActivity_ main = RunningApp.start();
        assertNull(main.slidingMenuFragment);
        // Besides having no sliding menu fragment, the drawer container is locked shut.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, main.drawerLayout.getDrawerLockMode(main.findViewById(R.id.nav_drawer_container)));
        ShadowDialog.reset();
        main.onBackPressed();
        assertNull(ShadowDialog.getLatestDialog());
        // Back on the home finishes directly, with no quit dialog.
        assertTrue(main.isFinishing());
    }

    @Test
    public void pushedOrDeepLinkedItemOpensItsScreen() throws Exception {
        PushNotification push = new PushNotification();
        push.setId(501);
        // The pushed item travels as the baseItem extra of the launcher intent and reaches the
        // main screen through the splash.
        MainActivity_ main = RunningApp.start(RunningApp.launcherIntent().putExtra("baseItem", push));
        // The push's target is loaded on other threads, so the test waits rather than idling once.
        waitFor(() -> main.getCurrentModuleFragment() instanceof WebViewFragment);
        assertEquals("https://ville.example/travaux/lilas", main.getCurrentModuleFragment().getArguments().getString("url"));
        // Opening push 501 also marks it read in the notifications singleton.
        assertTrue(fr.zenberel.modules.notifications.core.NotificationManager_.getInstance_(main).isRead(501));

        // a link from outside, to the activity the system finds for it
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("zenberel://open/data/module/12")).addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolves the link through the manifest's intent filters as the system does.
        // MATCH_DEFAULT_ONLY requires the filter to include CATEGORY_DEFAULT.
        ActivityInfo found = main.getPackageManager().resolveActivity(link, PackageManager.MATCH_DEFAULT_ONLY).activityInfo;
        // setClassName gives the link a component. RunningApp.launch needs one to read its
        // activity info, and it follows an alias to the target activity.
        MainActivity_ linked = RunningApp.start(link.setClassName(found.packageName, found.name));
        waitFor(() -> linked.getCurrentModuleFragment() instanceof ChannelFragment);
        // The source id 12 in the link path becomes the id of the ChannelFragment opened.
        assertEquals(12, ((ChannelFragment) linked.getCurrentModuleFragment()).getSourceId());
    }

    @Test
    public void pushOfAnUnknownMessageOpensTheNotificationsAndAPushOfThisAppItsStartItem() throws Exception {
        PushNotification unknown = new PushNotification();
        unknown.setId(999);
        MainActivity_ main = RunningApp.start(RunningApp.launcherIntent().putExtra("baseItem", unknown));
        // Push 999 has no known message, so the notifications screen opens instead of an item.
        waitFor(() -> main.getCurrentModuleFragment() instanceof NotificationCategoriesPagerFragment);

        MainActivity_ app = RunningApp.start(RunningApp.launcherIntent().putExtra("baseItem", new App(6736, new Module(12))));
        // An App item with Module(12) opens the same source 12 as the deep link above.
        waitFor(() -> app.getCurrentModuleFragment() instanceof ChannelFragment);
    }

    @Test
    public void mainScreenWithoutConfigGoesBackThroughTheSplashWithItsItem() throws Exception {
        // A fresh Config replaces the loaded one. The main screen then finishes at once and starts
        // the splash, carrying the baseItem with it.
        Config.setInstance(Config.newInstance());
        PushNotification push = new PushNotification();
        push.setId(501);
        // Built directly with MainActivity_'s intent builder, so the main screen starts without a
        // splash before it.
        ActivityController<MainActivity_> screen = Robolectric.buildActivity(MainActivity_.class,
                MainActivity_.intent(RuntimeEnvironment.getApplication()).baseItem(push).get()).setup();
        assertTrue(screen.get().isFinishing());
        Intent splash = shadowOf(screen.get()).getNextStartedActivity();
        // setup left the activity resumed, so it is torn down here; the started intent was already
        // read above.
        screen.pause().stop().destroy();
        assertEquals(SplashscreenActivity_.class.getName(), splash.getComponent().getClassName());
        assertEquals(501, ((PushNotification) splash.getSerializableExtra("baseItem")).getId());
    }

    /** Runs the drawer's slide, which moves as frames are drawn (Robolectric draws none). */
    private static void settle(MainActivity main) {
        // One second of looper time in 20 ms steps. computeScroll advances the drawer's scroller
        // on each step, in place of the frames Robolectric does not draw.
        DrawerLayout drawer = main.findViewById(R.id.drawerLayout);
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
        idle();
    }

    private static void toggleMenu(MainActivity main) {
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().getItem(0).getActionView().performClick();
        settle(main);
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "h1600dp") // every menu entry on screen
    public void topBarMenuEntryOpensTheSlidingMenuWhoseEntryStartsItsModule() throws Exception {
        MainActivity_ main = RunningApp.start();
        toggleMenu(main);
        assertTrue(main.slidingMenuFragment.isDrawerOpen());
        // With the drawer open, back only closes it; the home stays current.
        main.onBackPressed();
        settle(main);
        assertFalse(main.slidingMenuFragment.isDrawerOpen());
        assertSame(main.getHomeFragment(), main.getCurrentModuleFragment());

        toggleMenu(main);
        toggleMenu(main);
        assertFalse(main.slidingMenuFragment.isDrawerOpen());

        toggleMenu(main);
        RecyclerView entries = main.findViewById(R.id.menuList);
        // a line per entry of the config's menu
        assertEquals(Config.getInstance().getMenu().getIconNumber(), entries.getChildCount());
        for (int i = 0; i < entries.getChildCount(); i++) {
            // contentEquals compares the CharSequence by content, which works even when getText
            // returns a styled text rather than a String.
            if ("Vidéos".contentEquals(((TextView) entries.getChildAt(i).findViewById(R.id.title)).getText())) {
                entries.getChildAt(i).performClick();
            }
        }
        settle(main);
        // The Vidéos entry opens source 12 as a ChannelFragment outside the home and closes the
        // drawer.
        assertEquals(12, ((ChannelFragment) main.getCurrentModuleFragment()).getSourceId());
        assertFalse(main.slidingMenuFragment.isDrawerOpen());
        // the menu slides only over the home
        View drawer = main.findViewById(R.id.nav_drawer_container);
        // The drawer stays locked while a module other than the home is current; back to the home
        // unlocks it.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, main.drawerLayout.getDrawerLockMode(drawer));
        main.onBackPressed();
        idle();
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, main.drawerLayout.getDrawerLockMode(drawer));
    }

    /**
     * Set by newsletterPrompt so the test can read the screen that the latest prompt belongs to
     * after answering it.
     */
    private MainActivity_ main;

    /** The newsletter prompt shown by a start at this launch count, null if none. */
    private AlertDialog newsletterPrompt(int launchCount) throws Exception {
        // commit writes the launch count synchronously, before start reads the preferences.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("zenberelLaunchCountKey", launchCount).commit();
        ShadowDialog.reset();
        main = RunningApp.start();
        // The question text, formatted with the app name, picks out the newsletter prompt among
        // other dialogs, such as the location prompt.
        String question = main.getString(R.string.lp_newsletter_question, main.getString(R.string.app_name));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(android.R.id.message);
            // getShownDialogs lists every dialog shown since the reset; isShowing drops those
            // already closed.
            if (dialog.isShowing() && question.contentEquals(message.getText())) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    private void answer(AlertDialog prompt, int button) {
        prompt.getButton(button).performClick();
        idle();
    }

    @Test
    public void newsletterPromptFromTheSecondLaunchYesOpensTheModuleNoStopsItLaterAsksAgain() throws Exception {
        // Trace: count 1 shows no prompt. Count 2 shows it and gets the negative answer. Count 3
        // shows it again and the positive answer opens source 13 in a WebViewFragment. Count 4
        // shows it and gets the neutral answer. Count 5 shows nothing. The answers persist in the
        // same application's preferences between starts.
        assertNull(newsletterPrompt(1));
        answer(newsletterPrompt(2), AlertDialog.BUTTON_NEGATIVE);
        answer(newsletterPrompt(3), AlertDialog.BUTTON_POSITIVE);
        assertEquals(13, ((WebViewFragment) main.getCurrentModuleFragment()).getSourceId());
        answer(newsletterPrompt(4), AlertDialog.BUTTON_NEUTRAL);
        assertNull(newsletterPrompt(5));
    }

    @Test
    public void everyModuleSourceOfTheConfigOpensItsScreenFromTheMainScreen() throws Exception {
        MainActivity_ main = RunningApp.start();
        // the modules on main; the others (dynamic, favourites) join with theirs
        EnumSet<ModuleType> joined = EnumSet.of(ModuleType.DASHBOARD, ModuleType.NOTIFICATIONS, ModuleType.EMPLOYMENT,
                ModuleType.INFORM, ModuleType.LOGIN, ModuleType.VIDEO, ModuleType.NEWSLETTER, ModuleType.SETTINGS,
                ModuleType.WEATHER, ModuleType.ARTICLE, ModuleType.APP_SWITCH);
        int opened = 0;
        // Scans source ids 1 to 18 and skips ids with no source or with a type outside joined.
        // Exactly 15 sources must open, as the last assertion checks.
        for (long id = 1; id <= 18; id++) {
            Source source = Config.getInstance().getSource(id);
            if (source == null || !joined.contains(source.getType())) {
                continue;
            }
            // Each source is opened on the same main screen, one after another.
            main.startModule(source, true);
            idle();
            Fragment shown = main.getCurrentModuleFragment();
            // A source with a videoId starts a separate player activity instead of a fragment.
            // Launching that activity checks that it starts, and shown is cleared so the view
            // check below passes.
            if (source.getString("videoId") != null) {
                // the player screen
                shown = null;
                RunningApp.launch(shadowOf(main).getNextStartedActivity());
            } else if (source.isAuthenticated()) {
                // An authenticated source shows the LoginFragment first, which holds the id to
                // open after login.
                assertEquals(id, ((LoginFragment) shown).getSourceIdToLaunch());
            } else {
                // Sources on the bottom bar open inside the home, so the id check moves to the
                // tab's fragment.
                if (Config.getInstance().getBottomBar().contains(id)) {
                    assertSame(main.getHomeFragment(), shown);
                    shown = tab(main);
                }
                // The source name in the message identifies which source failed.
                assertEquals(source.getName(), id, ((AbstractModuleFragment) shown).getSourceId());
            }
            // A non-null view means the fragment got as far as creating its view.
            assertTrue(source.getName(), shown == null || shown.getView() != null);
            opened++;
        }
        assertEquals(15, opened);
    }
}
