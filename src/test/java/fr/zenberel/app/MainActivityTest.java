package fr.zenberel.app;

import static fr.zenberel.app.RunningApp.idle;
import static fr.zenberel.app.RunningApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import fr.zenberel.app.dashboard.DashboardPagerFragment;
import fr.zenberel.modules.common.config.ClientConfig;
import fr.zenberel.modules.common.model.item.PushNotification;
import fr.zenberel.modules.common.ui.WebViewFragment;
import fr.zenberel.modules.notifications.ui.fragment.NotificationCategoriesPagerFragment;
import fr.zenberel.modules.video.ui.ChannelFragment;

import java.util.ArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The main screen as the launcher opens it, on the bundled config and the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        RunningApp.startServer();
    }

    @AfterClass
    public static void stopServer() {
        RunningApp.stopServer();
    }

    /** The module home shows in its tab. */
    static Fragment tab(MainActivity main) {
        return main.getHomeFragment().getChildFragmentManager().findFragmentById(R.id.pager);
    }

    /** Taps the view described so (a bar's icon holder is described by its source's name). */
    static void tap(View root, String description) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
        idle();
    }

    @Test
    public void startShowsTheStartModuleInHomeWithTheBarsOfTheConfig() throws Exception {
        MainActivity_ main = RunningApp.start();
        assertSame(main.getHomeFragment(), main.getCurrentModuleFragment());
        assertTrue(tab(main) instanceof DashboardPagerFragment);

        Toolbar toolbar = main.findViewById(R.id.toolbar);
        assertEquals("CC Côtière Montluel", main.getSupportActionBar().getTitle());
        // the top bar's first icon (settings) is the navigation icon, the others are actions: the menu
        assertEquals("Paramètres", toolbar.getNavigationContentDescription());
        assertEquals(1, toolbar.getMenu().size());
        assertEquals("Menu", toolbar.getMenu().getItem(0).getActionView().getContentDescription());

        // the bottom bar's icons of the modules in the app, the start module's selected
        ViewGroup bar = main.findViewById(R.id.bottomBar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        View last = bar.getChildAt(bar.getChildCount() - 1);
        assertEquals("Accueil", bar.getChildAt(0).getContentDescription());
        assertEquals("Notifications", last.getContentDescription());
        assertEquals(1f, bar.getChildAt(0).getAlpha(), 0);
        assertEquals(0.4f, last.getAlpha(), 0);
    }

    @Test
    public void bottomBarTapSwitchesTheModuleInHomeAndBackReturnsThenAsksToQuit() throws Exception {
        MainActivity_ main = RunningApp.start();
        ShadowDialog.reset(); // the location prompt of the notifications' geo push
        tap(main.findViewById(R.id.bottomBar), "Notifications");
        assertSame(main.getHomeFragment(), main.getCurrentModuleFragment());
        assertTrue(tab(main) instanceof NotificationCategoriesPagerFragment);
        ViewGroup bar = main.findViewById(R.id.bottomBar);
        assertEquals(1f, bar.getChildAt(bar.getChildCount() - 1).getAlpha(), 0);

        main.onBackPressed();
        idle();
        assertTrue(tab(main) instanceof DashboardPagerFragment);
        assertNull(ShadowDialog.getLatestDialog());

        main.onBackPressed();
        AlertDialog quit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(quit.isShowing());
        assertFalse(main.isFinishing());
        quit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void backOnHomeInKioskModeQuitsWithoutAsking() throws Exception {
        MainActivity_ main = RunningApp.start();
        ShadowDialog.reset();
        ClientConfig.set(new ClientConfig(0, 6736, ClientConfig.getInstance().rootUrl, ClientConfig.CUSTOMER_CITY, 0, null,
                false, 1, 1, ClientConfig.MODE_APP, true, "RELEASE"));
        main.onBackPressed();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(main.isFinishing());
    }

    @Test
    public void pushedOrDeepLinkedItemOpensItsScreen() throws Exception {
        PushNotification push = new PushNotification();
        push.setId(501);
        MainActivity_ main = RunningApp.start(RunningApp.launcherIntent().putExtra("baseItem", push));
        waitFor(() -> main.getCurrentModuleFragment() instanceof WebViewFragment);
        assertEquals("https://ville.example/travaux/lilas", main.getCurrentModuleFragment().getArguments().getString("url"));

        Intent link = RunningApp.launcherIntent().setData(Uri.parse("zenberel://open/data/module/12"));
        MainActivity_ linked = RunningApp.start(link);
        waitFor(() -> linked.getCurrentModuleFragment() instanceof ChannelFragment);
        assertEquals(12, ((ChannelFragment) linked.getCurrentModuleFragment()).getSourceId());
    }
}
