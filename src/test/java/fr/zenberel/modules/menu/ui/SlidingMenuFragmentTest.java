package fr.zenberel.modules.menu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import fr.zenberel.modules.common.config.ClientConfig;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.config.Source;
import fr.zenberel.modules.common.navigation.NavigationListener;
import fr.zenberel.modules.common.utils.ImageUtils;
import fr.zenberel.modules.menu.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The sliding menu in the main screen's layout, set up as MainActivity.initFragments does (MainActivity itself
 * does not compile yet), on the bundled config.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class SlidingMenuFragmentTest {

    /** Hosts the menu in lp_app_main and records the modules it starts. */
    public static class Host extends AppCompatActivity implements NavigationListener {
        final List<Source> started = new ArrayList<>();
        SlidingMenuFragment menu;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.lp_app_main);
            menu = SlidingMenuFragment_.builder().build();
            menu.setup(findViewById(R.id.nav_drawer_container), findViewById(R.id.drawerLayout));
            getSupportFragmentManager().beginTransaction().replace(R.id.nav_drawer_container, menu).commitNow();
        }

        @Override
        public void startModule(Source source, boolean removeAllViews) {
            started.add(source);
        }
    }

    private Host host;

    @Before
    public void setUp() throws Exception {
        // as LmpApplication does at start: the menu icons are loaded by Picasso from the client's server
        ClientConfig.set(new ClientConfig(0, 6736, "https://appli.example/zenberel/api", ClientConfig.CUSTOMER_CITY, 0, null,
                false, 1, 1, ClientConfig.MODE_APP, false, "RELEASE"));
        ImageUtils.initPicasso(RuntimeEnvironment.getApplication());
        Config.getInstance().registerFactories();
        Config config = Config.newInstance();
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("data_6736.xml")) {
            config.loadData(6736, in, RuntimeEnvironment.getApplication());
        }
        Config.setInstance(config);
        host = Robolectric.buildActivity(Host.class).setup().get();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsTheMenuEntriesAndATapStartsItsModule() {
        // (the drawer's slide runs on animation frames, which this host does not draw: its open state is not asserted)
        host.menu.openDrawer();
        idle();
        RecyclerView list = host.findViewById(R.id.menuList);
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 5000);

        // one line per menu entry whose module is in the app, titled as the config says
        Config.Bar menu = Config.getInstance().getMenu();
        List<Source> sources = new ArrayList<>();
        for (int i = 0; i < menu.getIconNumber(); i++) {
            if (menu.getIcon(i) != null) {
                sources.add(menu.getIcon(i).getSource());
            }
        }
        assertEquals(sources.size(), list.getChildCount());
        View newsletter = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if ("Newsletter".contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText())) {
                newsletter = list.getChildAt(i);
            }
        }
        newsletter.performClick();
        assertEquals(13L, host.started.get(0).getId());

        host.menu.close();
        idle();
        assertFalse(host.menu.isDrawerOpen());
    }

    @Test
    public void disabledDrawerLocksClosedUntilEnabled() {
        DrawerLayout drawer = host.findViewById(R.id.drawerLayout);
        View container = host.findViewById(R.id.nav_drawer_container);
        host.menu.disableDrawer();
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(container));
        host.menu.enableDrawer();
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(container));
    }
}
