/*
 * Opens the tutorial activity through its whole lifecycle and pages with the next button until the
 * activity finishes.
 */
package fr.zenberel.modules.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import fr.zenberel.modules.tutorial.core.TutorialManager;
import fr.zenberel.modules.tutorial.ui.TutorialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {

    @Test
    public void pagesThroughTheScreensOfTheLanguageThenCloses() {
        // setup() runs create, start and resume, so the views and the pager adapter exist.
        TutorialActivity activity = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.pager);
        Button next = activity.findViewById(R.id.next);
        // One page for each English tutorial screen.
        assertEquals(TutorialManager.getScreens("en").size(), pager.getAdapter().getCount());
        assertEquals("Suivant", next.getText().toString());
        next.performClick();
        // One tap moves to page 1, which is also the last page, since the label turns to
        // "Terminer".
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Terminer", next.getText().toString());
        assertFalse(activity.isFinishing());
        // A tap on the last page finishes the activity instead of paging.
        next.performClick();
        assertTrue(activity.isFinishing());
    }
}
