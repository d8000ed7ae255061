package fr.zenberel.modules.appswitch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.app.MainActivity_;
import fr.zenberel.app.R;
import fr.zenberel.app.RunningApp;
import fr.zenberel.modules.appswitch.core.model.AppVersion;
import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app switcher (source 10 of the bundled config, the menu's "Communes") on the stand-in server's app list
 * (stubs/server/data/appswitch/apps.json) and configs (dataxml/data_70xx.xml).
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

    /** The switcher opened from the main screen, its list loaded. */
    private RecyclerView openSwitcher() throws Exception {
        main = RunningApp.start();
        RunningApp.open(main, 10);
        RecyclerView list = main.findViewById(R.id.recyclerView);
        RunningApp.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return list;
    }

    @SuppressWarnings("unchecked")
    private static List<String> names(RecyclerView list) {
        ArrayListRecyclerAdapter<AppVersion, ?> adapter = (ArrayListRecyclerAdapter<AppVersion, ?>) list.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            names.add(adapter.getItem(i).getName());
        }
        return names;
    }

    private static void locateAt(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(1);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    @Test
    public void listsTheAppsNearestFirstThenByName() throws Exception {
        locateAt(45.8517, 5.0758); // Dagneux
        RecyclerView list = openSwitcher();
        assertEquals(Arrays.asList("Dagneux", "Montluel", "Balan", "Niévroz", "La Boisse", "Beynost", "CC Côtière Montluel"), names(list));

        // Montluel and its tourist office are at the same place; the office shows in searches only
        ((EditText) main.findViewById(R.id.search)).setText("montluel");
        assertEquals(Arrays.asList("Montluel", "Montluel - Office de tourisme", "CC Côtière Montluel"), names(list));
    }
}
