/*
 * Drives the inform module from the running main activity: walking its category tiles down to a
 * report form, filling and sending a report with a place, comment and photo, listing the user's
 * reports with their map markers, deleting a draft and editing the contact email, plus the rules
 * and error paths of sending. Before each test a login profile is put in Hawk so the source opens,
 * the draft InformManager keeps is cleared and shown dialogs are reset, so each test starts with
 * no draft and no dialog. Helpers read the fragment shown through RunningApp.current and poll with
 * waitFor while tiles and lists load; sheetsOf asks the server directly what a send stored. One
 * test stops the server and restarts it on the same port to make a send fail.
 */
package fr.zenberel.modules.inform;

import static fr.zenberel.app.RunningApp.idle;
import static fr.zenberel.app.RunningApp.row;
import static fr.zenberel.app.RunningApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.orhanobut.hawk.Hawk;

import fr.zenberel.app.MainActivity_;
import fr.zenberel.app.RunningApp;
import fr.zenberel.modules.inform.core.InformManager;
import fr.zenberel.modules.inform.core.model.UserProfile;
import fr.zenberel.modules.inform.ui.InformCategoryFragment;
import fr.zenberel.modules.inform.ui.InformConfigurationActivity;
import fr.zenberel.modules.inform.ui.InformDetailFragment;
import fr.zenberel.modules.inform.ui.InformListFragment;
import fr.zenberel.modules.inform.ui.adapter.CategoryTileAdapter;
import fr.zenberel.modules.login.core.model.Profile;
import fr.zenberel.stubserver.StubServer;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The inform module (source 8 of the bundled config) opened from the main screen of the running app, on the
 * stand-in server's inform data. The source is authenticated: the user has logged in before.
 */
@RunWith(RobolectricTestRunner.class)
public class InformModuleTest {

    /**
     * Kept to read its address and port and to stop and restart it.
     */
    private static StubServer server;
    /**
     * Each new InformManager built on this context reads and writes the same stored draft and
     * profile.
     */
    private final Context context = RuntimeEnvironment.getApplication();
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
        // the login gate lets the inform source through
        Hawk.put("login_profile", new Profile());
        // the draft lives on in the process
        new InformManager(context).setCurrentSheet(null);
        main = RunningApp.start();
        ShadowDialog.reset(); // the location prompt of the notifications' geo push
    }

    // Jobs ----------------------------------------------------------------------------------------

    @Test
    public void picksACategoryLevelByLevelDownToALeaf() throws Exception {
        openModule();
        // Each tap goes one level deeper: 4 tiles, then 3, then 2, and the leaf opens the report
        // form.
        waitFor(() -> tiles() == 4);
        tap("Voirie");
        waitFor(() -> tiles() == 3);
        tap("Signalisation");
        waitFor(() -> tiles() == 2);
        tap("Panneau tombé");
        assertTrue(current() instanceof InformDetailFragment);
        assertEquals("Panneau tombé", text(R.id.categoryName));
        // The leaf's category id is stored in the draft.
        assertEquals(131, new InformManager(context).getCurrentSheet().getCategory());
    }

    @Test
    public void sendsAReportWithPlaceCommentAndPhotoAndShowsTheSuccessMessage() throws Exception {
        // The email is set first, since a send without it asks for it instead.
        setEmail("lea.bernard@example.org");
        openDetail("Propreté", "Dépôt sauvage");
        ((EditText) view(R.id.address)).setText("Rue du Stade");
        ((EditText) view(R.id.comment)).setText("Sacs poubelle éventrés");
        // A tap on the map sets the report's place.
        map(current()).clickMap(new LatLng(45.85, 5.06));
        File photo = new File(context.getCacheDir(), "picked.jpg");
        // The photo only needs to exist as a file; its three bytes are arbitrary.
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        view(R.id.addPhoto).performClick();
        // The photo button asks for a result; answering with the file's uri attaches it, so the
        // form counts one photo.
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        idle();
        assertEquals("1 photo", text(R.id.photoCount));

        view(R.id.send).performClick();
        waitFor(() -> dialogMessage() != null);

        assertEquals("Merci ! Votre signalement a été transmis aux services de la commune.",
                dialogMessage());
        // A successful send clears the draft.
        assertNull(new InformManager(context).getCurrentSheet());
        String mine = sheetsOf("lea.bernard@example.org");
        assertTrue(mine, mine.contains("\"category\":2,\"subCategory\":21"));
        assertTrue(mine, mine.contains("\"comment\":\"Sacs poubelle éventrés\""));
        assertTrue(mine, mine.contains("\"latitude\":45.85"));
        // The server renames stored images, so the sent photo appears under its own path.
        assertTrue(mine, mine.contains("\"images\":[\"/images/inform/sent0_0.jpg\"]"));
    }

    @Test
    public void listsMyReportsWithStatusDateCategoryPhotosAndMapMarkers() throws Exception {
        setEmail("marie.dupont@example.org");
        RecyclerView list = openList();

        // Newest first; reports of other people and of other towns are left out.
        assertEquals(3, list.getAdapter().getItemCount());
        View first = row(list, 0);
        assertEquals("Espaces verts", text(first, R.id.categoryName));
        assertEquals("Reçu", text(first, R.id.status));
        // The newest report has no photo attached.
        assertEquals("0", text(first, R.id.joinedPhotoNumber));
        View second = row(list, 1);
        assertEquals("Voirie", text(second, R.id.categoryName));
        assertEquals("Nid de poule", text(second, R.id.subCategoryName));
        assertEquals("En cours", text(second, R.id.status));
        assertEquals("2", text(second, R.id.joinedPhotoNumber));
        assertFalse(text(second, R.id.date).isEmpty());
        // Reports already sent cannot be deleted; only drafts show the delete button.
        assertEquals(View.GONE, second.findViewById(R.id.delete).getVisibility());

        // The report without coordinates has no marker.
        GoogleMap map = map(current());
        assertEquals(2, map.getMarkers().size());
        // The first marker is the second report's, as the newest report is the one without
        // coordinates.
        assertEquals("Nid de poule", map.getMarkers().get(0).getTitle());
    }

    @Test
    public void deletesADraft() throws Exception {
        setEmail("marie.dupont@example.org");
        // Opening the form creates the draft; two back presses leave the form and the level above
        // it while the draft stays.
        openDetail("Voirie", "Nid de poule");
        main.onBackPressed();
        main.onBackPressed();
        idle();
        RecyclerView list = openList();
        // The draft is listed first, above the 3 sent reports.
        assertEquals(4, list.getAdapter().getItemCount());
        View draft = row(list, 0);
        assertEquals("Brouillon", text(draft, R.id.status));

        draft.findViewById(R.id.delete).performClick();

        assertEquals(3, list.getAdapter().getItemCount());
        // Deleting the draft row also clears the stored draft.
        assertNull(new InformManager(context).getCurrentSheet());
    }

    @Test
    public void changesTheEmailAndRefusesAnInvalidOne() throws Exception {
        setEmail("old@example.org");
        openDetail("Espaces verts");
        view(R.id.email).performClick();
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        // Robolectric only records the started intent, so the email screen is built here from it.
        InformConfigurationActivity activity = Robolectric.buildActivity(InformConfigurationActivity.class, request).setup().get();
        EditText email = activity.findViewById(R.id.email);
        assertEquals("old@example.org", email.getText().toString());

        email.setText("not-an-address");
        shadowOf(activity).clickMenuItem(R.id.validate);
        // An invalid address keeps the screen open and shows a dialog.
        assertFalse(activity.isFinishing());
        assertEquals("Adresse e-mail invalide", dialogMessage());

        email.setText("new@example.org");
        shadowOf(activity).clickMenuItem(R.id.validate);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("new@example.org", new InformManager(context).getProfile().getEmail());

        // back on the report form, which shows the new address
        ShadowActivity closed = shadowOf(activity);
        // Hands main the closed screen's result as if it had returned, so the form reloads the
        // profile.
        shadowOf(main).receiveResult(request, closed.getResultCode(), closed.getResultIntent());
        idle();
        assertEquals("new@example.org", text(R.id.email));
    }

    // Rules and error paths -------------------------------------------------------------------------

    @Test
    public void aLevelWithOneCategoryIsSkipped() throws Exception {
        openDetail("Éclairage public");
        // The only subcategory is picked at once, so one tap reaches the form and it names the
        // subcategory.
        assertEquals("Lampadaire éteint", text(R.id.categoryName));
    }

    @Test
    public void sendingWithoutAnEmailAsksForItFirst() throws Exception {
        openDetail("Espaces verts");
        ((EditText) view(R.id.comment)).setText("Haie trop haute");
        view(R.id.send).performClick();
        // With no email stored, sending opens the email screen first.
        Intent next = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(InformConfigurationActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aReportWithoutCommentIsNotSent() throws Exception {
        setEmail("lea.bernard@example.org");
        openDetail("Espaces verts");
        view(R.id.send).performClick();
        // A missing comment is flagged on its field, and send stays enabled for a retry.
        assertNotNull(((EditText) view(R.id.comment)).getError());
        assertTrue(view(R.id.send).isEnabled());
    }

    @Test
    public void aFailedSendShowsAnErrorAndKeepsTheDraft() throws Exception {
        setEmail("lea.bernard@example.org");
        openDetail("Espaces verts");
        ((EditText) view(R.id.comment)).setText("Haie trop haute");
        int port = server.getPort();
        server.stop();
        try {
            view(R.id.send).performClick();
            waitFor(() -> dialogMessage() != null);
        } finally {
            // Restarted on the same port so the app still reaches it.
            server.start(port); // for the tests after this one
        }
        assertEquals("Une erreur est survenue", dialogMessage());
        // A failed send keeps the draft with its comment, and send stays enabled.
        assertEquals("Haie trop haute", new InformManager(context).getCurrentSheet().getDescription());
        assertTrue(view(R.id.send).isEnabled());
    }

    // Helpers -------------------------------------------------------------------------------------

    private int tiles() {
        // -1 while a category screen is not shown or has no view, so the count conditions in
        // waitFor stay false during screen changes.
        if (!(current() instanceof InformCategoryFragment) || current().getView() == null) {
            return -1;
        }
        RecyclerView.Adapter<?> adapter = ((RecyclerView) view(R.id.recyclerView)).getAdapter();
        return adapter == null ? -1 : adapter.getItemCount();
    }

    private void tap(String name) {
        // Tiles are matched by the adapter's item names rather than by views; an absent name fails
        // with an AssertionError.
        RecyclerView grid = (RecyclerView) view(R.id.recyclerView);
        CategoryTileAdapter adapter = (CategoryTileAdapter) grid.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i).getName().equals(name)) {
                row(grid, i).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no tile " + name);
    }

    private void openDetail(String... path) throws Exception {
        openModule();
        waitFor(() -> tiles() > 0);
        for (String name : path) {
            // The next level loads asynchronously, or the form is already shown when a level is
            // skipped, so each tap waits for either.
            waitFor(() -> tiles() > 0 || current() instanceof InformDetailFragment);
            tap(name);
        }
        assertTrue(current() instanceof InformDetailFragment);
    }

    /** Opens the module as a tap on its icon in the main screen does. */
    private void openModule() {
        RunningApp.open(main, 8);
    }

    private Fragment current() {
        return RunningApp.current(main);
    }

    private RecyclerView openList() throws Exception {
        openModule();
        waitFor(() -> tiles() > 0);
        view(R.id.consult).performClick();
        idle();
        assertTrue(current() instanceof InformListFragment);
        RecyclerView list = (RecyclerView) view(R.id.recyclerView);
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() > 0);
        return list;
    }

    private GoogleMap map(Fragment fragment) {
        SupportMapFragment mapFragment = (SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.map);
        GoogleMap[] map = new GoogleMap[1];
        // The callback runs only once the looper idles; map[0] stays null if the map is not ready
        // by then.
        mapFragment.getMapAsync(googleMap -> map[0] = googleMap);
        idle();
        return map[0];
    }

    private View view(int id) {
        // Looks the id up in the view of the fragment shown now, so results change as screens
        // change.
        return current().getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The message of the dialog shown last. */
    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The message is read from the platform's message view; null when no dialog has been shown
        // since the reset.
        return dialog == null ? null : String.valueOf(((TextView) dialog.findViewById(android.R.id.message)).getText());
    }

    private void setEmail(String email) {
        UserProfile profile = new UserProfile();
        profile.setEmail(email);
        // Stored through InformManager, where the form and send read it.
        new InformManager(context).setProfile(profile);
    }

    /** The reports the stand-in server gives for this address, as JSON. */
    private String sheetsOf(String email) throws Exception {
        // A POST of the source id and address to the reports endpoint returns that user's reports
        // as JSON.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getUrl() + "/signalements").openConnection();
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("{\"sourceId\":8,\"email\":\"" + email + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
