package fr.zenberel.modules.dynamic;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import fr.zenberel.app.MainActivity_;
import fr.zenberel.app.RunningApp;
import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;
import fr.zenberel.modules.dynamic.ui.DynamicFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The dynamic module opened from the main screen, on the agenda of the stand-in server (dynamic/config_2.json).
 */
@RunWith(RobolectricTestRunner.class)
public class DynamicTest {

    @BeforeClass
    public static void startServer() throws Exception {
        RunningApp.startServer();
    }

    @AfterClass
    public static void stopServer() {
        RunningApp.stopServer();
    }

    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        ArrayListRecyclerAdapter<?, ?> adapter = (ArrayListRecyclerAdapter<?, ?>) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Object item = adapter.getItem(i);
            names.add(item instanceof fr.zenberel.modules.dynamic.core.model.Item ? ((fr.zenberel.modules.dynamic.core.model.Item) item).getName() : item.toString());
        }
        return names;
    }

    private static void tap(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        RunningApp.idle();
    }

    @Test
    public void browsesTheCategoryTreeWithTabsPeriodsAndSortOrders() throws Exception {
        MainActivity_ main = RunningApp.start();
        DynamicFragment fragment = (DynamicFragment) RunningApp.open(main, 2);
        RecyclerView list = fragment.requireView().findViewById(R.id.recyclerView);
        RunningApp.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        assertEquals(Arrays.asList("Événements", "Lieux à visiter", "Webcams"), names(list));

        tap(list, 1);
        assertEquals(Arrays.asList("Château de Montluel", "Office de tourisme", "Parc de la Sereine"), names(list));
        fragment.onBackPressed();
        tap(list, 0);
        assertEquals(Arrays.asList("Photographies d'autrefois", "Concert de l'harmonie", "Trail de la Côtière", "Peintres de la Côtière", "Festival des lumières"), names(list));
        ViewGroup filters = fragment.requireView().findViewById(R.id.filters);
        TabLayout categoryTabs = (TabLayout) filters.getChildAt(0);
        TabLayout periods = (TabLayout) filters.getChildAt(1);
        assertEquals(4, categoryTabs.getTabCount());
        categoryTabs.getTabAt(2).select();
        assertEquals(Arrays.asList("Photographies d'autrefois", "Peintres de la Côtière"), names(list));
        periods.getTabAt(1).select();
        assertEquals(Arrays.asList("Peintres de la Côtière"), names(list));
    }
}
