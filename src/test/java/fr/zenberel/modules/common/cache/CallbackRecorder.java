/*
 * Records ApiCache callbacks so that tests can block until a known number have arrived. Each
 * success appends to data, fromCache and errors at the same index, and each failure appends to
 * failures alone, so the two groups are indexed separately. Both kinds count down one shared latch
 * sized by the constructor. startApi also boots the mock server and points the client
 * configuration and the cache store at it.
 */
package fr.zenberel.modules.common.cache;

import android.os.Looper;

import fr.zenberel.modules.common.config.ClientConfig;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockWebServer;

import org.joda.time.DateTime;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Records ApiCache callbacks; await(n) waits for n of them. */
public class CallbackRecorder<T> implements ApiCache.Callback<T> {
    /**
     * The lists are written by callbacks and read by the test; entries at one index in data,
     * fromCache and errors come from the same onDataRetrieved call.
     */
    public final List<T> data = new CopyOnWriteArrayList<>();
    public final List<Boolean> fromCache = new CopyOnWriteArrayList<>();
    public final List<Exception> errors = new CopyOnWriteArrayList<>();
    public final List<Exception> failures = new CopyOnWriteArrayList<>();
    private final CountDownLatch latch;

    /** Starts server and points the app's REST calls (root URL server/api) and cache store at it. */
    public static MockWebServer startApi() throws Exception {
        MockWebServer server = new MockWebServer();
        server.start();
        // Only the root URL, the server's /api, matters to these tests; the other arguments are
        // fixed values.
        ClientConfig.set(new ClientConfig(1, 2, server.url("/api").toString(), ClientConfig.CUSTOMER_CITY, 0, "EU",
                false, 1, 1, ClientConfig.MODE_APP, false, "RELEASE"));
        // The cache store is opened after the configuration is set.
        CacheManager.init(RuntimeEnvironment.getApplication());
        return server;
    }

    public CallbackRecorder(int expected) {
        // expected is the total number of callbacks of both kinds that await must see.
        latch = new CountDownLatch(expected);
    }

    @Override
    public void onDataRetrieved(T d, DateTime expirationDate, boolean wasInCache, Exception e) {
        data.add(d);
        fromCache.add(wasInCache);
        // Adds the exception even when it is null, so errors stays aligned with data.
        errors.add(e);
        latch.countDown();
    }

    @Override
    public void onDataNotRetrieved(Exception e) {
        failures.add(e);
        latch.countDown();
    }

    public CallbackRecorder<T> await() throws InterruptedException {
        // answers are handed to the main thread: run its looper while waiting
        for (int i = 0; i < 400 && !latch.await(25, TimeUnit.MILLISECONDS); i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test when fewer callbacks than expected arrived; extra callbacks are not
        // detected.
        assertTrue("callbacks not all received", latch.getCount() == 0);
        return this;
    }
}
