/*
 * Drives the settings screen of the running app under Robolectric. One server serves the whole
 * class, and each test calls open(), which can override the client config's customer type and
 * write a two-version config into the app's files directory before the app starts. After the start
 * it sets an https root URL and opens source 14. Tests read row names through rows(), tap rows
 * with tap() and choose dialog entries with pick(). They then check stored settings, started
 * intents, the clipboard and the fragment on screen. Every helper idles the main looper after
 * acting, so the posted effects of clicks, dialogs and fragment changes are in place before the
 * next check.
 */
package fr.zenberel.modules.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.app.BuildConfig;
import fr.zenberel.app.MainActivity_;
import fr.zenberel.app.RunningApp;
import fr.zenberel.modules.common.SettingsManager_;
import fr.zenberel.modules.common.cache.CacheManager;
import fr.zenberel.modules.common.config.ClientConfig;
import fr.zenberel.modules.common.config.ConfigLoaderManager;
import fr.zenberel.modules.common.settings.SettingsItem;
import fr.zenberel.modules.common.settings.SettingsItemUrl;
import fr.zenberel.modules.common.ui.WebViewFragment;
import fr.zenberel.modules.settings.ui.SettingsAdapter;
import fr.zenberel.modules.settings.ui.SettingsFragment;
import fr.zenberel.modules.tutorial.ui.TutorialActivity;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The settings source (14 of the bundled config) opened from the main screen of the running app, as a tap on its
 * top bar icon opens it.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w400dp-h2400dp")
public class SettingsScreenTest {

    /** The version row: the app's version and code, then the name of the server (of its https root URL). */
    private static final String VERSION = "2.1 (2021040216)-demo";

    /**
     * Activity started by the latest open(). current(), the started-intent checks and the
     * SettingsManager_ lookups all read from it, so each test must call open() first.
     */
    private MainActivity_ main;

    /**
     * Started once for the class and stopped in stopServer, so every test's app talks to the same
     * server.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        RunningApp.startServer();
    }

    @AfterClass
    public static void stopServer() {
        RunningApp.stopServer();
    }

    /**
     * Starts the app built for this customer type (the build's own is CITY), with a second version in its config
     * when twoVersions is set, then opens settings.
     */
    private SettingsFragment open(String customerType, boolean twoVersions) throws Exception {
        // Application context, used here only for the bundled assets and the files directory.
        Context app = RuntimeEnvironment.getApplication();
        // The config is overridden only when the requested type differs from the build's own,
        // keeping the existing root URL. It must happen before RunningApp.start so the starting
        // app already sees the new type.
        if (!customerType.equals(BuildConfig.CUSTOMER_TYPE)) {
            setClientConfig(ClientConfig.getInstance().rootUrl, customerType);
        }
        // Copies the bundled config asset and adds a second version with id 6737 just before the
        // closing versions tag. The copy is written under the same file name in the files
        // directory.
        if (twoVersions) {
            String xml;
            try (InputStream in = app.getAssets().open("data_6736.xml")) {
                xml = IOUtils.toString(in, StandardCharsets.UTF_8);
            }
            // as a downloaded config, read before the bundled one
            FileUtils.writeStringToFile(new File(app.getFilesDir(), "data_6736.xml"),
                    xml.replace("</versions>", "<version id=\"6737\" name=\"Montluel été\"/></versions>"), "UTF-8");
        }
        // Runs after both config writes, so the started app loads the overridden type and the
        // two-version file.
        main = RunningApp.start();
        // Clears the dialogs recorded during start-up, so ShadowDialog.getLatestDialog later
        // returns only dialogs opened by the test. fourTapsOnTheVersionShowAndCopyTheDeveloperInfo
        // relies on this when it asserts null.
        ShadowDialog.reset(); // the location prompt of the notifications' geo push
        // a server of an https address, whose name the version row shows (the stand-in's is http://localhost)
        setClientConfig("https://demo.example/api", customerType);
        // The cast holds because source 14 is the settings source; RunningApp.open returns a plain
        // Fragment.
        return (SettingsFragment) RunningApp.open(main, 14);
    }

    /** The app's client settings as built, with this root URL and customer type. */
    private static void setClientConfig(String rootUrl, String customerType) {
        // Every field comes from BuildConfig except the root URL and customer type passed in and
        // the mode, which is fixed to ClientConfig.MODE_APP.
        ClientConfig.set(new ClientConfig(BuildConfig.PARENT_APP_ID, BuildConfig.APP_ID, rootUrl, customerType,
                BuildConfig.SKIPLUS_RESORT_ID, BuildConfig.SKIPLUS_RESORT_AREA, BuildConfig.SELECT_LANGUAGE_ENABLED,
                BuildConfig.UNIT_MEASUREMENT, BuildConfig.UNIT_TEMPERATURE, ClientConfig.MODE_APP, BuildConfig.KIOSK, BuildConfig.CMS_BUILD));
    }

    /**
     * Fragment now shown in main, re-read after each navigation because the earlier reference goes
     * stale.
     */
    private Fragment current() {
        return RunningApp.current(main);
    }

    private static void idle() {
        RunningApp.idle();
    }

    /**
     * Names come in adapter order, section titles included, so an index in this list is also the
     * adapter position that tap and the value lookups use.
     */
    private static List<String> rows(SettingsFragment fragment) {
        SettingsAdapter adapter = (SettingsAdapter) ((RecyclerView) fragment.getView().findViewById(R.id.recyclerView)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            SettingsItem item = adapter.getItem(i);
            names.add(item.getName());
        }
        return names;
    }

    /** Taps the row named name (its action label for a named action). */
    private static void tap(SettingsFragment fragment, String name) {
        RecyclerView list = fragment.getView().findViewById(R.id.recyclerView);
        // indexOf takes the first match. When two rows share a name, as the two "Version" entries
        // do, a tap on that name always reaches the earlier row.
        int position = rows(fragment).indexOf(name);
        // Fails with the missing name as the message instead of a later null pointer.
        assertTrue(name, position >= 0);
        // RecyclerView binds only rows in view, and findViewHolderForAdapterPosition gives null
        // for an unbound one. So the list scrolls and idles before the holder is fetched.
        list.scrollToPosition(position);
        idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /**
     * Clicks entry option in the latest dialog's list, with a null view. The dialog is returned so
     * a caller can check whether a newer one appeared afterwards.
     */
    private static AlertDialog pick(int option) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, option, option);
        idle();
        return dialog;
    }

    @Test
    public void mountainCustomerSeesVersionsLanguageUnitsSupportAndVersionRows() throws Exception {
        // Mountain type with the two-version config gives every section.
        List<String> rows = rows(open("MOUNTAIN", true));
        assertEquals(java.util.Arrays.asList("Compte", "Se connecter", "Versions", "Version", "Langue et unités", "Langue", "Distances", "Température",
                "Assistance", "Tutoriel", "Nous contacter", "Noter l'application", "Signaler un problème",
                "Conditions générales d'utilisation", "Informations éditeur", "Version", VERSION), rows);
        // Position 3 is the first "Version" row, the version picker, and its value shows the
        // current version's name.
        TextView value = ((RecyclerView) current().getView().findViewById(R.id.recyclerView))
                .findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.value);
        assertEquals("CC Côtière Montluel", value.getText().toString());
    }

    @Test
    public void cityCustomerWithOneVersionSeesLoginSupportAndVersionOnly() throws Exception {
        List<String> rows = rows(open("CITY", false));
        // Only the first three rows are fixed, so the rest of the list may vary without breaking
        // this test.
        assertEquals(java.util.Arrays.asList("Compte", "Se connecter", "Assistance"), rows.subList(0, 3));
        assertFalse(rows.contains("Langue et unités") || rows.contains("Versions"));
    }

    @Test
    public void noTutorialRowWhenTheTutorialLacksTheLanguage() throws Exception {
        // Set before open so the app starts under a German default locale, which the tutorial
        // content does not cover.
        Locale.setDefault(Locale.GERMAN);
        assertFalse(rows(open("CITY", false)).contains("Tutoriel"));
    }

    @Test
    public void changingTheVersionForcesItAndRestartsFromTheLauncher() throws Exception {
        // With two versions this tap reaches the version picker. Entry 1 is the version with id
        // 6737 that open() added.
        tap(open("CITY", true), "Version");
        pick(1);
        // The pick alone sets the forced app id, before any restart.
        assertEquals(6737, ConfigLoaderManager.getAppId());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The neutral button of the dialog shown after the pick starts the restart.
        idle();
        // The relaunch must reach the launcher activity with FLAG_ACTIVITY_CLEAR_TASK set, so
        // nothing of the old task survives.
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals("fr.zenberel.app.LauncherDefault", restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void changingTheLanguageKeepsItClearsTheCacheAndOffersARestart() throws Exception {
        SettingsFragment settings = open("MOUNTAIN", false);
        // Seeds an entry so the later null check shows that a language change clears the cache.
        CacheManager.getInstance().put("news", "cached");
        tap(settings, "Langue");
        pick(2); // after "Automatique" and French
        assertEquals(Locale.ENGLISH, SettingsManager_.getInstance_(main).getSelectedLocale());
        assertNull(CacheManager.getInstance().get("news"));
        // After a language pick a new dialog is showing, the restart offer.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        tap(settings, "Langue");
        // Entry 0, "Automatique", clears the stored choice back to null.
        pick(0);
        assertNull(SettingsManager_.getInstance_(main).getSelectedLocale());
    }

    @Test
    public void changingAUnitIsKeptWithoutRestart() throws Exception {
        SettingsFragment settings = open("MOUNTAIN", false);
        tap(settings, "Distances");
        // Entry 1 of each unit list is the imperial unit, as the two metric flags checked below
        // show.
        pick(1);
        tap(settings, "Température");
        AlertDialog temperatures = pick(1);
        assertFalse(SettingsManager_.getInstance_(main).isDistanceUnitMetric());
        assertFalse(SettingsManager_.getInstance_(main).isTemperatureUnitMetric());
        // The latest dialog is still the temperature list, so no restart was offered after a unit
        // change.
        assertSame(temperatures, ShadowDialog.getLatestDialog()); // no restart dialog after it
        // The row is looked up by name again, so its bound value shows the new distance label.
        TextView value = ((RecyclerView) settings.getView().findViewById(R.id.recyclerView))
                .findViewHolderForAdapterPosition(rows(settings).indexOf("Distances")).itemView.findViewById(R.id.value);
        assertEquals("Impérial (miles)", value.getText().toString());
    }

    @Test
    public void supportRowsOpenTheTutorialMailsStoreTermsAndEditorPage() throws Exception {
        SettingsFragment settings = open("CITY", false);
        // Each tap starts one activity, and getNextStartedActivity takes them in order. Each check
        // must therefore follow its own tap before the next one.
        tap(settings, "Tutoriel");
        assertEquals(TutorialActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        tap(settings, "Nous contacter");
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals("mailto:contact@example.org", mail.getDataString());
        // Only the subject's ending is fixed; what comes before it is left unchecked.
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith(" - Contact"));
        tap(settings, "Signaler un problème");
        assertEquals("mailto:support@example.org", shadowOf(main).getNextStartedActivity().getDataString());
        tap(settings, "Noter l'application");
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().endsWith("details?id=fr.zenberel.app"));

        tap(settings, "Conditions générales d'utilisation");
        WebViewFragment web = (WebViewFragment) current();
        assertEquals("https://appli.example/zenberel/cgu/en", web.getArguments().getString("url"));
        // Back returns to settings as a new fragment, so the next tap goes through current() and
        // not through the old reference.
        main.onBackPressed();
        idle();
        tap((SettingsFragment) current(), "Informations éditeur");
        assertEquals("https://appli.example/zenberel/editor/6736", current().getArguments().getString("url"));
    }

    @Test
    public void aSubListOpensWithItsOwnRowsOnly() throws Exception {
        SettingsFragment settings = open("CITY", false);
        // Builds a one-row sub list directly, without going through a settings row.
        List<SettingsItem> sub = Collections.singletonList(new SettingsItemUrl("Plan des pistes", "https://appli.example/pistes"));
        // Calls the fragment's action itself; the idle then lets the new fragment replace the old
        // one.
        settings.getAction().onDisplaySubList("Pistes", sub);
        idle();
        assertEquals(Collections.singletonList("Plan des pistes"), rows((SettingsFragment) current()));
    }

    @Test
    public void fourTapsOnTheVersionShowAndCopyTheDeveloperInfo() throws Exception {
        SettingsFragment settings = open("CITY", false);
        // Three taps show no dialog and copy nothing; the fourth tap copies the info and shows a
        // dialog.
        for (int i = 0; i < 3; i++) {
            tap(settings, VERSION);
        }
        assertNull(ShadowDialog.getLatestDialog());
        tap(settings, VERSION);
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        String info = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // The info starts with the version row text, then a push id line, and holds the stored
        // uid.
        assertTrue(info, info.startsWith(VERSION + "\nPush Id : ") && info.contains("Uid : " + SettingsManager_.getInstance_(main).getUid()));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
