/*
 * Runs the app once under Robolectric and reports what ends up on screen. Before the class runs,
 * the singletons are cleared and the server is started. The test then launches the launcher intent
 * and follows the splash to the activity it opens, if it opens one. It lets that screen load,
 * prints every visible non-empty text, and writes a PNG of the window. Native graphics mode is
 * what makes root.draw paint real pixels into the bitmap.
 */
package fr.zenberel.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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

    @BeforeClass
    public static void startServer() throws Exception {
        // Clears the singleton managers and the EventBus default. RunningApp.start does this too,
        // but this test launches the splash itself, so it has to do it here.
        RunningApp.resetBeans();
        RunningApp.startServer();
    }

    @AfterClass
    public static void stopServer() {
        RunningApp.stopServer();
    }

    @Test
    public void start() throws Exception {
        Activity splash = RunningApp.launch(RunningApp.launcherIntent());
        // The wait ends when the splash either starts another activity or shows its error view.
        // RunningApp.waitFor fails the test if neither happens within 10 s.
        RunningApp.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null
                || splash.findViewById(R.id.splashError).getVisibility() == View.VISIBLE);
        Activity shown = splash;
        // Unlike the peek above, this consumes the started intent. If it is null, the splash error
        // screen is what gets printed and captured.
        Intent next = shadowOf(splash).getNextStartedActivity();
        if (next != null) {
            System.out.println("Splash opens " + next.getComponent().getClassName());
            // launch resolves an activity alias to its target class before building the activity.
            shown = RunningApp.launch(next);
        }
        // Sixty rounds of 50 ms of looper time plus 50 ms of real sleep, about 3 s each. This lets
        // loads running on other threads post their results before the screen is read.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        View root = shown.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("Screen " + shown.getClass().getName() + ":\n" + texts);
        // The path is relative to the working directory; mkdirs creates target/start when it is
        // missing.
        File png = new File("target/start/screen.png");
        png.getParentFile().mkdirs();
        // The decor view must already be laid out by setup; a width or height of 0 would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot " + png.getAbsolutePath());
    }

    /**
     * Walks the tree depth-first in child order. A view that is not VISIBLE skips its whole
     * subtree, and a TextView with empty text adds no line. Buttons are TextViews, so their labels
     * are listed too.
     */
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
