/*
 * Calls EmploymentManager's asynchronous endpoints against the local server started once for the
 * class, each time catching the single callback in a CallbackRecorder and reading its data or
 * failures after await(). setUp builds a fresh manager for each test and sets source 7, so every
 * request is made for that source; one test switches to an unknown source to get a failure
 * instead. The last two tests use no request: one round-trips an Offer through a Parcel, the other
 * checks the search history rules of EmploymentUserPreferenceManager.
 */
package fr.zenberel.modules.employment;

import android.os.Parcel;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import fr.zenberel.app.RunningApp;
import fr.zenberel.modules.common.cache.CallbackRecorder;
import fr.zenberel.modules.employment.core.EmploymentManager;
import fr.zenberel.modules.employment.core.EmploymentUserPreferenceManager;
import fr.zenberel.modules.employment.core.EmploymentUserPreferenceManager.JobSearchHistoric;
import fr.zenberel.modules.employment.core.EmploymentUserPreferenceManager_;
import fr.zenberel.modules.employment.core.model.EmploymentConfiguration;
import fr.zenberel.modules.employment.core.model.EmploymentItem;
import fr.zenberel.modules.employment.core.model.EmploymentSearch;
import fr.zenberel.modules.employment.core.model.JobTitles;
import fr.zenberel.modules.employment.core.model.Offer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The employment endpoints through EmploymentManager against the stand-in server (the app's own start-up points it
 * there), and the rules the screens rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class EmploymentManagerTest {

    /**
     * Rebuilt before each test, so a source change in one test does not reach the next.
     */
    private EmploymentManager manager;

    @BeforeClass
    public static void startServer() throws Exception {
        RunningApp.startServer();
    }

    @AfterClass
    public static void stopServer() {
        RunningApp.stopServer();
    }

    @Before
    public void setUp() {
        manager = new EmploymentManager();
        manager.setSourceId(7);
    }

    /**
     * Asks one page of 10 jobs; an empty contractTypes string selects no contract type, a null or
     * empty what selects no words, and pages count from 1.
     */
    private EmploymentSearch search(String what, String contractTypes, long page) throws Exception {
        // The recorder expects one callback; await blocks until it arrives and data holds what it
        // received.
        CallbackRecorder<EmploymentSearch> recorder = new CallbackRecorder<>(1);
        manager.getEmployment(what, contractTypes, 10, page, recorder);
        return recorder.await().data.get(0);
    }

    @Test
    public void configurationGivesTitleOffersAndContractTypes() throws Exception {
        CallbackRecorder<EmploymentConfiguration> recorder = new CallbackRecorder<>(1);
        manager.getEmploymentConfiguration(recorder);
        EmploymentConfiguration configuration = recorder.await().data.get(0);
        assertEquals("Trouvez un emploi sur la Côtière", configuration.getSearchTitle());
        assertTrue(configuration.isOfferViewEnabled());
        assertEquals("logistique", configuration.getOffers().get(0).getSearch());
        assertEquals("CDI", configuration.getContractTypes().get(0).getTitle());
    }

    @Test
    public void searchIsPagedByTenNewestFirst() throws Exception {
        EmploymentSearch first = search(null, "", 1);
        // The total counts every match, not the page: 27 here while the page holds 10.
        assertEquals(27, first.getTotalResults());
        assertEquals(10, first.getEmployments().size());
        EmploymentItem newest = first.getEmployments().get(0);
        assertEquals("Préparateur de commandes logistique", newest.getTitle());
        assertEquals(Arrays.asList("Intérim"), newest.getContractTypes());
        assertNotNull(newest.getPublicationDate());
        // With 27 matches at 10 per page, pages 1 and 2 are full and page 3 holds the remaining 27
        // − 20 = 7.
        assertEquals(7, search(null, "", 3).getEmployments().size());
    }

    @Test
    public void searchSelectsByWordsAndContractTypes() throws Exception {
        assertEquals(4, search("logistique", "", 1).getTotalResults());
        // Contract types are passed by id: adding "1" narrows the 4 matches for the word to 2.
        assertEquals(2, search("logistique", "1", 1).getTotalResults());
        EmploymentSearch apprenticeships = search("", "4", 1);
        assertEquals(4, apprenticeships.getTotalResults());
        // Every job returned for contract type "4" must list "Alternance" among its contract type
        // names.
        for (EmploymentItem item : apprenticeships.getEmployments()) {
            assertTrue(item.getContractTypes().contains("Alternance"));
        }
    }

    @Test
    public void jobTitlesSuggestedWithTheirLabelAsText() throws Exception {
        CallbackRecorder<JobTitles> recorder = new CallbackRecorder<>(1);
        manager.getJobTitles("meca", recorder);
        JobTitles titles = recorder.await().data.get(0);
        // The query without accent still matches the accented title, and toString gives the label
        // shown in suggestions.
        assertEquals(1, titles.getJobTitles().size());
        assertEquals("Mécanicien automobile", titles.getJobTitles().get(0).toString());
    }

    @Test
    public void unknownSourceIsAnError() throws Exception {
        manager.setSourceId(99);
        CallbackRecorder<EmploymentConfiguration> recorder = new CallbackRecorder<>(1);
        manager.getEmploymentConfiguration(recorder);
        // An unknown source reaches the callback as one failure, with no data.
        assertEquals(1, recorder.await().failures.size());
    }

    @Test
    public void offerParcelKeepsItsSearch() {
        Parcel parcel = Parcel.obtain();
        // The offer is written with its search and contract type list; the data position must go
        // back to 0 before reading, or createFromParcel would start reading at the end of what was
        // written.
        new Offer(-3, "Cariste", "cariste", new ArrayList<>(Arrays.asList("1"))).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Offer offer = Offer.CREATOR.createFromParcel(parcel);
        assertEquals("cariste", offer.getSearch());
        assertEquals(Arrays.asList("1"), offer.getContractTypes());
    }

    @Test
    public void historyKeepsFiveNewestWithoutDuplicates() {
        // The preference manager is a singleton bound to the application context.
        EmploymentUserPreferenceManager preferences = EmploymentUserPreferenceManager_.getInstance_(
                org.robolectric.RuntimeEnvironment.getApplication());
        // Trace: after a to f the history keeps the five newest, f e d c b; adding c again moves
        // it to the front instead of duplicating it, giving c f e d b.
        for (String title : Arrays.asList("a", "b", "c", "d", "e", "f", "c")) {
            preferences.addToSearchHistoric(new JobSearchHistoric(title, new ArrayList<>()));
        }
        // Removing e leaves c f d b, hence the expected "cfdb".
        preferences.removeFromSearchHistoric(new JobSearchHistoric("e", new ArrayList<>()));
        StringBuilder titles = new StringBuilder();
        for (JobSearchHistoric historic : preferences.getSearchHistoric()) {
            titles.append(historic.jobTitle);
        }
        assertEquals("cfdb", titles.toString());
    }
}
