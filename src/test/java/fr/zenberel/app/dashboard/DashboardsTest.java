package fr.zenberel.app.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.orhanobut.hawk.Hawk;

import fr.zenberel.app.RunningApp;
import fr.zenberel.app.R;
import fr.zenberel.app.SplashscreenActivity_;
import fr.zenberel.modules.common.AbstractActivity;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.config.Source;
import fr.zenberel.modules.common.dashboard.DashboardFragment;
import fr.zenberel.modules.common.dashboard.data.Dashboard;
import fr.zenberel.modules.common.dashboard.data.DashboardManager;
import fr.zenberel.modules.video.ui.ChannelFragment;
import fr.zenberel.stubserver.StubServer;

import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The dashboards as the app opens them: splash (config, factories), then the start module (the "dashboard" source)
 * built by its factory and opened in an AbstractActivity, as HomeFragment does in the main screen (which does not
 * compile yet). Data from the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardsTest {

    /** The main screen's base: module fragments in R.id.container. */
    public static class Host extends AbstractActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }
    }

    private static StubServer server;
    private Host host;
    private DashboardPagerFragment pager;

    @BeforeClass
    public static void startServer() throws Exception {
        server = RunningApp.startServer();
    }

    @AfterClass
    public static void stopServer() {
        RunningApp.stopServer();
    }

    @Before
    public void setUp() throws Exception {
        RunningApp.resetBeans();
        Activity splash = Robolectric.buildActivity(SplashscreenActivity_.class).setup().get();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        host = Robolectric.buildActivity(Host.class).setup().get();
        openStartModule();
    }

    private void openStartModule() {
        Source start = Config.getInstance().getLaunchOnStartup();
        host.openFragment(start.getFactory().getFragmentBuilder(host, start).build());
        idle();
        pager = (DashboardPagerFragment) host.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Runs the main looper until the condition holds (loading runs on other threads). */
    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page on screen (the pager keeps its neighbours resumed too). */
    @SuppressWarnings("deprecation")
    private DashboardFragment page() {
        for (Fragment f : pager.getChildFragmentManager().getFragments()) {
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
        return grid().findViewHolderForAdapterPosition(position).itemView;
    }

    /** The position of the tile showing this text. */
    private int tileWith(String text) {
        for (int i = 0; i < grid().getAdapter().getItemCount(); i++) {
            if (texts(tile(i)).contains(text + "\n")) {
                return i;
            }
        }
        throw new AssertionError("no tile " + text);
    }

    @Test
    public void startModuleShowsTheDashboardWhoseTileOpensItsModule() {
        assertEquals("fr.zenberel.app.dashboard.ModuleDashboardFactory", Config.getInstance().getLaunchOnStartup().getFactory().getClass().getName());
        // one dashboard in the bundled config: no tab strip
        assertEquals(View.GONE, pager.requireView().findViewById(R.id.tabLayout).getVisibility());
        // only the widgets of the modules in the app: the videos tile, titled from the config's TILE layout
        int shown = DashboardManager.getInstance().getDashboard(1).getVisibleWidgetHolders().size();
        assertTrue(shown > 0);
        assertEquals(shown, grid().getAdapter().getItemCount());

        ((android.view.ViewGroup) tile(tileWith("Vidéos")).findViewById(R.id.widgetContainer)).getChildAt(0).performClick();
        idle();
        assertTrue(host.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ChannelFragment);
    }

    @Test
    public void pullToRefreshDownloadsTheConfigAndShowsATabPerDashboard() throws Exception {
        SwipeRefreshLayout swipe = pager.requireView().findViewById(R.id.swipe_layout);
        pager.onRefresh();
        waitFor(() -> !swipe.isRefreshing());
        TabLayout tabs = pager.requireView().findViewById(R.id.tabLayout);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals(2, tabs.getTabCount());
        assertEquals("Loisirs", tabs.getTabAt(1).getText().toString());
        ((ViewPager) pager.requireView().findViewById(R.id.pager)).setCurrentItem(1);
        idle();
        tileWith("Vidéos de l'été");
    }

    @Test
    public void editedDashboardIsKeptAcrossARestartAndSentToTheServer() throws Exception {
        int shown = grid().getAdapter().getItemCount();
        int videos = tileWith("Vidéos");
        View widget = ((android.view.ViewGroup) tile(videos).findViewById(R.id.widgetContainer)).getChildAt(0);
        assertTrue(widget.performLongClick());
        idle();
        assertEquals(View.VISIBLE, tile(videos).findViewById(R.id.editBar).getVisibility());
        tile(videos).findViewById(R.id.removeButton).performClick();
        idle();
        assertEquals(shown - 1, grid().getAdapter().getItemCount());
        assertEquals(shown - 1, ((List<?>) Hawk.get("dashboard_home")).size());
        waitFor(() -> !sentDashboards().isEmpty());
        assertFalse(sentDashboards().isEmpty());

        // the add button lists the widgets that still have room; the videos tile goes back
        page().requireView().findViewById(R.id.addButton).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        int offered = 0;
        while (!"Vidéos".equals(dialog.getListView().getAdapter().getItem(offered))) {
            offered++;
        }
        dialog.getListView().performItemClick(null, offered, 0);
        idle();
        assertEquals(shown, grid().getAdapter().getItemCount());
        // back leaves edit mode
        assertTrue(pager.onBackPressed());
        assertFalse(pager.onBackPressed());

        // a new start restores the saved customization
        DashboardManager.getInstance().loadDashboards(host);
        Dashboard home = DashboardManager.getInstance().getDashboard(1);
        assertEquals(shown, home.getVisibleWidgetHolders().size());
        // added at the end
        assertEquals(6, home.getVisibleWidgetHolders().get(shown - 1).getTileReference());
    }

    @SuppressWarnings("unchecked")
    private static Map<String, ?> sentDashboards() {
        try {
            java.lang.reflect.Field field = Class.forName("fr.zenberel.stubserver.NotificationRoutes").getDeclaredField("DASHBOARDS");
            field.setAccessible(true);
            return (Map<String, ?>) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }
}
