/*
 * Tests cached REST fetches of items end to end. Each test queues canned replies on a local mock
 * server and asks the item repository for items under a cache strategy. It then waits through
 * CallbackRecorder for the expected number of callbacks and checks the delivered data, the
 * fromCache flags, the errors, the recorded requests and what stayed in the cache. setUp points
 * the client at a fresh server and empties the cache before building the repository. Calls made
 * within one test share that cache, so the first fetch seeds what the later fetches read.
 */
package fr.zenberel.modules.common.cache;


import fr.zenberel.modules.common.item.core.rest.ItemRepository;
import fr.zenberel.modules.common.model.DynamicItem;
import fr.zenberel.modules.common.rest.exception.HttpErrorException;
import fr.zenberel.modules.common.rest.exception.InvalidDataException;
import fr.zenberel.modules.common.rest.exception.RestException;

import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Cached REST calls: ApiCache.makeCall through a BaseRepository (ItemRepository) on ApiServiceBuilder. */
@RunWith(RobolectricTestRunner.class)
public class ApiCacheTest {
    /**
     * Both bodies use the envelope with a data array; their different ids let a test tell whether
     * the cached reply or the fresh one was delivered.
     */
    private static final String ITEMS = "{\"data\":[{\"id\":\"a1\",\"name\":\"Lac\"}]}";
    private static final String ITEMS_2 = "{\"data\":[{\"id\":\"b2\",\"name\":\"Col\"}]}";

    private MockWebServer server;
    private ItemRepository repository;

    @Before
    public void setUp() throws Exception {
        server = CallbackRecorder.startApi();
        CacheManager.getInstance().clear();
        repository = new ItemRepository();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        CacheManager.getInstance().closeDb();
    }

    /**
     * Always asks for id 5 in category "cat", so every call in a test hits the same URL and the
     * same cache entry; expected counts callbacks of both kinds, and await fails the test if fewer
     * arrive.
     */
    private CallbackRecorder<List<DynamicItem>> get(int strategy, int expected) throws InterruptedException {
        CallbackRecorder<List<DynamicItem>> recorder = new CallbackRecorder<>(expected);
        repository.getItems(5L, "cat", strategy, recorder);
        return recorder.await();
    }

    /**
     * Every reply carries the ETag "v1", which the conditional-request test expects to see echoed;
     * max-age=300 keeps the stored entry valid during the test, max-age=0 makes it stale at once.
     */
    private void enqueue(String body, String cacheControl) {
        server.enqueue(new MockResponse().setBody(body).setHeader("Cache-Control", cacheControl).setHeader("ETag", "\"v1\""));
    }

    @Test
    public void asyncOnlyFetchesUnwrapsAndStores() throws Exception {
        enqueue(ITEMS, "max-age=300");
        CallbackRecorder<List<DynamicItem>> r = get(CacheStrategy.ASYNC_ONLY, 1);
        assertEquals("a1", r.data.get(0).get(0).getId());
        assertEquals(false, r.fromCache.get(0));
        // The root URL ends in /api, so the repository's relative path is appended after it.
        assertEquals("/api/generic/5/category/cat/data/", server.takeRequest().getPath());
        // The cache is keyed by the full request URL string, so the lookup rebuilds that URL from
        // the server.
        assertTrue(ApiCache.getCachedData(server.url("/api/generic/5/category/cat/data/").toString()).isCacheValid());
    }

    @Test
    public void cacheThenAsyncDeliversCachedThenFresh() throws Exception {
        enqueue(ITEMS, "max-age=300");
        get(CacheStrategy.ASYNC_ONLY, 1);
        enqueue(ITEMS_2, "max-age=300");
        // CACHE_THEN_ASYNC is expected to call back twice, first with the stored a1 flagged as
        // cached, then with the fresh b2 from the second queued reply.
        CallbackRecorder<List<DynamicItem>> r = get(CacheStrategy.CACHE_THEN_ASYNC, 2);
        assertEquals("a1", r.data.get(0).get(0).getId());
        assertEquals(true, r.fromCache.get(0));
        assertEquals("b2", r.data.get(1).get(0).getId());
        assertEquals(false, r.fromCache.get(1));
    }

    @Test
    public void asyncIfNoCacheAndIfNeededUseValidCacheWithoutRequest() throws Exception {
        enqueue(ITEMS, "max-age=300");
        get(CacheStrategy.ASYNC_ONLY, 1);
        assertEquals(true, get(CacheStrategy.ASYNC_IF_NO_CACHE, 1).fromCache.get(0));
        assertEquals(true, get(CacheStrategy.ASYNC_IF_NEEDED, 1).fromCache.get(0));
        // A raw strategy value of 60 is also expected to reuse the still-valid entry.
        assertEquals(true, get(60, 1).fromCache.get(0));
        // Four fetches but one request: the three cache hits never reached the server.
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void noCacheFetchesWithoutStoring() throws Exception {
        enqueue(ITEMS, "max-age=300");
        assertEquals(false, get(CacheStrategy.NO_CACHE, 1).fromCache.get(0));
        // NO_CACHE delivers network data yet leaves no entry under the URL.
        assertNull(ApiCache.getCachedData(server.url("/api/generic/5/category/cat/data/").toString()));
    }

    @Test
    public void networkFailureDeliversStaleDataWithError() throws Exception {
        // max-age=0 makes the seeded entry stale, so ASYNC_IF_NEEDED has to go to the network; the
        // disconnect then makes that request fail, and the single callback is expected to carry
        // the stale a1 together with a RestException.
        enqueue(ITEMS, "max-age=0");
        get(CacheStrategy.ASYNC_ONLY, 1);
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        CallbackRecorder<List<DynamicItem>> r = get(CacheStrategy.ASYNC_IF_NEEDED, 1);
        assertEquals("a1", r.data.get(0).get(0).getId());
        assertEquals(true, r.fromCache.get(0));
        assertTrue(r.errors.get(0) instanceof RestException);
    }

    @Test
    public void notModifiedServesCachedDataAfterConditionalRequest() throws Exception {
        enqueue(ITEMS, "max-age=0");
        get(CacheStrategy.ASYNC_ONLY, 1);
        // Consumes the first recorded request so that the next takeRequest returns the conditional
        // one.
        server.takeRequest();
        server.enqueue(new MockResponse().setResponseCode(304));
        CallbackRecorder<List<DynamicItem>> r = get(CacheStrategy.ASYNC_ONLY, 1);
        RecordedRequest request = server.takeRequest();
        // The stored ETag is sent back as If-None-Match; on the 304 the cached a1 is delivered
        // with fromCache true.
        assertEquals("\"v1\"", request.getHeader("If-None-Match"));
        assertEquals("a1", r.data.get(0).get(0).getId());
        assertEquals(true, r.fromCache.get(0));
    }

    @Test
    public void httpErrorIsMappedWithoutStaleDataUnderAsyncOnly() throws Exception {
        enqueue(ITEMS, "max-age=0");
        get(CacheStrategy.ASYNC_ONLY, 1);
        server.enqueue(new MockResponse().setResponseCode(503).setBody("down"));
        // Under ASYNC_ONLY a 503 ends in onDataNotRetrieved even though a stale entry exists; the
        // HttpErrorException keeps the status code and the raw body.
        CallbackRecorder<List<DynamicItem>> r = get(CacheStrategy.ASYNC_ONLY, 1);
        HttpErrorException e = (HttpErrorException) r.failures.get(0);
        assertEquals(503, e.getCode());
        assertEquals("down", e.getErrorBody());
    }

    @Test
    public void envelopeWithoutDataIsInvalidData() throws Exception {
        enqueue("{\"data\":null}", "max-age=300");
        // A well-formed envelope whose data is null counts as a failure, not as an empty result.
        assertTrue(get(CacheStrategy.ASYNC_ONLY, 1).failures.get(0) instanceof InvalidDataException);
    }
}
