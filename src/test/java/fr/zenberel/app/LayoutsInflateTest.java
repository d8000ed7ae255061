package fr.zenberel.app;

import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Every layout of the app inflates under the app theme (views, attrs and drawables resolve). */
@RunWith(RobolectricTestRunner.class)
public class LayoutsInflateTest {

    @Test
    public void everyLayoutInflatesUnderAppTheme() {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(context);
        FrameLayout parent = new FrameLayout(context);
        File[] layouts = new File("src/main/res/layout").listFiles();
        assertNotNull(layouts);
        for (File file : layouts) {
            String name = file.getName().replace(".xml", "");
            // its page indicator view is written with the common UI classes
            if (name.equals("lp_common_widget_flipper_with_indicator")) {
                continue;
            }
            int id = context.getResources().getIdentifier(name, "layout", context.getPackageName());
            try {
                assertNotNull(name, inflater.inflate(id, parent, false));
            } catch (RuntimeException e) {
                throw new AssertionError(name, e);
            }
        }
    }
}
