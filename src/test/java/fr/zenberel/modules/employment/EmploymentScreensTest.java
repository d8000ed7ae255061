package fr.zenberel.modules.employment;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import fr.zenberel.modules.common.R;
import fr.zenberel.modules.common.ui.WebViewFragment;
import fr.zenberel.modules.employment.core.EmploymentUserPreferenceManager.JobSearchHistoric;
import fr.zenberel.modules.employment.core.EmploymentUserPreferenceManager_;
import fr.zenberel.modules.employment.core.model.Offer;
import fr.zenberel.modules.employment.ui.ContractTypeChooserActivity_;
import fr.zenberel.modules.employment.ui.EmploymentFragment;
import fr.zenberel.modules.employment.ui.EmploymentListFragment;
import fr.zenberel.modules.employment.ui.EmploymentListFragment_;
import fr.zenberel.modules.employment.ui.adapter.JobTitleAdapter;
import fr.zenberel.stubserver.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The jobs of the employment screens, hosted in the app's activity base, on the stand-in server's data. */
@RunWith(RobolectricTestRunner.class)
public class EmploymentScreensTest {

    private StubServer server;
    private ActivityController<EmploymentHostActivity> controller;
    private EmploymentHostActivity activity;

    @Before
    public void setUp() throws Exception {
        server = EmploymentTestServer.start();
        controller = Robolectric.buildActivity(EmploymentHostActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        EmploymentTestServer.stop(server);
    }

    private void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    private <T> T open(Object builder) throws InterruptedException {
        activity.openFragment((fr.zenberel.modules.common.AbstractModuleFragment)
                ((org.androidannotations.api.builder.FragmentBuilder<?, ?>) builder).build());
        shadowOf(getMainLooper()).idle();
        return (T) activity.current();
    }

    private EmploymentFragment openHome() throws InterruptedException {
        EmploymentFragment home = open(new ModuleEmploymentFactory().buildFragmentBuilder(activity, null)
                .arg("sourceIdArg", EmploymentTestServer.SOURCE_ID));
        waitFor("offers", () -> list(home).getAdapter() != null);
        return home;
    }

    private EmploymentListFragment openResults(Offer offer) throws InterruptedException {
        EmploymentListFragment results = open(EmploymentListFragment_.builder().offer(offer)
                .sourceId(EmploymentTestServer.SOURCE_ID));
        waitFor("results", () -> rows(results) > 2);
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
        return recycler.getAdapter() == null ? 0 : recycler.getAdapter().getItemCount();
    }

    private static String header(EmploymentListFragment results) {
        return ((TextView) recycler(results).getChildAt(0).findViewById(R.id.textFilter)).getText().toString();
    }

    private static String title(RecyclerView recycler, int position) {
        recycler.scrollToPosition(position);
        shadowOf(getMainLooper()).idle();
        TextView title = recycler.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.name);
        return title.getText().toString();
    }

    /** Scrolls to the last row (the loading footer) page after page until the footer is hidden. */
    private void scrollToEnd(EmploymentListFragment results) throws InterruptedException {
        for (int page = 0; page < 5 && !footerHidden(results); page++) {
            int before = rows(results);
            recycler(results).scrollToPosition(before - 1);
            waitFor("next page", () -> rows(results) > before || footerHidden(results));
        }
    }

    private static boolean footerHidden(EmploymentListFragment results) {
        RecyclerView.ViewHolder footer = recycler(results).findViewHolderForAdapterPosition(rows(results) - 1);
        return footer != null && footer.itemView.getVisibility() == View.GONE;
    }

    private static Offer search(String text) {
        return new Offer(-3, text, text, new ArrayList<>());
    }

    @Test
    public void homeShowsTitleOffersAndHistoryAndSwipeDeletesASearch() throws Exception {
        EmploymentUserPreferenceManager_.getInstance_(activity).addToSearchHistoric(new JobSearchHistoric("cariste", new ArrayList<>()));
        EmploymentFragment home = openHome();
        assertEquals("Trouvez un emploi sur la Côtière", ((TextView) home.getView().findViewById(R.id.searchTitle)).getText().toString());
        RecyclerView list = list(home);
        assertEquals(6, list.getAdapter().getItemCount());
        assertEquals("Les emplois de la logistique", title(list, 1));
        assertEquals("cariste", title(list, 5));

        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ((ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(0)))
                .onSwiped(list.findViewHolderForAdapterPosition(5), ItemTouchHelper.LEFT);
        assertEquals(4, list.getAdapter().getItemCount());
        assertTrue(EmploymentUserPreferenceManager_.getInstance_(activity).getSearchHistoric().isEmpty());
    }

    @Test
    public void typingSuggestsJobTitles() throws Exception {
        EmploymentFragment home = openHome();
        android.widget.AutoCompleteTextView box = home.getView().findViewById(R.id.searchJobTitle);
        JobTitleAdapter adapter = (JobTitleAdapter) box.getAdapter();
        adapter.getFilter().filter("cari");
        waitFor("suggestions", () -> adapter.getCount() > 0);
        assertEquals("Cariste", adapter.getItem(0).getLabel());
        assertEquals("Cariste", adapter.getFilter().convertResultToString(adapter.getItem(0)).toString());
    }

    @Test
    public void searchOpensPagedResultsAndIsKeptInHistory() throws Exception {
        EmploymentFragment home = openHome();
        ((TextView) home.getView().findViewById(R.id.searchJobTitle)).setText("a");
        home.getView().findViewById(R.id.searchButton).performClick();
        shadowOf(getMainLooper()).idle();
        EmploymentListFragment results = (EmploymentListFragment) activity.current();
        waitFor("results", () -> rows(results) > 2);
        assertEquals("Voici 27 résultats", header(results));
        assertEquals("a", EmploymentUserPreferenceManager_.getInstance_(activity).getSearchHistoric().get(0).jobTitle);
        scrollToEnd(results);
        assertEquals(29, rows(results));
    }

    @Test
    public void offerOpensItsResultsNamingItsContractTypes() throws Exception {
        EmploymentFragment home = openHome();
        RecyclerView list = list(home);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(getMainLooper()).idle();
        EmploymentListFragment results = (EmploymentListFragment) activity.current();
        waitFor("results", () -> rows(results) > 2);
        assertEquals(6, rows(results));
        assertEquals("Voici 4 résultats pour les contrats CDI, CDD et Intérim", header(results));
        assertEquals(View.GONE, recycler(results).getChildAt(0).findViewById(R.id.filterButton).getVisibility());
    }

    @Test
    public void contractTypeFilterNarrowsTheResultsAndPagingGoesOn() throws Exception {
        EmploymentListFragment results = openResults(search("a"));
        scrollToEnd(results);
        recycler(results).scrollToPosition(0);
        shadowOf(getMainLooper()).idle();
        recycler(results).getChildAt(0).findViewById(R.id.filterButton).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ContractTypeChooserActivity_.class.getName(), chooser.getComponent().getClassName());
        assertEquals(Arrays.asList("1", "2", "3", "5", "4"), chooser.getStringArrayListExtra("SELECTED_CATEGORIES_IDS"));

        shadowOf(activity).receiveResult(chooser, android.app.Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("SELECTED_CATEGORIES_IDS", new ArrayList<>(Arrays.asList("1", "2"))));
        waitFor("filtered", () -> header(results).endsWith("CDI et CDD"));
        assertEquals("Voici 18 résultats pour les contrats CDI et CDD", header(results));
        assertEquals(Arrays.asList("1", "2"), EmploymentUserPreferenceManager_.getInstance_(activity).getSearchHistoric().get(0).contractIds);
        scrollToEnd(results);
        assertEquals(20, rows(results));
    }

    @Test
    public void chooserChecksTheGivenTypesAndReturnsTheCheckedOnes() throws Exception {
        Intent intent = ContractTypeChooserActivity_.intent(RuntimeEnvironment.getApplication()).sourceId(EmploymentTestServer.SOURCE_ID)
                .extra("SELECTED_CATEGORIES_IDS", new ArrayList<>(Arrays.asList("4"))).get();
        ContractTypeChooserActivity_ chooser = Robolectric.buildActivity(ContractTypeChooserActivity_.class, intent).setup().get();
        RecyclerView types = chooser.findViewById(R.id.recyclerView);
        waitFor("contract types", () -> types.getAdapter().getItemCount() == 5);
        shadowOf(chooser).clickMenuItem(R.id.validate);
        assertEquals(Arrays.asList("4"), shadowOf(chooser).getResultIntent().getStringArrayListExtra("SELECTED_CATEGORIES_IDS"));
    }

    @Test
    public void jobOpensItsLinkInTheAppAndNewSearchGoesBack() throws Exception {
        EmploymentFragment home = openHome();
        EmploymentListFragment results = openResults(search("cariste"));
        recycler(results).findViewHolderForAdapterPosition(1).itemView.performClick();
        waitFor("web view", () -> activity.current() instanceof WebViewFragment);
        assertEquals("https://emploi.cotiere.example/offres/1002", activity.current().getArguments().getString("url"));

        activity.onBackPressed();
        shadowOf(getMainLooper()).idle();
        results.getView().findViewById(R.id.newSearch).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.current() == home);
    }

    @Test
    public void filterTappedWithoutConfigurationOpensTheChooserWithNothingChecked() throws Exception {
        EmploymentListFragment results = open(EmploymentListFragment_.builder().offer(search("a")).sourceId(99));
        waitFor("error", () -> results.getView().findViewById(R.id.error).getVisibility() == View.VISIBLE);
        RecyclerView recycler = recycler(results);
        RecyclerView.Adapter<?> adapter = recycler.getAdapter();
        adapter.createViewHolder(recycler, adapter.getItemViewType(0)).itemView.findViewById(R.id.filterButton).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivityForResult().intent.getStringArrayListExtra("SELECTED_CATEGORIES_IDS").isEmpty());
    }
}
