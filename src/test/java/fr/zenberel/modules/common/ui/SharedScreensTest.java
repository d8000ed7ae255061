/*
 * Runs the app's main activity under Robolectric against a local server that RunningApp starts
 * once per class, and checks the screens that modules share. Tests open screens either by module
 * id or by building fragments directly. They let the main looper run through idle or waitFor, then
 * read the outcome from Robolectric shadows: loaded URLs, evaluated JavaScript, started intents,
 * and which fragment fills the container. Small helpers find the shown fragment, tap a toolbar's
 * navigation button and report which of a list's four state views is visible.
 */
package fr.zenberel.modules.common.ui;

import static fr.zenberel.app.RunningApp.idle;
import static fr.zenberel.app.RunningApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.ObjectMapper;

import fr.zenberel.app.HomeFragment;
import fr.zenberel.app.MainActivity_;
import fr.zenberel.app.R;
import fr.zenberel.app.RunningApp;
import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.BaseJavascriptInterface;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.modules.ModuleType;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.common.rest.httpconverter.jsonconverter.CustomJacksonHttpMessageConverter;
import fr.zenberel.modules.common.utils.ShareUtils;
import fr.zenberel.modules.newsletter.NewsLetterUtil;
import fr.zenberel.modules.newsletter.NewsletterJavascriptInterface;
import fr.zenberel.modules.video.ui.ChannelFragment;
import fr.zenberel.modules.video.ui.ChannelFragment_;

import java.util.Collections;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The common screens (web page, simple text, image pager, lists, top bar) as the running app shows them. */
@RunWith(RobolectricTestRunner.class)
public class SharedScreensTest {

    @BeforeClass
    public static void startServer() throws Exception {
        RunningApp.startServer();
    }

    @AfterClass
    public static void stopServer() {
        RunningApp.stopServer();
    }

    /**
     * The fragment in R.id.container is the screen on display. Tests compare it before and after
     * each navigation.
     */
    private static Fragment shown(MainActivity_ main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * The navigation icon is reached as an ImageButton child of the toolbar, and every such child
     * is clicked. idle then lets the resulting navigation run before the caller asserts.
     */
    private static void tapNavigationIcon(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        idle();
    }

    @Test
    public void webPageLoadsItsUrlWithTheModulesJsBridges() throws Exception {
        MainActivity_ main = RunningApp.start();
        // Module 13 opens a web page whose loaded URL is checked exactly.
        WebView page = RunningApp.open(main, 13).requireView().findViewById(R.id.webView);
        assertEquals("https://appli.example/zenberel/api/newsletter/6736/", shadowOf(page).getLastLoadedUrl());
        // Besides the newsletter bridge used below, the page also carries a bridge named
        // lmp_notifications.
        assertNotNull(shadowOf(page).getJavascriptInterface("lmp_notifications"));

        ((NewsletterJavascriptInterface) shadowOf(page).getJavascriptInterface("lmp_newsletter")).registered();
        // Calling registered as the page would do must record the registration and also call back
        // into the page. idle runs the posted work before both checks.
        idle();
        assertTrue(NewsLetterUtil.hasRegisteredToNewsletter(main));
        assertTrue(shadowOf(page).getLastEvaluatedJavascript(), shadowOf(page).getLastEvaluatedJavascript().contains("registered"));
    }

    @Test
    public void bridgeCalledOnThePagesOwnThreadAnswersAPageMadeInTheActivity() throws Exception {
        MainActivity_ main = RunningApp.start();
        WebView page = new WebView(main);
        // The bridge comes straight from the newsletter factory for a page built in the activity,
        // not from an opened screen.
        BaseJavascriptInterface bridge = Config.getInstance().getModuleFactory(ModuleType.NEWSLETTER).getJavascriptInterface(page);
        // a page calls its bridges on a thread of its own
        Thread pageThread = new Thread(((NewsletterJavascriptInterface) bridge)::registered);
        pageThread.start();
        // join makes sure the call has finished on its own thread. idle then runs what it posted
        // to the main looper, after which the callback script is the last one evaluated on the
        // page.
        pageThread.join();
        idle();
        assertEquals("_lmp_newsletter_registeredCallback()", shadowOf(page).getLastEvaluatedJavascript());
    }

    @Test
    public void sharingOneFileOrNoneSendsIt() throws Exception {
        MainActivity_ main = RunningApp.start();
        // With one file, no text and the images content type, a single ACTION_SEND is started that
        // carries the file as EXTRA_STREAM.
        ShareUtils.shareFiles(main, "Mairie", null, Collections.singletonList(ShareUtils.getShareFile(main, "image.jpg")), ShareUtils.CONTENT_TYPE_IMAGES);
        Intent one = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, one.getAction());
        assertNotNull(one.getParcelableExtra(Intent.EXTRA_STREAM));

        // With a null file list, it is still ACTION_SEND, and the text travels as EXTRA_TEXT.
        ShareUtils.shareFiles(main, "Mairie", "Ouverte le samedi", null, "text/plain");
        Intent none = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, none.getAction());
        assertEquals("Ouverte le samedi", none.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void webPageKeepsWebLinksOpensAppLinksSendsOthersOutAndGoesBackInItsHistory() throws Exception {
        MainActivity_ main = RunningApp.start();
        Fragment web = RunningApp.open(main, 13);
        WebView page = web.requireView().findViewById(R.id.webView);
        WebViewClient client = shadowOf(page).getWebViewClient();
        // false means the https link stays in the page. A tel: link returns true and is handed to
        // an activity with the link as its data.
        assertFalse(client.shouldOverrideUrlLoading(page, RunningApp.webRequest("https://ville.example/agenda")));
        assertTrue(client.shouldOverrideUrlLoading(page, RunningApp.webRequest("tel:0474000000")));
        assertEquals("tel:0474000000", shadowOf(main).getNextStartedActivity().getDataString());

        // A link in the app's own scheme opens module 12 inside the app as a ChannelFragment. Back
        // then returns to the very same web fragment instance.
        assertTrue(client.shouldOverrideUrlLoading(page, RunningApp.webRequest("zenberel://open/data/module/12")));
        idle();
        assertTrue(shown(main) instanceof ChannelFragment);
        main.onBackPressed();
        idle();
        assertSame(web, shown(main));

        WebView again = web.requireView().findViewById(R.id.webView);
        // While the page has history, back calls goBack once and the web screen stays. Once the
        // history is gone, back leaves to the home screen.
        shadowOf(again).setCanGoBack(true);
        main.onBackPressed();
        assertEquals(1, shadowOf(again).getGoBackInvocations());
        assertSame(web, shown(main));
        shadowOf(again).setCanGoBack(false);
        main.onBackPressed();
        idle();
        assertTrue(shown(main) instanceof HomeFragment);
    }

    @Test
    public void simpleTextShowsUnderItsTitleInTheTopBarWhoseBackIconGoesBack() throws Exception {
        MainActivity_ main = RunningApp.start();
        // The HTML content is loaded into the content WebView through loadDataWithBaseURL, and the
        // title goes to the activity's toolbar, which gets a back icon.
        main.openFragment(SimpleTextFragment_.builder().title("Mentions légales").content("<p>Éditeur : la commune</p>").build());
        idle();
        WebView text = shown(main).requireView().findViewById(R.id.content);
        assertTrue(shadowOf(text).getLastLoadDataWithBaseURL().data.contains("<p>Éditeur : la commune</p>"));

        Toolbar toolbar = main.findViewById(R.id.toolbar);
        assertEquals("Mentions légales", toolbar.getTitle());
        assertNotNull(toolbar.getNavigationIcon());
        tapNavigationIcon(toolbar);
        assertTrue(shown(main) instanceof HomeFragment);
    }

    @Test
    public void pushedPhotoOpensTheFullScreenPagerWhichCloses() throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        CustomJacksonHttpMessageConverter.configureObjectMapper(mapper);
        // A PHOTO item read with the app's mapper settings.
        BaseItem photo = mapper.readValue("{\"type\":\"PHOTO\",\"id\":3,\"imageURL\":\"https://ville.example/mairie.jpg\"}", BaseItem.class);
        // Passed as the baseItem extra of the launcher intent, the photo makes the app start the
        // images pager by itself. waitFor polls until some activity has been started.
        MainActivity_ main = RunningApp.start(RunningApp.launcherIntent().putExtra("baseItem", photo));
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent pager = shadowOf(main).getNextStartedActivity();
        assertEquals(ImagesPagerActivity_.class.getName(), pager.getComponent().getClassName());

        // The pager intent is launched on its own. One photo gives one page, and its navigation
        // icon finishes the activity.
        Activity images = RunningApp.launch(pager);
        RecyclerView pages = images.findViewById(R.id.pager);
        assertEquals(1, pages.getAdapter().getItemCount());
        tapNavigationIcon(images.findViewById(R.id.toolbar));
        assertTrue(images.isFinishing());
    }

    /** Opens the screen, running the main looper task by task until its view is made: its loading just began. */
    private static View openCatchingItsLoading(MainActivity_ main, AbstractModuleFragment screen) {
        main.openFragment(screen);
        // Running one task at a time, at most 100, stops as soon as the view exists. It stops
        // before later tasks can finish the load and hide the loading view.
        for (int i = 0; i < 100 && screen.getView() == null; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        return screen.requireView();
    }

    private static int visible(View list) {
        // The four state views are checked in this order and the first visible id is returned. 0
        // means that none is visible.
        for (int id : new int[]{R.id.loading, R.id.recyclerView, R.id.empty, R.id.error}) {
            if (list.findViewById(id).getVisibility() == View.VISIBLE) {
                return id;
            }
        }
        return 0;
    }

    @Test
    public void listGoesFromLoadingToDataEmptyOrError() throws Exception {
        MainActivity_ main = RunningApp.start();
        // A channel with playlists shows the loading view first, then the list once data arrives.
        View data = openCatchingItsLoading(main, ChannelFragment_.builder().platform("youtube").channelId("UCzenberelVilleOfficiel01").build());
        assertEquals(R.id.loading, visible(data));
        waitFor(() -> visible(data) != R.id.loading);
        assertEquals(R.id.recyclerView, visible(data));

        // This channel returns no playlists, so loading ends on the empty view.
        View empty = openCatchingItsLoading(main, ChannelFragment_.builder().platform("youtube").channelId("UCnoPlaylists").build());
        waitFor(() -> visible(empty) != R.id.loading);
        assertEquals(R.id.empty, visible(empty));

        // A failing request ends on the error view, which shows the generic REST error text.
        View error = openCatchingItsLoading(main, ChannelFragment_.builder().platform("dailymotion").channelId("nobody").build());
        waitFor(() -> visible(error) != R.id.loading);
        assertEquals(R.id.error, visible(error));
        assertEquals(main.getString(R.string.rest_errorGeneric), ((TextView) error.findViewById(R.id.error)).getText().toString());
    }
}
