/*
 * Tests the home dashboard pager of MainActivity_ under Robolectric, with RunningApp starting the
 * server once per class and the app before each test. The helpers walk down from the pager on
 * every call. page picks the visible DashboardFragment among the pager's children, grid takes its
 * RecyclerView, tile takes the bound view at a position, and tileWith finds a position by its
 * text. The tests cover opening a module from a tile, BaseWidgetView backgrounds when a tile's
 * look changes, pull-to-refresh adding a tab per dashboard, and edits that persist in Hawk, reach
 * the server and survive a restart. The h1600dp qualifier keeps every tile laid out, which tile
 * relies on.
 */
package fr.zenberel.app.dashboard;

import static fr.zenberel.app.RunningApp.idle;
import static fr.zenberel.app.RunningApp.texts;
import static fr.zenberel.app.RunningApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.material.tabs.TabLayout;
import com.orhanobut.hawk.Hawk;

import fr.zenberel.app.MainActivity_;
import fr.zenberel.app.R;
import fr.zenberel.app.RunningApp;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.dashboard.DashboardFragment;
import fr.zenberel.modules.common.dashboard.data.Dashboard;
import fr.zenberel.modules.common.dashboard.data.DashboardManager;
import fr.zenberel.modules.common.dashboard.data.TileView;
import fr.zenberel.modules.common.widget.BaseWidgetView;
import fr.zenberel.modules.video.ui.ChannelFragment;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The dashboards as the app opens them: the start module (the "dashboard" source 1), shown in the home of the main
 * screen at start. Data from the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "h1600dp") // every tile on screen, below the bars and the banner
public class DashboardsTest {

    /**
     * The activity from the most recent RunningApp.start in this test; a restart inside a test
     * does not update it.
     */
    private MainActivity_ main;
    /**
     * Found once in start, so after a restart inside a test it still refers to the first
     * activity's pager.
     */
    private DashboardPagerFragment pager;

    @BeforeClass
    public static void startServer() throws Exception {
        RunningApp.startServer();
    }

    @AfterClass
    public static void stopServer() {
        RunningApp.stopServer();
    }

    @Before
    public void start() throws Exception {
        main = RunningApp.start();
        // the start module, in the home of the main screen
        pager = (DashboardPagerFragment) RunningApp.current(main).getChildFragmentManager().findFragmentById(R.id.pager);
    }

    /** The page on screen (the pager keeps its neighbours resumed too). */
    @SuppressWarnings("deprecation")
    private DashboardFragment page() {
        for (Fragment f : pager.getChildFragmentManager().getFragments()) {
            // Returns null when no page carries the visible hint, in which case grid throws a
            // NullPointerException.
            if (f instanceof DashboardFragment && f.getUserVisibleHint()) {
                return (DashboardFragment) f;
            }
        }
        return null;
    }

    private RecyclerView grid() {
        return page().requireView().findViewById(R.id.recycler);
    }

    private View tile(int position) {
        // findViewHolderForAdapterPosition returns null for positions that are not laid out; the
        // tall screen qualifier keeps every position laid out.
        return grid().findViewHolderForAdapterPosition(position).itemView;
    }

    /** The position of the tile showing this text. */
    private int tileWith(String text) {
        for (int i = 0; i < grid().getAdapter().getItemCount(); i++) {
            // The trailing newline makes the match end at a line break, so "Vidéos" does not match
            // a tile showing only "Vidéos de l'été".
            if (texts(tile(i)).contains(text + "\n")) {
                return i;
            }
        }
        // Throws instead of returning -1, so a caller can use the call itself as the assertion and
        // a failure names the missing text.
        throw new AssertionError("no tile " + text);
    }

    @Test
    public void startModuleShowsTheDashboardWhoseTileOpensItsModule() {
        assertEquals("fr.zenberel.app.dashboard.ModuleDashboardFactory", Config.getInstance().getLaunchOnStartup().getFactory().getClass().getName());
        // The pager shows the dashboard of source 1.
        assertEquals(1, pager.getSourceId());
        // one dashboard in the bundled config: no tab strip
        assertEquals(View.GONE, pager.requireView().findViewById(R.id.tabLayout).getVisibility());
        // only the widgets of the modules in the app: the videos tile, titled from the config's TILE layout
        int shown = DashboardManager.getInstance().getDashboard(1).getVisibleWidgetHolders().size();
        assertTrue(shown > 0);
        // The grid has exactly as many items as the dashboard has visible widget holders, so
        // hidden holders produce no tile.
        assertEquals(shown, grid().getAdapter().getItemCount());

        ((android.view.ViewGroup) tile(tileWith("Vidéos")).findViewById(R.id.widgetContainer)).getChildAt(0).performClick();
        // Lets the fragment transaction started by the click run before current(main) is read.
        idle();
        assertTrue(RunningApp.current(main) instanceof ChannelFragment);
    }

    @Test
    public void tileShownAgainInAColourDropsTheImageOfItsFormerLookStillLoading() throws Exception {
        // A widget built directly on the grid at position 0, given a fixed 300 by 300 size through
        // measure and layout.
        BaseWidgetView widget = new BaseWidgetView(grid(), 0);
        widget.itemView.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        widget.itemView.layout(0, 0, 300, 300);
        ObjectMapper mapper = new ObjectMapper();
        // The first init asks for an image background; the second, straight after, asks for a
        // colour while the image load is still pending.
        widget.init("Agenda", null, mapper.convertValue(Collections.singletonMap("backgroundImage", "icons/agenda.png"), TileView.class));
        widget.init("Agenda", null, mapper.convertValue(Collections.singletonMap("backgroundColor", "#1F618DFF"), TileView.class));
        // as long as the image takes to load (Picasso hands its loads over in batches, after 200 ms)
        for (int i = 0; i < 40 && widget.background.getDrawable() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertNull(widget.background.getDrawable());
        // The colour is read as RRGGBBAA, so #1F618DFF becomes ARGB 0xFF1F618D, with the alpha FF
        // moved to the front.
        assertEquals(0xFF1F618D, ((ColorDrawable) widget.background.getBackground()).getColor());
    }

    @Test
    public void pullToRefreshDownloadsTheConfigAndShowsATabPerDashboard() throws Exception {
        SwipeRefreshLayout swipe = pager.requireView().findViewById(R.id.swipe_layout);
        // Called directly, as a swipe gesture would call it.
        pager.onRefresh();
        // The refresh indicator turning off marks the end of the download.
        waitFor(() -> !swipe.isRefreshing());
        TabLayout tabs = pager.requireView().findViewById(R.id.tabLayout);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        // The downloaded config has two dashboards, so the tab strip appears with two tabs, the
        // second titled "Loisirs".
        assertEquals(2, tabs.getTabCount());
        assertEquals("Loisirs", tabs.getTabAt(1).getText().toString());
        ((ViewPager) pager.requireView().findViewById(R.id.pager)).setCurrentItem(1);
        idle();
        // There is no assert here because tileWith throws when the second dashboard lacks this
        // tile.
        tileWith("Vidéos de l'été");
    }

    @Test
    public void editedDashboardIsKeptAcrossARestartAndSentToTheServer() throws Exception {
        int shown = grid().getAdapter().getItemCount();
        int videos = tileWith("Vidéos");
        View widget = ((android.view.ViewGroup) tile(videos).findViewById(R.id.widgetContainer)).getChildAt(0);
        // A long click on the widget is handled and puts the dashboard in edit mode, which shows
        // the edit bar on the tile.
        assertTrue(widget.performLongClick());
        idle();
        assertEquals(View.VISIBLE, tile(videos).findViewById(R.id.editBar).getVisibility());
        tile(videos).findViewById(R.id.removeButton).performClick();
        idle();
        assertEquals(shown - 1, grid().getAdapter().getItemCount());
        // The edited list is saved in Hawk under "dashboard_home" with one entry fewer.
        assertEquals(shown - 1, ((List<?>) Hawk.get("dashboard_home")).size());
        // Sending to the server is asynchronous, so the test waits until the server's record of
        // dashboards is no longer empty.
        waitFor(() -> !sentDashboards().isEmpty());

        // the add button lists the widgets that still have room; the videos tile goes back
        page().requireView().findViewById(R.id.addButton).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        int offered = 0;
        // Scans the dialog's entries in order until "Vidéos", leaving offered at its position.
        while (!"Vidéos".equals(dialog.getListView().getAdapter().getItem(offered))) {
            offered++;
        }
        // Clicks that entry by position; the dialog is given no view and id 0.
        dialog.getListView().performItemClick(null, offered, 0);
        idle();
        // Adding the widget back restores the original tile count.
        assertEquals(shown, grid().getAdapter().getItemCount());
        // back leaves edit mode
        assertTrue(pager.onBackPressed());
        assertFalse(pager.onBackPressed());

        // a new start restores the saved customization
        Dashboard edited = DashboardManager.getInstance().getDashboard(1);
        RunningApp.start();
        Dashboard home = DashboardManager.getInstance().getDashboard(1);
        // The restart builds a new Dashboard instance, so a matching count below has to come from
        // the saved customization.
        assertNotSame(edited, home);
        assertEquals(shown, home.getVisibleWidgetHolders().size());
        // added at the end
        assertEquals(6, home.getVisibleWidgetHolders().get(shown - 1).getTileReference());
    }

    @SuppressWarnings("unchecked")
    private static Map<String, ?> sentDashboards() {
        try {
            // The map is a static field of the server's NotificationRoutes. It is read by
            // reflection, with setAccessible letting it be read whatever its visibility, and
            // get(null) works because the field is static.
            java.lang.reflect.Field field = Class.forName("fr.zenberel.stubserver.NotificationRoutes").getDeclaredField("DASHBOARDS");
            field.setAccessible(true);
            return (Map<String, ?>) field.get(null);
        } catch (ReflectiveOperationException e) {
            // Any lookup failure becomes a test failure instead of a checked exception.
            throw new AssertionError(e);
        }
    }
}
