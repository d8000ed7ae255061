package fr.zenberel.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.modules.common.SettingsManager_;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.location.LocationManager_;
import fr.zenberel.modules.notifications.core.NotificationManager_;
import fr.zenberel.modules.notifications.core.push.PushManager_;
import fr.zenberel.modules.weather.core.WeatherManager_;
import fr.zenberel.stubserver.StubServer;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The app as the README's start runs it, for tests: the stand-in server, then the launcher entry through the splash
 * screen to the main screen, and modules opened there as a tap on a bar, menu or tile opens them.
 */
public final class RunningApp {

    private static StubServer server;

    private RunningApp() {
    }

    /** Starts the stand-in server and points the app's root URL at it (call from @BeforeClass). */
    public static StubServer startServer() throws Exception {
        // A relative path, so tests must run with the project directory as the working directory.
        server = new StubServer(new File("stubs/server/data"));
        // Port 0 asks for any free port. The actual URL is read back just below.
        server.start(0);
        // read by LmpApplication for ClientConfig's root URL
        System.setProperty(LmpApplication.ROOT_URL_PROPERTY, server.getUrl());
        return server;
    }

    /** Call from @AfterClass. */
    public static void stopServer() {
        server.stop();
        // Cleared so that a later test class does not point at a stopped server.
        System.clearProperty(LmpApplication.ROOT_URL_PROPERTY);
    }

    /** Starts the app from its launcher entry and returns the main screen the splash opens. */
    public static MainActivity_ start() throws Exception {
        return start(launcherIntent());
    }

    /** Starts the app from this launcher intent (with a pushed item's extra or a deep link's data). */
    public static MainActivity_ start(Intent launcher) throws Exception {
        // Beans are reset at every start, because singletons from an earlier start would hold that
        // start's application.
        resetBeans();
        Activity splash = launch(launcher);
        // A splash that shows its error instead of moving on fails here after waitFor's 10 s.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        // The cast fails if the splash opens anything other than the main screen.
        MainActivity_ main = (MainActivity_) launch(shadowOf(splash).getNextStartedActivity());
        idle();
        return main;
    }

    /** Opens the config's source of this id in the main screen, as a tap on its icon does. */
    public static Fragment open(MainActivity main, long sourceId) {
        main.startModule(Config.getInstance().getSource(sourceId), false);
        idle();
        return main.getCurrentModuleFragment();
    }

    /** The module screen the main screen shows now. */
    public static Fragment current(MainActivity main) {
        return main.getCurrentModuleFragment();
    }

    /** The intent of the launcher entry of the app: MAIN/LAUNCHER on the LauncherDefault alias. */
    public static Intent launcherIntent() {
        Context context = RuntimeEnvironment.getApplication();
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    /** Creates, starts and resumes the activity the intent names (an alias stands for its target). */
    public static Activity launch(Intent intent) throws Exception {
        ComponentName component = intent.getComponent();
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(component, 0);
        // A launcher activity-alias has no class of its own. targetActivity names the real
        // activity.
        String className = info.targetActivity != null ? info.targetActivity : component.getClassName();
        Class<? extends Activity> type = Class.forName(className).asSubclass(Activity.class);
        // setup runs create, start, post-create, resume and makes the activity visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Drops the app's singleton beans, which would keep the context (and server) of an earlier test's application
     * (each Robolectric test has its own application), and the event bus, which would keep the earlier tests'
     * screens registered (no test stops them) with all that they hold.
     */
    public static void resetBeans() throws Exception {
        for (Class<?> type : new Class<?>[]{SettingsManager_.class, LocationManager_.class, PushManager_.class,
                NotificationManager_.class, WeatherManager_.class}) {
            // Each listed class must keep a static field named instance_. A rename fails here with
            // NoSuchFieldException.
            Field field = type.getDeclaredField("instance_");
            field.setAccessible(true);
            field.set(null, null);
        }
        // With this field null, the next EventBus.getDefault call builds a new default bus.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /** Runs the main looper until the condition holds (loading runs on other threads); fails after 10 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 400 rounds of 25 ms make the 10 s limit. Each round's idle runs what other threads
        // posted.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
        // Checked once more, so a condition that became true during the last round still passes.
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The row at this position of a list, laid out on a tall screen (the host draws no frames of its own). */
    public static View row(RecyclerView list, int position) {
        // An exact 1080 by 5000 px measure and layout binds rows far down the list. A position
        // still not laid out gives null, and this line then throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The texts shown under the view, one a line. */
    public static String texts(View view) {
        if (view instanceof TextView) {
            // A hidden TextView adds nothing. A ViewGroup's own visibility is not checked, so its
            // children are still walked.
            return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText() + "\n" : "";
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }

    /** A tap on a link of a web page, as a WebViewClient is asked about it. */
    public static WebResourceRequest webRequest(String url) {
        // Answers as a user tap on the main frame would: with a gesture, no redirect, GET and no
        // headers.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    public static void idle() {
        // Runs only the tasks due now. Delayed ones wait for idleFor or waitFor's rounds.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
