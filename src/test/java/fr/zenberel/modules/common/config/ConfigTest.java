/*
 * Tests how the app configuration is loaded and the rules a loaded Config applies. Loading is
 * covered from the bundled file, by download, through a production id redirect and under a forced
 * app id that expires at midnight. A loaded Config is tested for mapping items to screens, keeping
 * the factory registry, sending authenticated sources to login first, dropping sources of unknown
 * modules, telling available modules from used ones, and picking localized parameters. setUp
 * points the client at a mock server with app id 6736, sets up Hawk without encryption and
 * registers the shared weather factory. await turns the asynchronous loader callback into a
 * blocking call, and load parses an XML string directly.
 */
package fr.zenberel.modules.common.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Parcel;

import org.robolectric.RuntimeEnvironment;

import com.orhanobut.hawk.Hawk;
import com.orhanobut.hawk.NoEncryption;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.BaseModuleFactory;
import fr.zenberel.modules.common.LocalizedString;
import fr.zenberel.modules.common.ModuleFragmentListener;
import fr.zenberel.modules.common.model.item.App;
import fr.zenberel.modules.common.model.item.Module;
import fr.zenberel.modules.common.model.item.Network;
import fr.zenberel.modules.common.modules.ModuleType;
import fr.zenberel.modules.common.modules.moduleLogin.LoginInterface;
import fr.zenberel.modules.common.ui.SimpleTextFragment;
import fr.zenberel.modules.common.ui.SimpleTextFragment_;
import fr.zenberel.modules.common.ui.WebViewFragment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.androidannotations.api.builder.FragmentBuilder;
import org.apache.commons.io.FileUtils;
import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigTest {

    /**
     * Stands for a module: opens a text screen; as LOGIN it gates authenticated sources.
     */
    public static class TestFactory extends BaseModuleFactory implements LoginInterface {
        private final ModuleType type;

        public TestFactory(ModuleType type) {
            this.type = type;
        }

        @Override
        public ModuleType getType() {
            return type;
        }

        @Override
        protected FragmentBuilder<?, ? extends AbstractModuleFragment> buildFragmentBuilder(Context context, Source source) {
            return SimpleTextFragment_.builder();
        }

        @Override
        public boolean isConnected() {
            // Always false, so once this factory is registered as LOGIN every authenticated source
            // is expected to demand a login.
            return false;
        }

        @Override
        public FragmentBuilder<?, ? extends AbstractModuleFragment> getLoginFragment(Context c, Source s, long sourceIdToLaunch, boolean message) {
            // Passes the id of the source to open after login as "sourceIdArg", so a test can read
            // which source triggered the login.
            return SimpleTextFragment_.builder().arg("sourceIdArg", sourceIdToLaunch);
        }
    }

    /**
     * A host screen that records the fragments it is asked to open.
     */
    static class Host extends ContextWrapper implements ModuleFragmentListener {
        /**
         * Fragments are kept in the order openFragment was called.
         */
        final List<AbstractModuleFragment> opened = new ArrayList<>();

        Host(Context base) {
            super(base);
        }

        @Override
        public void openFragment(AbstractModuleFragment fragment) {
            opened.add(fragment);
        }

        @Override
        public void removeFragment(int count) {
        }

        @Override
        public void requestNavigationUpdate() {
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();
    /**
     * Static and shared so DeepLinkAnalyserTest registers the same instance, which lets assertSame
     * compare factories.
     */
    static final TestFactory WEATHER = new TestFactory(ModuleType.WEATHER);

    @Before
    public void setUp() throws Exception {
        server.start();
        String root = server.url("/api").toString();
        // App id 6736 matches the bundled configuration; the root URL sends downloads to the mock
        // server.
        ClientConfig.set(new ClientConfig(0, 6736, root, ClientConfig.CUSTOMER_CITY, 0, null, false, 1, 1, ClientConfig.MODE_APP, false, "RELEASE"));
        // Hawk storage is set up before any loading, with encryption turned off.
        Hawk.init(context).setEncryption(new NoEncryption()).build();
        registerWeather();
    }

    public static void registerWeather() {
        // Fully qualified because the simple name Config here refers to the imported Robolectric
        // annotation.
        fr.zenberel.modules.common.config.Config.registerFactory(WEATHER);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        // Tests that freeze the Joda clock would otherwise leave it fixed for later tests.
        DateTimeUtils.setCurrentMillisSystem();
    }

    /**
     * On a load error only the latch is released, so the result stays null; the assertion fails if
     * neither callback comes within 10 s.
     */
    static fr.zenberel.modules.common.config.Config await(LoaderCall call) throws InterruptedException {
        final fr.zenberel.modules.common.config.Config[] result = new fr.zenberel.modules.common.config.Config[1];
        final CountDownLatch latch = new CountDownLatch(1);
        call.run(new ConfigLoaderManager.OnConfigurationLoaded() {
            @Override
            public void onConfigurationError() {
                latch.countDown();
            }

            @Override
            public void onConfigurationLoaded(fr.zenberel.modules.common.config.Config config) {
                result[0] = config;
                latch.countDown();
            }
        });
        assertTrue(latch.await(10, TimeUnit.SECONDS));
        return result[0];
    }

    interface LoaderCall {
        void run(ConfigLoaderManager.OnConfigurationLoaded callback);
    }

    public static fr.zenberel.modules.common.config.Config loadBundled(Context context) throws InterruptedException {
        // Loads the local file for app 6736 if one exists, else the loader may try a download.
        return await(cb -> new ConfigLoaderManager(context).loadLocalOrTryToDownloadConfig(6736, cb));
    }

    private fr.zenberel.modules.common.config.Config load(String xml) throws Exception {
        fr.zenberel.modules.common.config.Config config = fr.zenberel.modules.common.config.Config.newInstance();
        // Parses the XML from UTF-8 bytes without touching files or the network.
        config.loadData(1, new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), context);
        return config;
    }

    // Jobs ----------------------------------------------------------------------------------------

    @Test
    public void loadsTheBundledConfig() throws Exception {
        fr.zenberel.modules.common.config.Config config = loadBundled(context);
        fr.zenberel.modules.common.config.Config.setInstance(config);

        assertEquals(6736, config.getId());
        assertEquals("CC Côtière Montluel", config.getAppName());
        assertEquals(MenuDisplayType.SLIDE_LEFT, config.getMenuDisplayType());
        assertTrue(config.getAppConfig().isGeoPushSupport());
        assertEquals(1, config.getMultiVersions().size());
        assertEquals(1, config.getDashboards().size());
        // Source 4 is the weather source of the bundled file; the bottom bar icon at index 2 and
        // the first dashboard widget are expected to hold that very instance.
        Source weather = config.getSource(4);
        assertEquals("WEATHER_AIR_QUALITY", weather.getString("renderType"));
        assertSame(weather, config.getBottomBar().getIcon(2).getSource());
        assertSame(weather, config.getDashboards().get(0).getWidgetHolders().get(0).getSource());
        assertNotEquals(0, config.getUiLayouts().getLayout("WEATHER_AIR_QUALITY").getLayoutId());
        // The tile view of the dashboard widget is expected to use the layout registered as TILE.
        assertEquals(config.getUiLayouts().getLayout("TILE").getLayoutId(),
                config.getDashboards().get(0).getWidgetHolders().get(0).getTileView().getLayoutId());
    }

    @Test
    public void downloadsANewerConfigAndReplacesTheStoredFile() throws Exception {
        server.enqueue(new MockResponse().setBody("<config id=\"6736\" name=\"Downloaded\"/>"));

        fr.zenberel.modules.common.config.Config config = await(cb -> new ConfigLoaderManager(context).downloadConfig(6736, cb));

        assertEquals("Downloaded", config.getAppName());
        // Download path: root, then dataxml, app id, platform and a parent=0 query.
        assertEquals("/api/dataxml/6736/ANDROID/?parent=0", server.takeRequest().getPath());
        // The downloaded XML is written as data_6736.xml in the files directory, and a later local
        // load reads it instead of the bundled file.
        assertTrue(new File(context.getFilesDir(), "data_6736.xml").exists());
        assertEquals("Downloaded", loadBundled(context).getAppName());
    }

    @Test
    public void followsTheProductionId() throws Exception {
        // A local file for app 100 that names 6736 as its production id redirects the load to
        // 6736.
        FileUtils.write(new File(context.getFilesDir(), "data_100.xml"), "<config id=\"100\" productionId=\"6736\"/>", StandardCharsets.UTF_8);

        assertEquals(6736, await(cb -> new ConfigLoaderManager(context).loadLocalConfig(100, cb)).getId());

        // Once app id 100 is forced, the redirect is not followed.
        ConfigLoaderManager.forceAppId(100);
        assertEquals(100, await(cb -> new ConfigLoaderManager(context).loadLocalConfig(100, cb)).getId());
    }

    @Test
    public void aForcedVersionHoldsUntilTheNextMidnight() {
        // Start of tomorrow; the forcing holds one millisecond before it and has lapsed exactly at
        // it, so getAppId returns the configured 6736 again.
        DateTime midnight = DateTime.now().plusDays(1).withMillisOfDay(0);
        ConfigLoaderManager.forceAppId(42);

        DateTimeUtils.setCurrentMillisFixed(midnight.getMillis() - 1);
        assertEquals(42, ConfigLoaderManager.getAppId());

        DateTimeUtils.setCurrentMillisFixed(midnight.getMillis());
        assertFalse(ConfigLoaderManager.isAppIdForced());
        assertEquals(6736, ConfigLoaderManager.getAppId());
    }

    @Test
    public void anItemOpensTheScreenThatShowsIt() throws Exception {
        fr.zenberel.modules.common.config.Config config = loadBundled(context);

        // Module 4 is the weather source, so it maps to that factory's text fragment builder; an
        // App with id 6736 starting on module 4 maps the same way.
        Object module = config.getDataModelUi(context, new Module(4), null);
        assertTrue(module instanceof SimpleTextFragment_.FragmentBuilder_);
        assertTrue(config.getDataModelUi(context, new App(6736, new Module(4)), null) instanceof SimpleTextFragment_.FragmentBuilder_);

        // A Network link opens in a WebViewFragment with its url as argument when the flag is
        // false and as an ACTION_VIEW Intent when true; module 999 is absent and gives null.
        Object web = config.getDataModelUi(context, new Network("Site", "https://example.org", false), null);
        assertEquals("https://example.org", ((WebViewFragment) web).getArguments().getString("url"));
        Intent out = (Intent) config.getDataModelUi(context, new Network("Site", "https://example.org", true), null);
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertNull(config.getDataModelUi(context, new Module(999), null));
    }

    // Rules ---------------------------------------------------------------------------------------

    @Test
    public void theFactoryRegistrySurvivesANewConfig() throws Exception {
        fr.zenberel.modules.common.config.Config config = loadBundled(context);

        // The registry has to outlive setInstance, so the new Config still resolves WEATHER to the
        // factory registered in setUp.
        fr.zenberel.modules.common.config.Config.setInstance(config);

        assertSame(WEATHER, config.getSource(4).getFactory());
        assertSame(WEATHER, fr.zenberel.modules.common.config.Config.getInstance().getModuleFactory(ModuleType.WEATHER));
    }

    @Test
    public void authenticatedSourcesOpenTheLoginFirst() throws Exception {
        // Registering a LOGIN factory makes source 1, marked authenticated, depend on login.
        fr.zenberel.modules.common.config.Config.registerFactory(new TestFactory(ModuleType.LOGIN));
        fr.zenberel.modules.common.config.Config.setInstance(load("<config><sources>"
                + "<source id=\"1\" type=\"weather\" authenticated=\"true\"/><source id=\"2\" type=\"login\"/>"
                + "</sources></config>"));
        Source source = fr.zenberel.modules.common.config.Config.getInstance().getSource(1);
        Host host = new Host(context);

        // Instead of a builder, null is returned and the login fragment is opened on the host,
        // carrying source id 1.
        assertNull(source.getFactory().getFragmentBuilder(host, source));
        assertEquals(1L, host.opened.get(0).getArguments().getLong("sourceIdArg"));
        assertTrue(host.opened.get(0) instanceof SimpleTextFragment);
    }

    @Test
    public void sourcesOfModulesMissingFromTheAppAreLeftOut() throws Exception {
        fr.zenberel.modules.common.config.Config config = load("<config><sources>"
                + "<source id=\"1\" type=\"weather\"/><source id=\"2\" type=\"unknown\"/><source id=\"3\" type=\"genericvail\"/>"
                + "</sources><bottomBar><icon source=\"2\"/><icon source=\"1\"/></bottomBar></config>");

        // A source with an unknown type is dropped, and so is the bottom bar icon pointing at it,
        // leaving index 0 empty; the icon for source 1 stays.
        assertNull(config.getSource(2));
        assertNull(config.getBottomBar().getIcon(0));
        assertTrue(config.getBottomBar().contains(1L));
        // No factory is registered for genericvail, so that module is unavailable; weather counts
        // as used because the bottom bar reaches it.
        assertFalse(config.isModuleAvailable(ModuleType.GENERIC_VAIL));
        assertTrue(config.isModuleUsed(ModuleType.WEATHER));
    }

    @Test
    public void usedModulesAreTheOnesReachableFromTheApp() throws Exception {
        fr.zenberel.modules.common.config.Config config = load("<config><sources><source id=\"1\" type=\"weather\"/></sources></config>");

        assertTrue(config.isModuleAvailable(ModuleType.WEATHER));
        // A source defined with nothing in the app pointing at it makes its module available but
        // not used.
        assertFalse(config.isModuleUsed(ModuleType.WEATHER));
    }

    @Test
    public void sourceParamsAndTextsFollowTheAppLanguage() throws Exception {
        fr.zenberel.modules.common.config.Config config = load("<config><sources><source id=\"1\" type=\"weather\">"
                + "<param name=\"on\">true</param>"
                + "<param name=\"cgu\"><text lang=\"fr\">fr-url</text><text lang=\"en\">en-url</text></param>"
                + "</source></sources></config>");
        Source source = config.getSource(1);
        LocalizedString cgu = source.getLocalizedString("cgu");

        // Parameters parse as booleans, and missing names return the caller's default.
        assertTrue(source.getBoolean("on", false));
        assertFalse(source.getBoolean("off", false));
        assertEquals("x", source.getString("off", "x"));
        Locale system = Locale.getDefault();
        // English picks the en text; German has no text and falls back to fr; a Parcel round trip
        // keeps the texts.
        Locale.setDefault(Locale.ENGLISH);
        assertEquals("en-url", cgu.get());
        Locale.setDefault(Locale.GERMAN);
        assertEquals("fr-url", cgu.get());
        Locale.setDefault(Locale.FRENCH);
        Parcel parcel = Parcel.obtain();
        cgu.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertEquals("fr-url", LocalizedString.CREATOR.createFromParcel(parcel).get());
        Locale.setDefault(system);
    }
}
