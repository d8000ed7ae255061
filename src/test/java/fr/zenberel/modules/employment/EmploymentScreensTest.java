/*
 * Opens the employment module from the running main activity and drives its screens: the home with
 * its title, offers and search history, the job title suggestions, the paged results list with its
 * header and loading footer, the contract type chooser and a job's link. Helpers find the screen
 * shown through RunningApp.current and poll with RunningApp.waitFor until asynchronous pages
 * arrive; scrollToEnd keeps scrolling to the footer row so the list asks for the next page, until
 * the footer hides. A results list holds a header row, the jobs loaded so far and the footer, so
 * rows equal loaded jobs plus 2. The server is kept so one test can stop it and restart it on the
 * same port to make a page request fail.
 */
package fr.zenberel.modules.employment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import fr.zenberel.app.MainActivity_;
import fr.zenberel.app.RunningApp;
import fr.zenberel.modules.common.R;
import fr.zenberel.modules.common.ui.WebViewFragment;
import fr.zenberel.modules.employment.core.EmploymentUserPreferenceManager.JobSearchHistoric;
import fr.zenberel.modules.employment.core.EmploymentUserPreferenceManager_;
import fr.zenberel.modules.employment.ui.ContractTypeChooserActivity_;
import fr.zenberel.modules.employment.ui.EmploymentFragment;
import fr.zenberel.modules.employment.ui.EmploymentListFragment;
import fr.zenberel.modules.employment.ui.adapter.JobTitleAdapter;
import fr.zenberel.stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.callInstanceMethod;

/**
 * The jobs of the employment screens, opened from the main screen (the bundled config's menu source 7) on the
 * stand-in server's data.
 */
@RunWith(RobolectricTestRunner.class)
public class EmploymentScreensTest {

    /**
     * The menu source id RunningApp.open uses to show the module's home.
     */
    private static final long SOURCE_ID = 7;

    /**
     * Kept to read its port and to stop and restart it.
     */
    private static StubServer server;

    private MainActivity_ main;

    @BeforeClass
    public static void startServer() throws Exception {
        server = RunningApp.startServer();
    }

    @AfterClass
    public static void stopServer() {
        RunningApp.stopServer();
    }

    @Before
    public void start() throws Exception {
        // Each test starts from a fresh main activity.
        main = RunningApp.start();
    }

    /** The module's home, opened as a tap on its menu icon does. */
    private EmploymentFragment openHome() throws InterruptedException {
        // The cast relies on source 7 opening an EmploymentFragment.
        EmploymentFragment home = (EmploymentFragment) RunningApp.open(main, SOURCE_ID);
        // The home's list gets its adapter only once the configuration has loaded.
        RunningApp.waitFor(() -> list(home).getAdapter() != null);
        return home;
    }

    /** The results of a search typed in the home's box. */
    private EmploymentListFragment searchFrom(EmploymentFragment home, String text) throws InterruptedException {
        ((TextView) home.getView().findViewById(R.id.searchJobTitle)).setText(text);
        // The button opens the results screen; the search is also stored in the history.
        home.getView().findViewById(R.id.searchButton).performClick();
        return results();
    }

    /** The results screen shown now, once its first page is in. */
    private EmploymentListFragment results() throws InterruptedException {
        // idle runs the pending fragment transaction, so current() returns the results screen.
        RunningApp.idle();
        EmploymentListFragment results = (EmploymentListFragment) RunningApp.current(main);
        // More than 2 rows means at least one job besides the header and footer rows.
        RunningApp.waitFor(() -> rows(results) > 2);
        return results;
    }

    private static RecyclerView list(EmploymentFragment home) {
        return home.getView().findViewById(R.id.list);
    }

    private static RecyclerView recycler(EmploymentListFragment results) {
        return results.getView().findViewById(R.id.recyclerView);
    }

    private static int rows(EmploymentListFragment results) {
        RecyclerView recycler = recycler(results);
        // 0 while the adapter is not set yet.
        return recycler.getAdapter() == null ? 0 : recycler.getAdapter().getItemCount();
    }

    private static String header(EmploymentListFragment results) {
        // The header is read from the first child view, so the list must be scrolled to its top.
        return ((TextView) recycler(results).getChildAt(0).findViewById(R.id.textFilter)).getText().toString();
    }

    private static String title(RecyclerView recycler, int position) {
        // Scrolling and idling bind the row, or findViewHolderForAdapterPosition would return null
        // for it.
        recycler.scrollToPosition(position);
        RunningApp.idle();
        TextView title = recycler.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.name);
        return title.getText().toString();
    }

    /** Scrolls to the last row (the loading footer) page after page until the footer is hidden. */
    private void scrollToEnd(EmploymentListFragment results) throws InterruptedException {
        // At most 5 rounds; with 27 results at 10 per page, two rounds load pages 2 and 3 and a
        // later round sees the footer hidden.
        for (int page = 0; page < 5 && !footerHidden(results); page++) {
            int before = rows(results);
            recycler(results).scrollToPosition(before - 1);
            // Either a new page grew the list or no page remains and the footer hid.
            RunningApp.waitFor(() -> rows(results) > before || footerHidden(results));
        }
    }

    private static boolean footerHidden(EmploymentListFragment results) {
        // The footer is the last row; a footer not laid out yet counts as not hidden.
        RecyclerView.ViewHolder footer = recycler(results).findViewHolderForAdapterPosition(rows(results) - 1);
        return footer != null && footer.itemView.getVisibility() == View.GONE;
    }

    @Test
    public void homeShowsTitleOffersAndHistoryAndSwipeDeletesASearch() throws Exception {
        // Stored before the home opens so the home lists it.
        EmploymentUserPreferenceManager_.getInstance_(main).addToSearchHistoric(new JobSearchHistoric("cariste", new ArrayList<>()));
        EmploymentFragment home = openHome();
        assertEquals("Trouvez un emploi sur la Côtière", ((TextView) home.getView().findViewById(R.id.searchTitle)).getText().toString());
        RecyclerView list = list(home);
        // Six rows with one history entry; the offer title sits at row 1 and the kept search at
        // row 5.
        assertEquals(6, list.getAdapter().getItemCount());
        assertEquals("Les emplois de la logistique", title(list, 1));
        assertEquals("cariste", title(list, 5));

        // ItemTouchHelper keeps its callback in the private mCallback field; the helper is the
        // list's first item decoration, and calling onSwiped directly stands for a left swipe on
        // the history row.
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ((ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(0)))
                .onSwiped(list.findViewHolderForAdapterPosition(5), ItemTouchHelper.LEFT);
        // The swipe removes two rows, and the stored history is emptied too.
        assertEquals(4, list.getAdapter().getItemCount());
        assertTrue(EmploymentUserPreferenceManager_.getInstance_(main).getSearchHistoric().isEmpty());
    }

    @Test
    public void typingSuggestsJobTitles() throws Exception {
        EmploymentFragment home = openHome();
        android.widget.AutoCompleteTextView box = home.getView().findViewById(R.id.searchJobTitle);
        // The box's adapter supplies the job title suggestions through its Filter.
        JobTitleAdapter adapter = (JobTitleAdapter) box.getAdapter();
        // as on a device, the filtering runs on a worker thread (the host's Filter would run it on the main thread,
        // which the answer needs)
        android.widget.Filter filter = adapter.getFilter();
        // performFiltering and publishResults are protected, so both are called by reflection; the
        // FutureTask carries the FilterResults from the worker thread back to the test thread.
        java.util.concurrent.FutureTask<Object> filtering = new java.util.concurrent.FutureTask<>(() -> callInstanceMethod(
                filter, "performFiltering", ClassParameter.from(CharSequence.class, "cari")));
        new Thread(filtering).start();
        // waitFor keeps the main looper running while the worker waits for its answer.
        RunningApp.waitFor(filtering::isDone);
        callInstanceMethod(filter, "publishResults", ClassParameter.from(CharSequence.class, "cari"),
                ClassParameter.from((Class<Object>) Class.forName("android.widget.Filter$FilterResults"), filtering.get()));
        assertEquals("Cariste", adapter.getItem(0).getLabel());
        // convertResultToString gives the text the box shows once a suggestion is picked.
        assertEquals("Cariste", adapter.getFilter().convertResultToString(adapter.getItem(0)).toString());
    }

    @Test
    public void searchOpensPagedResultsAndIsKeptInHistory() throws Exception {
        EmploymentListFragment results = searchFrom(openHome(), "a");
        // The word "a" matches all 27 jobs.
        assertEquals("Voici 27 résultats", header(results));
        // The newest history entry is the search just typed.
        assertEquals("a", EmploymentUserPreferenceManager_.getInstance_(main).getSearchHistoric().get(0).jobTitle);
        scrollToEnd(results);
        // 27 jobs plus header and footer make 29 rows.
        assertEquals(29, rows(results));
    }

    @Test
    public void aPageThatFailedLoadsWhenTheEndIsReachedAgain() throws Exception {
        EmploymentListFragment results = searchFrom(openHome(), "a");
        // The same port is reused so the app keeps reaching the server at its known address.
        int port = server.getPort();
        server.stop();
        // page 2 asked while the network is down
        recycler(results).scrollToPosition(rows(results) - 1);
        // About a second of idling, 40 rounds of 25 ms, lets the failed request finish and its
        // callback run.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(25);
            RunningApp.idle();
        }
        server.start(port);
        // the loading row shown again, as scrolling up and down again shows it
        RunningApp.waitFor(() -> {
            // reachLastItem is called again each poll, as scrolling back to the end would; 22 rows
            // means page 2 came in: header, 20 jobs and footer.
            results.reachLastItem();
            return rows(results) == 22;
        });
        scrollToEnd(results);
        assertEquals(29, rows(results));
    }

    @Test
    public void offerOpensItsResultsNamingItsContractTypes() throws Exception {
        // Row 1 of the home is the first offer; tapping it opens that offer's search.
        list(openHome()).findViewHolderForAdapterPosition(1).itemView.performClick();
        EmploymentListFragment results = results();
        // 4 jobs plus header and footer make 6 rows.
        assertEquals(6, rows(results));
        assertEquals("Voici 4 résultats pour les contrats CDI, CDD et Intérim", header(results));
        // Results of an offer have a fixed contract type filter, so the header hides its filter
        // button.
        assertEquals(View.GONE, recycler(results).getChildAt(0).findViewById(R.id.filterButton).getVisibility());
    }

    @Test
    public void contractTypeFilterNarrowsTheResultsAndPagingGoesOn() throws Exception {
        EmploymentListFragment results = searchFrom(openHome(), "a");
        scrollToEnd(results);
        recycler(results).scrollToPosition(0);
        RunningApp.idle();
        // The header's filter button opens the chooser for a result.
        recycler(results).getChildAt(0).findViewById(R.id.filterButton).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ContractTypeChooserActivity_.class.getName(), chooser.getComponent().getClassName());
        // With no filter chosen, every contract type id is passed as selected, in the order shown.
        assertEquals(Arrays.asList("1", "2", "3", "5", "4"), chooser.getStringArrayListExtra("SELECTED_CATEGORIES_IDS"));

        // receiveResult hands main the chooser's answer as if the chooser had closed with only
        // types 1 and 2 checked.
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("SELECTED_CATEGORIES_IDS", new ArrayList<>(Arrays.asList("1", "2"))));
        RunningApp.waitFor(() -> header(results).endsWith("CDI et CDD"));
        assertEquals("Voici 18 résultats pour les contrats CDI et CDD", header(results));
        // The narrowed filter is saved on the newest history entry.
        assertEquals(Arrays.asList("1", "2"), EmploymentUserPreferenceManager_.getInstance_(main).getSearchHistoric().get(0).contractIds);
        scrollToEnd(results);
        // 18 jobs plus header and footer make 20 rows.
        assertEquals(20, rows(results));
    }

    @Test
    public void chooserChecksTheGivenTypesAndReturnsTheCheckedOnes() throws Exception {
        // a past search kept with one contract type, tapped in the history, then its results' filter tapped
        EmploymentUserPreferenceManager_.getInstance_(main).addToSearchHistoric(new JobSearchHistoric("a", new ArrayList<>(Arrays.asList("4"))));
        RecyclerView list = list(openHome());
        // The stored search is the history row at position 5.
        assertEquals("a", title(list, 5));
        list.findViewHolderForAdapterPosition(5).itemView.performClick();
        EmploymentListFragment results = results();
        recycler(results).getChildAt(0).findViewById(R.id.filterButton).performClick();
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        // The results keep the contract type stored with the search, so only it is passed to the
        // chooser.
        assertEquals(Arrays.asList("4"), intent.getStringArrayListExtra("SELECTED_CATEGORIES_IDS"));

        // Robolectric only records the started intent, so the chooser is built here from it.
        ContractTypeChooserActivity_ chooser = Robolectric.buildActivity(ContractTypeChooserActivity_.class, intent).setup().get();
        RecyclerView types = chooser.findViewById(R.id.recyclerView);
        // Waits until all five contract types have loaded.
        RunningApp.waitFor(() -> types.getAdapter().getItemCount() == 5);
        shadowOf(chooser).clickMenuItem(R.id.validate);
        // Validating returns the checked ids, which are just the ones passed in.
        assertEquals(Arrays.asList("4"), shadowOf(chooser).getResultIntent().getStringArrayListExtra("SELECTED_CATEGORIES_IDS"));
    }

    @Test
    public void jobOpensItsLinkInTheAppAndNewSearchGoesBack() throws Exception {
        EmploymentFragment home = openHome();
        EmploymentListFragment results = searchFrom(home, "cariste");
        // Row 0 is the header, so row 1 is the first job.
        recycler(results).findViewHolderForAdapterPosition(1).itemView.performClick();
        RunningApp.waitFor(() -> RunningApp.current(main) instanceof WebViewFragment);
        // The job's link is opened in the app by a WebViewFragment that gets it as its url
        // argument.
        assertEquals("https://emploi.cotiere.example/offres/1002", RunningApp.current(main).getArguments().getString("url"));

        main.onBackPressed();
        RunningApp.idle();
        // New search goes back to the home the results were opened from, the same fragment
        // instance.
        results.getView().findViewById(R.id.newSearch).performClick();
        RunningApp.idle();
        assertTrue(RunningApp.current(main) == home);
    }
}
