package fr.zenberel.modules.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import fr.zenberel.app.HomeFragment;
import fr.zenberel.app.MainActivity_;
import fr.zenberel.app.RunningApp;
import fr.zenberel.app.SplashscreenActivity_;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.config.Source;
import fr.zenberel.modules.common.modules.ModuleType;
import fr.zenberel.modules.common.settings.SettingsItem;
import fr.zenberel.modules.common.settings.SettingsItemAction;
import fr.zenberel.modules.common.settings.SettingsItemNamedAction;
import fr.zenberel.modules.common.ui.WebViewFragment;
import fr.zenberel.modules.inform.ui.InformCategoryFragment;
import fr.zenberel.modules.login.core.LoginManager;
import fr.zenberel.modules.login.ui.LoginFragment;
import fr.zenberel.stubserver.LoginRoutesAccess;
import fr.zenberel.stubserver.StubServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/**
 * Robolectric simulates activities, dialogs and the main looper in the JVM. Work posted to the
 * main thread runs only when a test idles the looper.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginModuleTest {

    private static StubServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * There is one server for the whole class, so its session store outlives each test. That is
     * why loadConfig clears it.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        server = RunningApp.startServer();
    }

    @AfterClass
    public static void stopServer() {
        RunningApp.stopServer();
    }

    /** The bundled config, the video source 12 made authenticated and the login shown at start when asked. */
    private String config(boolean launchOnStartup) throws Exception {
        try (InputStream in = context.getAssets().open("data_6736.xml")) {
            // Both replace calls must match the asset's text exactly. If the spelling or attribute
            // order differs, replace changes nothing and the config keeps its bundled values
            // without any error.
            return IOUtils.toString(in, StandardCharsets.UTF_8)
                    .replace("name=\"Vidéos\" analytics=\"videos\"", "name=\"Vidéos\" analytics=\"videos\" authenticated=\"true\"")
                    .replace("<param name=\"launchOnStartup\">false", "<param name=\"launchOnStartup\">" + launchOnStartup);
        }
    }

    /**
     * Each test starts from a fresh config with launchOnStartup false and no server session, so a
     * login from an earlier test cannot affect the next one.
     */
    @Before
    public void loadConfig() throws Exception {
        Config.getInstance().registerFactories();
        Config config = Config.newInstance();
        config.loadData(6736, new ByteArrayInputStream(config(false).getBytes(StandardCharsets.UTF_8)), context);
        Config.setInstance(config);
        // This clearing keeps sessions().isEmpty() and keySet().iterator().next() about the
        // current test only.
        LoginRoutesAccess.sessions().clear();
    }

    /**
     * Polls up to 750 times with a 20 ms sleep, about 15 s in all, idling the main looper each
     * round so posted callbacks run. It never fails by itself: if the condition never holds it
     * just returns, and the caller's assertions report the failure.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 750 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Runs anything posted after the condition turned true before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idling first commits pending fragment transactions, so the fragment now in the container is
     * returned rather than the previous one.
     */
    private static Fragment shown(FragmentActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private LoginActivity_ loginScreen() throws Exception {
        Intent intent = LoginActivity_.intent(context).sourceIdToLaunch(9).fullscreenMode(true).get();
        LoginActivity_ activity = Robolectric.buildActivity(LoginActivity_.class, intent).setup().get();
        View loginButton = activity.findViewById(R.id.login_btn);
        // The button only gets its listener once setup has run on the looper. A click before that
        // would do nothing.
        waitFor(() -> loginButton.hasOnClickListeners());
        return activity;
    }

    private AlertDialog logIn(Activity activity, String user, String password) throws Exception {
        ((TextView) activity.findViewById(R.id.username)).setText(user);
        ((TextView) activity.findViewById(R.id.password)).setText(password);
        // Cleared so a dialog left by an earlier attempt is not read as this attempt's answer.
        ShadowDialog.reset();
        activity.findViewById(R.id.login_btn).performClick();
        // A success closes the screen without a dialog, and a refusal shows one. A null return
        // therefore means the screen finished, or the wait ran out.
        waitFor(() -> activity.isFinishing() || ShadowDialog.getLatestDialog() != null);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Reads the standard message view of an AlertDialog. A null dialog makes this throw.
     */
    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void loginScreenShowsTheProvidersOfItsConfiguration() throws Exception {
        LoginActivity_ activity = loginScreen();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.forget_password_btn).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sign_in_btn).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.facebook_login_btn).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.pass_btn).getVisibility());
    }

    @Test
    public void rightUserLogsInAndTheSettingsShowTheAccount() throws Exception {
        LoginActivity_ activity = loginScreen();
        assertNull(logIn(activity, "marie.durand@example.org", "Montluel-2024"));
        assertTrue(activity.isFinishing());
        assertEquals("Marie Durand", new LoginManager().loadProfile().getFullname());

        Source login = Config.getInstance().getFirstSourceForKey(ModuleType.LOGIN);
        List<SettingsItem> rows = login.getFactory().getModuleSettings(activity, login);
        // Row 1 is the account row holding the named logout action, and row 2 the account page.
        // These assertions depend on that order.
        assertEquals("Marie Durand", rows.get(1).getName());
        assertEquals("Déconnexion", ((SettingsItemNamedAction) rows.get(1)).getActionName());
        assertEquals("Mon compte", rows.get(2).getName());

        ((SettingsItemNamedAction) rows.get(1)).getAction().invoke();
        // Logout completes asynchronously, so the wait lets the server drop the session before the
        // checks below.
        waitFor(() -> new LoginManager().loadProfile() == null);
        assertNull(new LoginManager().loadProfile());
        assertTrue(LoginRoutesAccess.sessions().isEmpty());
        assertEquals("Se connecter", login.getFactory().getModuleSettings(activity, login).get(1).getName());
    }

    @Test
    public void wrongPasswordOrEmptyFieldShowsTheError() throws Exception {
        LoginActivity_ activity = loginScreen();
        assertEquals("Identifiant ou mot de passe incorrect", message(logIn(activity, "marie.durand@example.org", "montluel-2024")));
        // An empty password gets the same message as a wrong one, and neither closes the screen.
        assertEquals("Identifiant ou mot de passe incorrect", message(logIn(activity, "marie.durand@example.org", "")));
        assertTrue(!activity.isFinishing());
        assertNull(new LoginManager().loadProfile());
    }

    @Test
    public void aLoginFailingAfterTheScreenClosedIsDropped() throws Exception {
        Intent intent = LoginActivity_.intent(context).sourceIdToLaunch(9).fullscreenMode(true).get();
        ActivityController<LoginActivity_> screen = Robolectric.buildActivity(LoginActivity_.class, intent).setup();
        LoginActivity_ activity = screen.get();
        View loginButton = activity.findViewById(R.id.login_btn);
        waitFor(loginButton::hasOnClickListeners);
        ((TextView) activity.findViewById(R.id.username)).setText("marie.durand@example.org");
        ((TextView) activity.findViewById(R.id.password)).setText("montluel-2024");
        ShadowDialog.reset();
        loginButton.performClick();
        View form = activity.findViewById(R.id.data);
        // Destroyed before the refusal arrives. The test passes only if that late refusal shows no
        // dialog.
        screen.pause().stop().destroy();
        // the form shows again when the refusal comes
        RunningApp.waitFor(() -> form.getVisibility() == View.VISIBLE);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aConfigurationFailingAfterTheScreenClosedIsDropped() throws Exception {
        // a second login source, whose configuration the server does not have
        Config config = Config.newInstance();
        // Inserts source 19 just before source 10. This depends on that exact opening tag being
        // present in the asset.
        config.loadData(6736, new ByteArrayInputStream(config(false).replace("<source id=\"10\"",
                "<source id=\"19\" type=\"login\" name=\"Compte\" analytics=\"account\"/><source id=\"10\"")
                .getBytes(StandardCharsets.UTF_8)), context);
        Config.setInstance(config);
        Intent intent = LoginActivity_.intent(context).sourceIdToLaunch(19).get();
        ActivityController<LoginActivity_> screen = Robolectric.buildActivity(LoginActivity_.class, intent).setup();
        View error = screen.get().findViewById(R.id.error);
        RunningApp.waitFor(() -> error.getVisibility() == View.VISIBLE);
        // tried again, and left before the answer
        screen.get().findViewById(R.id.retry_button).performClick();
        // Destroyed while the retried request is still pending.
        screen.pause().stop().destroy();
        // opened again, its error shows once the server has refused it too
        LoginActivity_ again = Robolectric.buildActivity(LoginActivity_.class, intent).setup().get();
        RunningApp.waitFor(() -> again.findViewById(R.id.error).getVisibility() == View.VISIBLE);
    }

    @Test
    public void accountToValidateGoesToItsPage() throws Exception {
        LoginActivity_ activity = loginScreen();
        logIn(activity, "lea.bernard@example.org", "Ain-01120");
        waitFor(() -> shown(activity) instanceof WebViewFragment);
        // An account that is not yet validated opens its validation page inside the screen, and no
        // profile is stored.
        assertEquals("https://appli.example/zenberel/account/validate?user=u-1003", shown(activity).getArguments().getString("url"));
        assertNull(new LoginManager().loadProfile());
    }

    @Test
    public void forgotPasswordAndSignUpOpenTheirPages() throws Exception {
        LoginActivity_ activity = loginScreen();
        activity.findViewById(R.id.forget_password_btn).performClick();
        assertEquals("https://appli.example/zenberel/account/password", shown(activity).getArguments().getString("url"));
        // A second screen is needed because the first one's container now shows the password page.
        LoginActivity_ other = loginScreen();
        other.findViewById(R.id.sign_in_btn).performClick();
        assertEquals("https://appli.example/zenberel/account/signup", shown(other).getArguments().getString("url"));
    }

    @Test
    public void jsBridgeGivesProfileAndTokenAndLogsOut() throws Exception {
        logIn(loginScreen(), "paul.martin@example.org", "Cotiere-01");
        WebView webView = new WebView(context);
        ShadowWebView page = shadowOf(webView);
        LoginJavascriptInterface bridge = (LoginJavascriptInterface) Config.getInstance()
                .getModuleFactory(ModuleType.LOGIN).getJavascriptInterface(webView);
        bridge.getProfile();
        waitFor(() -> page.getLastEvaluatedJavascript() != null);
        assertTrue(page.getLastEvaluatedJavascript(), page.getLastEvaluatedJavascript().contains("\"fullname\":\"Paul Martin\""));
        bridge.token();
        waitFor(() -> page.getLastEvaluatedJavascript().contains("_tokenCallback"));
        // Exactly one session exists here, because loadConfig cleared them and one login followed.
        // The token given to the page must be that session's key.
        String token = LoginRoutesAccess.sessions().keySet().iterator().next();
        assertTrue(page.getLastEvaluatedJavascript(), page.getLastEvaluatedJavascript().contains(token));
        bridge.logout();
        waitFor(() -> page.getLastEvaluatedJavascript().contains("_logoutCallback"));
        assertNull(new LoginManager().loadProfile());
        assertTrue(LoginRoutesAccess.sessions().isEmpty());
    }

    @Test
    public void authenticatedSourceOpensTheLoginFirstThenTheModule() throws Exception {
        MainActivity_ main = RunningApp.start();
        // Opening source 8 shows the login first. The login keeps 8 as the source to open once it
        // succeeds.
        LoginFragment login = (LoginFragment) RunningApp.open(main, 8);
        assertEquals(8, login.getSourceIdToLaunch());
        waitFor(() -> main.findViewById(R.id.login_btn).hasOnClickListeners());
        ((TextView) main.findViewById(R.id.username)).setText("marie.durand@example.org");
        ((TextView) main.findViewById(R.id.password)).setText("Montluel-2024");
        main.findViewById(R.id.login_btn).performClick();
        RunningApp.waitFor(() -> shown(main) instanceof InformCategoryFragment);
        assertEquals(8, ((InformCategoryFragment) shown(main)).getSourceId());
    }

    @Test
    public void loginShownAtStartCanBePassedWhenNotMandatory() throws Exception {
        // Written to the files directory so the launch below reads this config, with
        // launchOnStartup true.
        FileUtils.writeStringToFile(new File(context.getFilesDir(), "data_6736.xml"), config(true), "UTF-8");
        RunningApp.resetBeans();
        Activity splash = RunningApp.launch(RunningApp.launcherIntent());
        RunningApp.waitFor(() -> splash.findViewById(R.id.pass_btn) != null && splash.findViewById(R.id.pass_btn).getVisibility() == View.VISIBLE);
        splash.findViewById(R.id.pass_btn).performClick();
        // Robolectric only records the intent that pass starts, so the test launches it by hand.
        RunningApp.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        FragmentActivity main = (FragmentActivity) RunningApp.launch(shadowOf(splash).getNextStartedActivity());
        assertTrue(shown(main) instanceof HomeFragment);
    }
}
