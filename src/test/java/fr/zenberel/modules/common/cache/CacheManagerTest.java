/*
 * Tests the cache store directly, along with the rules of ApiCache.CacheHeaders and CacheObject.
 * The first test writes entries, closes the store and reopens it to show that values persist, that
 * a second put replaces the first, and that del and clear remove entries. The other tests cover
 * how max-age is parsed from Cache-Control and where an entry stops being valid.
 */
package fr.zenberel.modules.common.cache;

import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.Headers;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {

    @Test
    public void valuesSurviveReopenAndDelClearRemoveThem() {
        // The store is opened here, closed, then opened again below, so the reads after the second
        // init prove persistence rather than in-memory state.
        CacheManager.init(RuntimeEnvironment.getApplication());
        ApiCache.CacheHeaders headers = new ApiCache.CacheHeaders(Headers.of("Cache-Control", "max-age=120", "ETag", "\"e1\""));
        CacheManager.getInstance().put("url", new ApiCache.CacheObject<>(new ArrayList<>(Arrays.asList("x")), headers));
        CacheManager.getInstance().put("other", "kept");
        // Putting twice under one key keeps only the last value.
        CacheManager.getInstance().put("other", "replaced");
        CacheManager.getInstance().closeDb();

        CacheManager.init(RuntimeEnvironment.getApplication());
        // The stored CacheObject comes back with its list data and its headers, max-age 120 and
        // ETag "e1", intact.
        ApiCache.CacheObject<?> stored = (ApiCache.CacheObject<?>) CacheManager.getInstance().get("url");
        assertEquals(Arrays.asList("x"), stored.getData());
        assertEquals(120, stored.getCacheHeaders().getMaxAge());
        assertEquals("\"e1\"", stored.getCacheHeaders().getEtag());
        assertEquals("replaced", CacheManager.getInstance().get("other"));

        CacheManager.getInstance().del("url");
        assertNull(CacheManager.getInstance().get("url"));
        CacheManager.getInstance().clear();
        assertNull(CacheManager.getInstance().get("other"));
        CacheManager.getInstance().closeDb();
    }

    @Test
    public void maxAgeIsReadOnlyFromALeadingMaxAgeDirective() {
        assertEquals(300, new ApiCache.CacheHeaders(Headers.of("Cache-Control", "max-age=300")).getMaxAge());
        // Max-age is taken only when it is the first directive, so "no-cache, max-age=300" falls
        // back to DEFAULT_MAX_AGE; a non-numeric value falls back the same way.
        assertEquals(ApiCache.DEFAULT_MAX_AGE, new ApiCache.CacheHeaders(Headers.of("Cache-Control", "no-cache, max-age=300")).getMaxAge());
        assertEquals(ApiCache.DEFAULT_MAX_AGE, new ApiCache.CacheHeaders(Headers.of("Cache-Control", "max-age=abc")).getMaxAge());
    }

    @Test
    public void cacheIsValidWhileYoungerThanMaxAge() {
        ApiCache.CacheHeaders headers = new ApiCache.CacheHeaders();
        // Dated 599 s ago: with a limit of 600 the entry is still younger and valid, while with
        // 599 its age has reached the limit and it is invalid.
        headers.setDate(DateTime.now().minusSeconds(599));
        ApiCache.CacheObject<String> object = new ApiCache.CacheObject<>("d", headers);
        assertTrue(object.isCacheValid(600));
        assertFalse(object.isCacheValid(599));
        // A CacheObject built without headers is never valid.
        assertFalse(new ApiCache.CacheObject<String>().isCacheValid());
    }
}
