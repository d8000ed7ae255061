package fr.zenberel.modules.common.favorite;

import android.content.Context;

import fr.zenberel.modules.common.cache.CacheManager;
import fr.zenberel.modules.common.model.item.Article;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.common.model.item.Webcam;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FavoriteManagerTest {

    private static <T extends BaseItem> T item(T item, long id) {
        item.setId(id);
        return item;
    }

    @Test
    public void addToggleRemoveAndListUnderTheFavoritesKey() {
        Context context = RuntimeEnvironment.getApplication();
        CacheManager.init(context);
        // no config left loaded by an earlier test (its factories were not initialized in this app)
        fr.zenberel.modules.common.config.Config.setInstance(fr.zenberel.modules.common.config.Config.newInstance());
        Article article = item(new Article(), 1);
        FavoriteManager.add(context, article);
        FavoriteManager.add(context, item(new Article(), 1));
        assertEquals("Ajouté aux favoris", ShadowToast.getTextOfLatestToast());
        assertTrue(FavoriteManager.contains(context, article));
        assertFalse(FavoriteManager.contains(context, item(new Webcam(), 1)));

        assertTrue(FavoriteManager.toggle(context, item(new Webcam(), 2)));
        CacheManager.getInstance().closeDb();
        CacheManager.init(context);
        List<BaseItem> favorites = (List<BaseItem>) CacheManager.getInstance().get("favorites");
        assertEquals(2, favorites.size());
        assertTrue(favorites.get(1) instanceof Webcam);

        assertFalse(FavoriteManager.toggle(context, article));
        FavoriteManager.remove(context, item(new Webcam(), 2));
        assertEquals(0, FavoriteManager.getFavoriteItems(context).size());
        CacheManager.getInstance().closeDb();
    }
}
