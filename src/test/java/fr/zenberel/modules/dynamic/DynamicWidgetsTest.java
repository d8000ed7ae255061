/*
 * Drives the running app under Robolectric against a local server started once for the class, then
 * finds home dashboard tiles by their visible text and checks what they show and what a tap opens.
 * widgets() measures and lays out the home page's RecyclerView so view holders exist for its
 * tiles, and widgetWith() scans those tiles for one holding a given line of text. Each test polls
 * with RunningApp.waitFor until the tile it needs has loaded. The last test also goes through a
 * tile's configuration activity, picking a category and then an item on a map, before returning to
 * the dashboard.
 */
package fr.zenberel.modules.dynamic;

import static fr.zenberel.app.RunningApp.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.material.tabs.TabLayout;

import fr.zenberel.app.MainActivity_;
import fr.zenberel.app.RunningApp;
import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.dashboard.DashboardFragment;
import fr.zenberel.modules.common.dashboard.data.DashboardManager;
import fr.zenberel.modules.common.ui.WebViewFragment;
import fr.zenberel.modules.common.widget.WidgetHolder;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The agenda's widgets on the home dashboard of the bundled config: carousel (widget 2), number (8), one item (9);
 * another item (10), whose screen adds its tile to the dashboard; the dynamic tile (3) configured, then opened.
 */
@RunWith(RobolectricTestRunner.class)
public class DynamicWidgetsTest {

    /**
     * The server is started once for every test in the class; the returned server object is not
     * needed here.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        RunningApp.startServer();
    }

    @AfterClass
    public static void stopServer() {
        RunningApp.stopServer();
    }

    /** The home dashboard's tiles (widget views), laid out. */
    static List<View> widgets(MainActivity_ main) {
        // The path to the tiles is three fragments deep: the home fragment in the main container,
        // its pager, and the DashboardFragment pages among the pager's children.
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.container);
        Fragment pager = home.getChildFragmentManager().findFragmentById(R.id.pager);
        RecyclerView grid = null;
        // When several dashboard pages have views, the last one met wins; pages without a view are
        // skipped because requireView would throw on them.
        for (Fragment page : pager.getChildFragmentManager().getFragments()) {
            if (page instanceof DashboardFragment && page.getView() != null) {
                grid = page.requireView().findViewById(R.id.recycler);
            }
        }
        // Robolectric does no layout pass of its own, so the grid is measured and laid out by hand
        // at 1080 by 20000 pixels, EXACTLY; only then are view holders bound for the positions
        // that fit, which findViewHolderForAdapterPosition below reads.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 20000);
        List<View> widgets = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            // Each row wraps the tile in its widgetContainer, and the tile view is that
            // container's first child.
            widgets.add(((ViewGroup) grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.widgetContainer)).getChildAt(0));
        }
        return widgets;
    }

    /**
     * The text must end a line: texts() ends each text with a newline, as the add-button check
     * below relies on, so "10" + "\n" matches a line reading or ending in "10". Returns null when
     * no tile has it yet, which the waitFor conditions poll on.
     */
    static View widgetWith(MainActivity_ main, String text) {
        for (View widget : widgets(main)) {
            if (texts(widget).contains(text + "\n")) {
                return widget;
            }
        }
        return null;
    }

    @Test
    public void carouselNumberAndItemWidgetsShowTheAgenda() throws Exception {
        MainActivity_ main = RunningApp.start();
        // number: the items the server lists in the agenda's categories
        RunningApp.waitFor(() -> widgetWith(main, "10") != null);
        // The tile found by its "10" line must also carry the agenda label.
        assertTrue(texts(widgetWith(main, "10")).contains("À l'agenda"));
        // carousel: up to 3 items with an image, latest end date first, titled
        RunningApp.waitFor(() -> widgetWith(main, "Festival des lumières") != null);
        String carousel = texts(widgetWith(main, "Festival des lumières"));
        // Order is checked by position in the joined text: the first title must come before the
        // second; the whole text is the failure message.
        assertTrue(carousel, carousel.indexOf("Festival des lumières") < carousel.indexOf("Peintres de la Côtière"));
        assertTrue(carousel.contains("Château de Montluel"));
        // one item: its name, a tap opens it
        RunningApp.waitFor(() -> widgetWith(main, "Webcam de la place") != null);
        widgetWith(main, "Webcam de la place").performClick();
        // idle runs the fragment transaction the click posted, so the container holds the new
        // screen.
        RunningApp.idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof WebViewFragment);
    }

    @Test
    public void itemWidgetOpensItsItemWhoseButtonPutsItsTileOnTheDashboard() throws Exception {
        MainActivity_ main = RunningApp.start();
        RunningApp.waitFor(() -> widgetWith(main, "Trail de la Côtière") != null);
        widgetWith(main, "Trail de la Côtière").performClick();
        RunningApp.idle();
        // The add button is taken to be the last child of the opened item's button bar; its text
        // is checked before it is clicked.
        ViewGroup bar = RunningApp.current(main).requireView().findViewById(R.id.button_bar);
        View add = bar.getChildAt(bar.getChildCount() - 1);
        assertEquals(main.getString(R.string.lp_common_add_to_dashboard) + "\n", texts(add));
        add.performClick();
        // still there after the app starts again: the widget's tile and the added one
        MainActivity_ again = RunningApp.start();
        RunningApp.waitFor(() -> widgets(again).stream().filter(w -> texts(w).contains("Trail de la Côtière\n")).count() == 2);
    }

    @Test
    public void tileConfiguredByCategoryThenItemOnTheMapShowsAndOpensThatItem() throws Exception {
        MainActivity_ main = RunningApp.start();
        WidgetHolder tile = null;
        // The tile is the visible holder on dashboard 1 whose source id is 3; with several, the
        // last one wins.
        for (WidgetHolder holder : DashboardManager.getInstance().getDashboard(1).getVisibleWidgetHolders()) {
            if (holder.getSource().getId() == 3) {
                tile = holder;
            }
        }
        // RunningApp.launch starts the configuration activity from the intent the tile's factory
        // builds for this holder and returns it.
        Activity configuration = RunningApp.launch(tile.getSource().getFactory().getCustomizableIntentBuilder(main, tile).get());
        FragmentManager screens = ((FragmentActivity) configuration).getSupportFragmentManager();
        // The categories screen appears only after its data arrives, hence the wait before reading
        // it by tag.
        RunningApp.waitFor(() -> screens.findFragmentByTag("categories") != null);
        // The categories fragment's root view is the RecyclerView itself.
        RecyclerView categories = (RecyclerView) screens.findFragmentByTag("categories").requireView();
        assertEquals(3, categories.getAdapter().getItemCount());
        RunningApp.row(categories, 2).performClick();
        RunningApp.idle();

        // The row click has replaced the categories screen by the items screen, found by its tag
        // after idle.
        Fragment items = screens.findFragmentByTag("items");
        RecyclerView list = items.requireView().findViewById(R.id.recycler_view);
        RunningApp.waitFor(() -> list.getAdapter().getItemCount() == 2);
        ((TabLayout) items.requireView().findViewById(R.id.tabs)).getTabAt(1).select();
        // Selecting the second tab swaps the list for the map, so the list is hidden.
        assertEquals(View.GONE, list.getVisibility());
        // The same id is used twice: once for the map screen inside the items fragment, once for
        // the SupportMapFragment inside that screen.
        Fragment mapScreen = items.getChildFragmentManager().findFragmentById(R.id.map);
        // A one-element array lets the callback lambda store the map it receives.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) mapScreen.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        // Waits until the map is ready and the item's single polygon has been drawn.
        RunningApp.waitFor(() -> map[0] != null && map[0].getPolygons().size() == 1);
        // fitted on the pond once the map is laid out
        RunningApp.waitFor(() -> Math.abs(map[0].getCameraPosition().target.latitude - 45.842) < 0.001);
        // A tap on the polygon selects its item and shows the item block below the map.
        map[0].clickPolygon(map[0].getPolygons().get(0));
        View block = mapScreen.requireView().findViewById(R.id.itemBlock);
        assertEquals(View.VISIBLE, block.getVisibility());
        // Tapping the block picks the item for the tile and finishes the configuration activity.
        block.performClick();
        assertTrue(configuration.isFinishing());

        // back on the dashboard (resumed), the tile shows the item
        for (Fragment page : main.getSupportFragmentManager().findFragmentById(R.id.container).getChildFragmentManager()
                .findFragmentById(R.id.pager).getChildFragmentManager().getFragments()) {
            // The dashboard pages are resumed by hand, as a return to the main activity would, so
            // they reload the tile with its new setting.
            page.onResume();
        }
        RunningApp.waitFor(() -> widgetWith(main, "Étang du Grand Marais") != null);
        widgetWith(main, "Étang du Grand Marais").performClick();
        // The tap must open a module screen whose top bar is titled with the item's name.
        RunningApp.waitFor(() -> "Étang du Grand Marais".equals(((AbstractModuleFragment) RunningApp.current(main)).getTopBarConfig().getTitle()));
    }
}
