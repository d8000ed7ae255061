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
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.modules.common.AbstractActivity;
import fr.zenberel.modules.common.SettingsManager_;
import fr.zenberel.modules.common.cache.CacheManager;
import fr.zenberel.modules.common.config.ClientConfig;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.config.ConfigLoaderManager;
import fr.zenberel.modules.common.settings.SettingsItem;
import fr.zenberel.modules.common.settings.SettingsItemUrl;
import fr.zenberel.modules.common.ui.WebViewFragment;
import fr.zenberel.modules.settings.ui.SettingsAdapter;
import fr.zenberel.modules.settings.ui.SettingsFragment;
import fr.zenberel.modules.tutorial.ui.TutorialActivity;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The settings source of the bundled config, opened through its factory in an activity of the app's
 * base (MainActivity does not compile yet).
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w400dp-h2400dp")
public class SettingsScreenTest {

    /** Opens the settings source as MainActivity.startModule does. */
    public static class Host extends AbstractActivity {
        @Override
        protected void onCreate(android.os.Bundle savedInstanceState) {
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }

        @Override
        protected void afterViews() {
            Config.getInstance().getSource(14).getFactory().startModule(Config.getInstance().getSource(14), this);
        }
    }

    private Host host;

    /** Loads the bundled config (with a second version when versions is set), then opens settings. */
    private SettingsFragment open(String customerType, boolean twoVersions) throws Exception {
        ClientConfig.set(new ClientConfig(0, 6736, "https://demo.example/api", customerType, 0, "EU", false, 1, 1, 1, false, "LIVE"));
        Context app = RuntimeEnvironment.getApplication();
        String xml;
        try (InputStream in = app.getAssets().open("data_6736.xml")) {
            xml = IOUtils.toString(in, StandardCharsets.UTF_8);
        }
        if (twoVersions) {
            xml = xml.replace("</versions>", "<version id=\"6737\" name=\"Montluel été\"/></versions>");
        }
        Config.getInstance().registerFactories();
        Config config = Config.newInstance();
        config.loadData(6736, new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), app);
        Config.setInstance(config);
        host = Robolectric.buildActivity(Host.class).setup().get();
        idle();
        return (SettingsFragment) current();
    }

    private Fragment current() {
        return host.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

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
        int position = rows(fragment).indexOf(name);
        assertTrue(name, position >= 0);
        list.scrollToPosition(position);
        idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    private static AlertDialog pick(int option) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, option, option);
        idle();
        return dialog;
    }

    @Test
    public void mountainCustomerSeesVersionsLanguageUnitsSupportAndVersionRows() throws Exception {
        List<String> rows = rows(open("MOUNTAIN", true));
        assertEquals(java.util.Arrays.asList("Compte", "Se connecter", "Versions", "Version", "Langue et unités", "Langue", "Distances", "Température",
                "Assistance", "Tutoriel", "Nous contacter", "Noter l'application", "Signaler un problème",
                "Conditions générales d'utilisation", "Informations éditeur", "Version", "1.0 (1)-demo"), rows);
        TextView value = ((RecyclerView) current().getView().findViewById(R.id.recyclerView))
                .findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.value);
        assertEquals("CC Côtière Montluel", value.getText().toString());
    }

    @Test
    public void cityCustomerWithOneVersionSeesLoginSupportAndVersionOnly() throws Exception {
        List<String> rows = rows(open("CITY", false));
        assertEquals(java.util.Arrays.asList("Compte", "Se connecter", "Assistance"), rows.subList(0, 3));
        assertFalse(rows.contains("Langue et unités") || rows.contains("Versions"));
    }

    @Test
    public void noTutorialRowWhenTheTutorialLacksTheLanguage() throws Exception {
        Locale.setDefault(Locale.GERMAN);
        assertFalse(rows(open("CITY", false)).contains("Tutoriel"));
    }

    @Test
    public void changingTheVersionForcesItAndRestartsFromTheLauncher() throws Exception {
        tap(open("CITY", true), "Version");
        pick(1);
        assertEquals(6737, ConfigLoaderManager.getAppId());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        Intent restart = shadowOf(host).getNextStartedActivity();
        assertEquals("fr.zenberel.app.LauncherDefault", restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void changingTheLanguageKeepsItClearsTheCacheAndOffersARestart() throws Exception {
        SettingsFragment settings = open("MOUNTAIN", false);
        CacheManager.getInstance().put("news", "cached");
        tap(settings, "Langue");
        pick(2); // after "Automatique" and French
        assertEquals(Locale.ENGLISH, SettingsManager_.getInstance_(host).getSelectedLocale());
        assertNull(CacheManager.getInstance().get("news"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        tap(settings, "Langue");
        pick(0);
        assertNull(SettingsManager_.getInstance_(host).getSelectedLocale());
    }

    @Test
    public void changingAUnitIsKeptWithoutRestart() throws Exception {
        SettingsFragment settings = open("MOUNTAIN", false);
        tap(settings, "Distances");
        pick(1);
        tap(settings, "Température");
        AlertDialog temperatures = pick(1);
        assertFalse(SettingsManager_.getInstance_(host).isDistanceUnitMetric());
        assertFalse(SettingsManager_.getInstance_(host).isTemperatureUnitMetric());
        assertSame(temperatures, ShadowDialog.getLatestDialog()); // no restart dialog after it
        TextView value = ((RecyclerView) settings.getView().findViewById(R.id.recyclerView))
                .findViewHolderForAdapterPosition(rows(settings).indexOf("Distances")).itemView.findViewById(R.id.value);
        assertEquals("Impérial (miles)", value.getText().toString());
    }

    @Test
    public void supportRowsOpenTheTutorialMailsStoreTermsAndEditorPage() throws Exception {
        SettingsFragment settings = open("CITY", false);
        tap(settings, "Tutoriel");
        assertEquals(TutorialActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        tap(settings, "Nous contacter");
        Intent mail = shadowOf(host).getNextStartedActivity();
        assertEquals("mailto:contact@example.org", mail.getDataString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith(" - Contact"));
        tap(settings, "Signaler un problème");
        assertEquals("mailto:support@example.org", shadowOf(host).getNextStartedActivity().getDataString());
        tap(settings, "Noter l'application");
        assertTrue(shadowOf(host).getNextStartedActivity().getDataString().endsWith("details?id=fr.zenberel.app"));

        tap(settings, "Conditions générales d'utilisation");
        WebViewFragment web = (WebViewFragment) current();
        assertEquals("https://appli.example/zenberel/cgu/en", web.getArguments().getString("url"));
        host.getSupportFragmentManager().popBackStackImmediate();
        tap((SettingsFragment) current(), "Informations éditeur");
        assertEquals("https://appli.example/zenberel/editor/6736", current().getArguments().getString("url"));
    }

    @Test
    public void aSubListOpensWithItsOwnRowsOnly() throws Exception {
        SettingsFragment settings = open("CITY", false);
        List<SettingsItem> sub = Collections.singletonList(new SettingsItemUrl("Plan des pistes", "https://appli.example/pistes"));
        settings.getAction().onDisplaySubList("Pistes", sub);
        idle();
        assertEquals(Collections.singletonList("Plan des pistes"), rows((SettingsFragment) current()));
    }

    @Test
    public void fourTapsOnTheVersionShowAndCopyTheDeveloperInfo() throws Exception {
        SettingsFragment settings = open("CITY", false);
        for (int i = 0; i < 3; i++) {
            tap(settings, "1.0 (1)-demo");
        }
        assertNull(ShadowDialog.getLatestDialog());
        tap(settings, "1.0 (1)-demo");
        ClipboardManager clipboard = (ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE);
        String info = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(info, info.startsWith("1.0 (1)-demo\nPush Id : ") && info.contains("Uid : " + SettingsManager_.getInstance_(host).getUid()));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
