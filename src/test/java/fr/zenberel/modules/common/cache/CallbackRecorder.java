package fr.zenberel.modules.common.cache;

import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Records ApiCache callbacks; await(n) waits for n of them. */
public class CallbackRecorder<T> implements ApiCache.Callback<T> {
    public final List<T> data = new CopyOnWriteArrayList<>();
    public final List<Boolean> fromCache = new CopyOnWriteArrayList<>();
    public final List<Exception> errors = new CopyOnWriteArrayList<>();
    public final List<Exception> failures = new CopyOnWriteArrayList<>();
    private final CountDownLatch latch;

    public CallbackRecorder(int expected) {
        latch = new CountDownLatch(expected);
    }

    @Override
    public void onDataRetrieved(T d, DateTime expirationDate, boolean wasInCache, Exception e) {
        data.add(d);
        fromCache.add(wasInCache);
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
        assertTrue("callbacks not all received", latch.getCount() == 0);
        return this;
    }
}
