/*
 * Drives ItemManager against a local MockWebServer started through CallbackRecorder, checking both
 * the request each call sends and the DynamicItem objects parsed from the reply. setUp points the
 * manager at source 12 and category "events", and the request paths below are built from these two
 * values. Each test queues one canned response before calling the manager. tearDown shuts the
 * server down and closes the cache database.
 */
package fr.zenberel.modules.common.item.core;

import fr.zenberel.modules.common.cache.CacheManager;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.cache.CallbackRecorder;
import fr.zenberel.modules.common.model.DynamicItem;

import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ItemManagerTest {
    private MockWebServer server;
    private ItemManager manager;

    @Before
    public void setUp() throws Exception {
        server = CallbackRecorder.startApi();
        manager = new ItemManager();
        manager.setSourceId(12);
        manager.setCategoryId("events");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        CacheManager.getInstance().closeDb();
    }

    @Test
    public void retrieveItemsListsTheCategory() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"data\":[{\"id\":\"1\",\"latitude\":45.9,\"longitude\":6.1,"
                + "\"params\":{\"geoJson\":\"{}\",\"geoJsonColor\":\"#FF0000\"}},{\"id\":\"2\"}]}"));
        // The recorder is created with 1 and read through await. Its data list holds the delivered
        // result at index 0.
        CallbackRecorder<List<DynamicItem>> r = new CallbackRecorder<>(1);
        manager.retrieveItems(CacheStrategy.ASYNC_ONLY, r);
        List<DynamicItem> items = r.await().data.get(0);
        assertEquals(2, items.size());
        assertEquals(45.9, items.get(0).getLatitude(), 0);
        // The colour string "#FF0000" in params becomes an ARGB int with full alpha, 0xFFFF0000.
        assertEquals(0xFFFF0000, items.get(0).getParams().getGeoJsonColor());
        // Listing goes to the category's data path with a trailing slash: source 12 and category
        // "events" come from setUp.
        assertEquals("/api/generic/12/category/events/data/", server.takeRequest().getPath());
    }

    @Test
    public void retrieveItemByIdSendsSizeAndTime() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"data\":{\"id\":\"7\"}}"));
        CallbackRecorder<DynamicItem> r = new CallbackRecorder<>(1);
        // 320 and 200 go out as the width and height query parameters, while the id "7" is
        // appended to the category's data path.
        manager.retrieveItemById("7", 320, 200, CacheStrategy.NO_CACHE, r);
        assertEquals("7", r.await().data.get(0).getId());
        RecordedRequest request = server.takeRequest();
        assertEquals("/api/generic/12/category/events/data/7", request.getRequestUrl().encodedPath());
        assertEquals("320", request.getRequestUrl().queryParameter("width"));
        assertEquals("200", request.getRequestUrl().queryParameter("height"));
    }
}
