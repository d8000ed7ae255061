package fr.zenberel.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.zenberel.modules.common.SettingsManager_;
import fr.zenberel.modules.common.location.LocationManager_;
import fr.zenberel.stubserver.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): starts the stand-in server, then the app from its launcher entry
 * (the LauncherDefault alias) through the splash to the main screen, prints the texts of the screen
 * shown and saves its screenshot in target/start/screen.png. Run with
 * {@code mvn -B -o test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        resetBeans();
        server = new StubServer(new File("stubs/server/data"));
        server.start(0);
        // read by LmpApplication for ClientConfig's root URL
        System.setProperty(LmpApplication.ROOT_URL_PROPERTY, server.getUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty(LmpApplication.ROOT_URL_PROPERTY);
    }

    @Test
    public void start() throws Exception {
        Activity splash = launch(launcherIntent());
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null
                || splash.findViewById(R.id.splashError).getVisibility() == View.VISIBLE);
        Activity shown = splash;
        Intent next = shadowOf(splash).getNextStartedActivity();
        if (next != null) {
            System.out.println("Splash opens " + next.getComponent().getClassName());
            try {
                shown = launch(next);
            } catch (ClassNotFoundException e) {
                System.out.println("Not in the build: " + e.getMessage() + "; showing the splash screen");
            }
        }
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        View root = shown.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("Screen " + shown.getClass().getName() + ":\n" + texts);
        File png = new File("target/start/screen.png");
        png.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot " + png.getAbsolutePath());
    }

    /** The intent of the launcher entry of the app: MAIN/LAUNCHER on the LauncherDefault alias. */
    static Intent launcherIntent() {
        Context context = RuntimeEnvironment.getApplication();
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    /** Creates, starts and resumes the activity the intent names (an alias stands for its target). */
    static Activity launch(Intent intent) throws Exception {
        ComponentName component = intent.getComponent();
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(component, 0);
        String className = info.targetActivity != null ? info.targetActivity : component.getClassName();
        Class<? extends Activity> type = Class.forName(className).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Drops the app's singleton beans, which would keep the context of an earlier test's application
     * (each Robolectric test has its own application).
     */
    static void resetBeans() throws Exception {
        for (Class<?> type : new Class<?>[]{SettingsManager_.class, LocationManager_.class}) {
            Field field = type.getDeclaredField("instance_");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** Runs the main looper until the condition holds (config loading runs on its own thread). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
