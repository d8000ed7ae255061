package fr.zenberel.modules.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.app.MainActivity_;
import fr.zenberel.app.RunningApp;
import fr.zenberel.modules.article.ui.ArticleFragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The article screen and its PDF viewer, from the app's start, on the stand-in server's articles.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleTest {

    @BeforeClass
    public static void server() throws Exception {
        RunningApp.startServer();
    }

    @AfterClass
    public static void stop() {
        RunningApp.stopServer();
    }

    /** Opens the menu's "Infos pratiques" source (article 1) and waits for its blocks. */
    private static View openArticle(MainActivity_ main) throws Exception {
        Fragment fragment = RunningApp.open(main, 11);
        assertTrue(fragment instanceof ArticleFragment);
        View root = fragment.getView();
        RunningApp.waitFor(() -> root.findViewById(R.id.content).getVisibility() == View.VISIBLE);
        return root;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void articleByIdShowsEachBlockItsDataFills() throws Exception {
        View root = openArticle(RunningApp.start());
        assertEquals("Office de tourisme de la Côtière", text(root, R.id.title));
        assertEquals(3, ((RecyclerView) root.findViewById(R.id.images)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, root.findViewById(R.id.header_container).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.rating_bar).getVisibility());
    }
}
