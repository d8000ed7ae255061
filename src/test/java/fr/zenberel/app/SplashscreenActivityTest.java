/*
 * Runs the splash screen under Robolectric against a StubServer started once for the class, whose
 * URL reaches the app through the LmpApplication.ROOT_URL_PROPERTY system property. Each test
 * launches the splash and waits until it has queued its next activity. It then checks which screen
 * comes next and which config was loaded. startedAfterSplash is the shared path: launch, wait,
 * require the splash to be finishing, then take the started intent. RunningApp.resetBeans runs
 * before the server starts and after every test. serverData is shared so that a test can place
 * files for the server to serve partway through a run.
 */
package fr.zenberel.app;

import static fr.zenberel.app.RunningApp.launch;
import static fr.zenberel.app.RunningApp.launcherIntent;
import static fr.zenberel.app.RunningApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import fr.zenberel.modules.common.config.ClientConfig;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.model.item.Article;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.stubserver.StubServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashscreenActivityTest {

    /**
     * Temporary root the server serves from; the error test copies dataxml/data_6736.xml under it
     * before retrying.
     */
    private static Path serverData;
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        RunningApp.resetBeans();
        serverData = Files.createTempDirectory("stub-data");
        server = new StubServer(serverData.toFile());
        // Started with 0 and read back through getUrl, so no fixed address appears in the tests.
        server.start(0);
        // Set before any activity is launched; the first test checks that ClientConfig.rootUrl
        // ends up equal to this URL.
        System.setProperty(LmpApplication.ROOT_URL_PROPERTY, server.getUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        // System properties live for the whole JVM, so the URL is removed for the test classes
        // that run later in the same JVM.
        System.clearProperty(LmpApplication.ROOT_URL_PROPERTY);
    }

    @After
    public void resetBeans() throws Exception {
        RunningApp.resetBeans();
    }

    /**
     * Launches the given intent and returns the intent the splash passes control to, failing if
     * the splash does not finish itself.
     */
    private static Intent startedAfterSplash(Intent intent) throws Exception {
        Activity splash = launch(intent);
        // Loading is asynchronous, so the next activity appears only after some looper work; peek
        // leaves it queued.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertTrue(splash.isFinishing());
        // getNextStartedActivity takes the intent off the queue, so this helper can be used only
        // once per launch.
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void launcherLoadsTheBundledConfigAndOpensTheMainScreen() throws Exception {
        Intent main = startedAfterSplash(launcherIntent());

        assertEquals("fr.zenberel.app.MainActivity_", main.getComponent().getClassName());
        // A plain launcher intent carries no item, so the main screen gets no "baseItem" extra.
        assertNull(main.getSerializableExtra("baseItem"));
        assertEquals(6736, Config.getInstance().getId());
        assertEquals("CC Côtière Montluel", Config.getInstance().getAppName());
        assertEquals(server.getUrl(), ClientConfig.getInstance().rootUrl);
        // Beans are reset before every test, so exactly one launch has been counted here.
        assertEquals(1, ((LmpApplication) RuntimeEnvironment.getApplication()).getLaunchCount());
    }

    @Test
    public void pushedOrDeepLinkedItemGoesToTheMainScreen() throws Exception {
        Article pushed = new Article();
        pushed.setId(7);
        Intent push = launcherIntent().putExtra("baseItem", pushed);
        // A pushed item passes through the splash as the same serializable extra, checked by its
        // id 7.
        assertEquals(7, ((BaseItem) startedAfterSplash(push).getSerializableExtra("baseItem")).getId());

        // The deep link's path ends in article/42, so the splash builds an Article with id 42 and
        // passes it on under "baseItem".
        Intent deepLink = launcherIntent().setData(Uri.parse("zenberel://open/data/article/42"));
        BaseItem linked = (BaseItem) startedAfterSplash(deepLink).getSerializableExtra("baseItem");
        assertTrue(linked instanceof Article);
        assertEquals(42, linked.getId());
    }

    @Test
    public void unreadableConfigShowsTheErrorStateAndRetryLoadsTheDownload() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Writes a truncated document into the files dir under the asset's name, so the local
        // config exists but cannot be parsed.
        FileUtils.writeStringToFile(new File(context.getFilesDir(), "data_6736.xml"), "<config", "UTF-8");
        Activity splash = launch(launcherIntent());
        View error = splash.findViewById(R.id.splashError);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, error.getVisibility());
        // Once the error shows, the loading view is gone rather than shown next to it.
        assertEquals(View.GONE, splash.findViewById(R.id.splashLoading).getVisibility());

        // the server now has the config: retry downloads it
        FileUtils.copyInputStreamToFile(context.getAssets().open("data_6736.xml"),
                serverData.resolve("dataxml/data_6736.xml").toFile());
        // Retry goes back to the server, which now serves a parsable copy, so the load succeeds
        // and the main screen follows.
        splash.findViewById(R.id.retryButton).performClick();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals("fr.zenberel.app.MainActivity_", shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // Id 6736 shows that the downloaded config was loaded, not the broken local file.
        assertEquals(6736, Config.getInstance().getId());
    }
}
