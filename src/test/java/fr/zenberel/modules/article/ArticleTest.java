/*
 * Tests the article screen and the PDF viewer end to end under Robolectric, with the server
 * started once for the class. Each test starts MainActivity_ and reaches an article through menu
 * source 11, a deep link, or a fragment builder given only an importId. row searches depth first
 * for the first TextView whose text equals a string and returns its parent, so assertions and
 * clicks can find blocks by their visible labels. started lets the main looper run and then takes
 * the next intent the activity started. openDocument builds on openArticle: it pages to the
 * "Documents" category and opens one PDF. The server is kept in a field so a test can add a route
 * partway through.
 */
package fr.zenberel.modules.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.SupportMapFragment;

import fr.zenberel.app.MainActivity_;
import fr.zenberel.app.RunningApp;
import fr.zenberel.components.pdf.PDFFragment;
import fr.zenberel.modules.article.ui.ArticleFragment;
import fr.zenberel.modules.article.ui.ArticleFragment_;
import fr.zenberel.modules.common.ui.ImagesPagerActivity_;
import fr.zenberel.modules.common.ui.WebViewFragment;
import fr.zenberel.stubserver.StubServer;


import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The article screen and its PDF viewer, from the app's start, on the stand-in server's articles.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleTest {

    /**
     * Kept so a test can register a route while it runs, as the download retry test does.
     */
    private static StubServer server;

    @BeforeClass
    public static void server() throws Exception {
        server = RunningApp.startServer();
    }

    @AfterClass
    public static void stop() {
        RunningApp.stopServer();
    }

    /** Opens the menu's "Infos pratiques" source (article 1) and waits for its blocks. */
    private static View openArticle(MainActivity_ main) throws Exception {
        Fragment fragment = RunningApp.open(main, 11);
        View root = fragment.getView();
        // The content view turns visible only once the article's data has loaded.
        RunningApp.waitFor(() -> root.findViewById(R.id.content).getVisibility() == View.VISIBLE);
        return root;
    }

    /** The parent of the first TextView showing text (a row, a block), or null. */
    private static View row(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            // Returns the parent, not the TextView, so callers can click the whole row or read
            // siblings such as R.id.text.
            return (View) view.getParent();
        }
        // The instanceof check in the loop condition ends the loop at once for views that are not
        // groups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = row(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static Intent started(MainActivity_ main) {
        // Runs the queued work from the click first, so the intent has been started;
        // getNextStartedActivity then removes it from the queue.
        RunningApp.idle();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void articleByIdShowsEachBlockItsDataFills() throws Exception {
        MainActivity_ main = RunningApp.start();
        View root = openArticle(main);
        assertEquals("Office de tourisme de la Côtière", ((TextView) root.findViewById(R.id.title)).getText().toString());
        RecyclerView images = root.findViewById(R.id.images);
        // Three images; clicking the first opens the full-screen pager activity.
        assertEquals(3, images.getAdapter().getItemCount());
        images.getChildAt(0).performClick();
        assertEquals(ImagesPagerActivity_.class.getName(), started(main).getComponent().getClassName());
        assertEquals(View.VISIBLE, root.findViewById(R.id.map_container).getVisibility());
        // The map is the first child fragment of the current fragment.
        assertTrue(RunningApp.current(main).getChildFragmentManager().getFragments().get(0) instanceof SupportMapFragment);
        // A delta of 0 requires the rating to be exactly 4.
        assertEquals(4f, ((android.widget.RatingBar) root.findViewById(R.id.rating_bar)).getRating(), 0);
        for (String shown : new String[]{"Informations", "04 78 00 00 01", "Instagram", "Description", "Horaires",
                "Tarifs", "Prestations", "Moyens de paiement", "Parking",
                "Randonnée", "Vidéos", "La Côtière vue du ciel", "À découvrir", "À proximité"}) {
            // The label is the assertion message, so a failure names the missing block.
            assertNotNull(shown, row(root, shown));
        }
        assertTrue(((TextView) row(root, "Horaires").findViewById(R.id.text)).getText().toString().contains("09:00 – 12:00"));
        assertTrue(((TextView) row(root, "Tarifs").findViewById(R.id.text)).getText().toString().startsWith("Entrée libre."));
    }

    @Test
    public void articleByImportIdOpensFromADeepLink() throws Exception {
        MainActivity_ main = RunningApp.start(RunningApp.launcherIntent()
                .setData(Uri.parse("https://appli.example/data/article?importId=SIT-PISCINE-02")));
        // Waits for both conditions because the fragment appears before its data has loaded.
        RunningApp.waitFor(() -> RunningApp.current(main) instanceof ArticleFragment
                && RunningApp.current(main).getView().findViewById(R.id.content).getVisibility() == View.VISIBLE);
        View root = RunningApp.current(main).getView();
        assertEquals("Piscine intercommunale", ((TextView) root.findViewById(R.id.title)).getText().toString());
        assertNotNull(row(root, "Adulte 4 €, enfant 2,50 €"));
    }

    @Test
    public void articleGivenOnlyItsImportIdIsFetched() throws Exception {
        MainActivity_ main = RunningApp.start();
        // The fragment is given only an importId, so it has to fetch the article by that id.
        main.openFragment(ArticleFragment_.builder().importId("SIT-PISCINE-02").build());
        RunningApp.waitFor(() -> RunningApp.current(main) instanceof ArticleFragment
                && RunningApp.current(main).getView().findViewById(R.id.content).getVisibility() == View.VISIBLE);
        assertEquals("Piscine intercommunale", ((TextView) RunningApp.current(main).getView().findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void articleMissingOnTheServerShowsTheErrorWithRetry() throws Exception {
        MainActivity_ main = RunningApp.start(RunningApp.launcherIntent().setData(Uri.parse("https://appli.example/data/article/99")));
        RunningApp.waitFor(() -> RunningApp.current(main) instanceof ArticleFragment
                && RunningApp.current(main).getView().findViewById(R.id.error).getVisibility() == View.VISIBLE);
        // An article id the server does not have leads to the error state with a visible retry
        // button.
        assertEquals(View.VISIBLE, RunningApp.current(main).getView().findViewById(R.id.retry_button).getVisibility());
    }

    @Test
    public void shareFromTheTopBarSendsNameAndPlainDescription() throws Exception {
        MainActivity_ main = RunningApp.start();
        openArticle(main);
        assertNotNull(((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menuShare));
        shadowOf(main).clickMenuItem(R.id.menuShare);
        // The started intent is a chooser that wraps the share intent under EXTRA_INTENT.
        Intent share = started(main).getParcelableExtra(Intent.EXTRA_INTENT);
        // The text starts with the name, a blank line, then the description as plain text.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Office de tourisme de la Côtière\n\nAccueil et informations touristiques."));
    }

    @Test
    public void contactRowsCallMailMapAndOpenTheWebPage() throws Exception {
        MainActivity_ main = RunningApp.start();
        View root = openArticle(main);
        row(root, "04 78 00 00 01").performClick();
        // The phone row starts a dial intent.
        assertEquals(Intent.ACTION_DIAL, started(main).getAction());
        row(root, "accueil@ot-cotiere.example").performClick();
        assertEquals("mailto:accueil@ot-cotiere.example", started(main).getDataString());
        row(root, "1 place de la Mairie, 01120 Montluel").performClick();
        // The address row starts a geo intent that begins with the article's coordinates.
        assertTrue(started(main).getDataString().startsWith("geo:45.8436,5.0345"));
        row(root, "Site web").performClick();
        RunningApp.idle();
        // The web row opens the page inside the app, passing the address as the "url" argument.
        assertEquals("https://ot-cotiere.example", RunningApp.current(main).getArguments().getString("url"));
    }

    @Test
    public void descriptionLinksOpenInTheAppOrTheBrowserForANewWindow() throws Exception {
        MainActivity_ main = RunningApp.start();
        WebView web = openArticle(main).findViewById(R.id.description);
        // Mimics a page opening a new window: a WebViewTransport inside a Message goes to
        // onCreateWindow, with isDialog false and userGesture true.
        WebView.WebViewTransport transport = web.new WebViewTransport();
        Message message = Message.obtain(new Handler(Looper.getMainLooper()));
        message.obj = transport;
        shadowOf(web).getWebChromeClient().onCreateWindow(web, false, true, message);
        // The chrome client has placed a popup WebView in the transport; a link loaded in it is
        // sent out as an intent for the browser.
        WebView popup = transport.getWebView();
        shadowOf(popup).getWebViewClient().shouldOverrideUrlLoading(popup, RunningApp.webRequest("https://ville.example/plan"));
        assertEquals("https://ville.example/plan", started(main).getDataString());

        // A link clicked in the description itself is taken over (true) and opened in an in-app
        // WebViewFragment.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, RunningApp.webRequest("https://ville.example/piscine")));
        RunningApp.idle();
        assertTrue(RunningApp.current(main) instanceof WebViewFragment);
        assertEquals("https://ville.example/piscine", RunningApp.current(main).getArguments().getString("url"));
    }

    /** Pages to the associated category "Documents" and opens its item at index. */
    private static PDFFragment openDocument(MainActivity_ main, int index) throws Exception {
        View root = openArticle(main);
        // nextView moves from the first associated category to "Documents"; index picks an item
        // from that list.
        root.findViewById(R.id.nextView).performClick();
        ((ViewGroup) root.findViewById(R.id.list)).getChildAt(index).performClick();
        RunningApp.idle();
        // The PDF viewer is the first child fragment of the screen the click opens.
        return (PDFFragment) RunningApp.current(main).getChildFragmentManager().getFragments().get(0);
    }

    @Test
    public void associatedItemsPageByCategoryAndOpen() throws Exception {
        MainActivity_ main = RunningApp.start();
        View root = openArticle(main);
        View next = root.findViewById(R.id.nextView);
        View previous = root.findViewById(R.id.previousView);
        TextView category = ((View) next.getParent()).findViewById(R.id.title);
        // The first category has no previous page, so the previous button is invisible.
        assertEquals(View.INVISIBLE, previous.getVisibility());
        next.performClick();
        assertEquals("Documents", category.getText().toString());
        assertEquals(2, ((ViewGroup) root.findViewById(R.id.list)).getChildCount());
        // "Documents" is the last category, so next becomes invisible there.
        assertEquals(View.INVISIBLE, next.getVisibility());
        previous.performClick();
        // Going back to the first category, its first item opens another article in the app.
        assertEquals("À proximité", category.getText().toString());
        ((ViewGroup) root.findViewById(R.id.list)).getChildAt(0).performClick();
        RunningApp.idle();
        Fragment opened = RunningApp.current(main);
        assertTrue(opened instanceof ArticleFragment);
        assertEquals("Piscine intercommunale", ((TextView) opened.getView().findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void linkedPdfIsDownloadedWithProgressThenShown() throws Exception {
        PDFFragment pdf = openDocument(RunningApp.start(), 0);
        View view = pdf.getView();
        RunningApp.waitFor(() -> view.findViewById(R.id.pdfView).getVisibility() == View.VISIBLE);
        // A finished download leaves the bar at 100 and the text at 100 %, and then the loading
        // layout is hidden.
        assertEquals(100, ((ProgressBar) view.findViewById(R.id.horizontalProgressBar)).getProgress());
        assertEquals("Téléchargement… 100 %", ((TextView) view.findViewById(R.id.loadingText)).getText().toString());
        assertEquals(View.GONE, view.findViewById(R.id.loadingLayout).getVisibility());
    }

    @Test
    public void failedDownloadShowsErrorThenRetrySucceeds() throws Exception {
        PDFFragment pdf = openDocument(RunningApp.start(), 1);
        View view = pdf.getView();
        RunningApp.waitFor(() -> view.findViewById(R.id.error).getVisibility() == View.VISIBLE);
        // the mirror answers again
        server.get("/files/mirror/{name}", request -> server.file("article/files/guide-pratique.pdf"));
        view.findViewById(R.id.retryButton).performClick();
        // The retry reaches the PDF view, which shows that the error state can recover.
        RunningApp.waitFor(() -> view.findViewById(R.id.pdfView).getVisibility() == View.VISIBLE);
    }
}
