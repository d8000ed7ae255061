/*
 * Checks VideoManager's YouTube and Dailymotion calls against a local file-backed server started
 * for each test, whose URL goes into the root URL system property. The manager answers through
 * ApiCache.Callback, so each test passes a Result and blocks in await(). That method polls while
 * idling the main looper until the callback fires or the wait runs out.
 */
package fr.zenberel.modules.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.cache.CacheManager;
import fr.zenberel.modules.video.core.VideoManager;
import fr.zenberel.modules.video.core.model.Playlist;
import fr.zenberel.modules.video.core.model.Video;
import fr.zenberel.modules.video.core.rest.VideoServiceBuilder;
import fr.zenberel.stubserver.StubServer;

import java.io.File;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * VideoManager against the stand-in YouTube and Dailymotion APIs, reached through the root URL setting.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoManagerTest {

    private StubServer server;

    @Before
    public void start() throws Exception {
        // Answers come from files under stubs/server/data.
        server = new StubServer(new File("stubs/server/data"));
        server.start(0);
        // VideoServiceBuilder reads this property for its root URL, so it must be set before any
        // VideoManager call.
        System.setProperty(VideoServiceBuilder.ROOT_URL_PROPERTY, server.getUrl());
        // The cache is initialised before any call, since answers come through ApiCache callbacks.
        CacheManager.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void stop() {
        // Cleared so later tests in the same JVM do not reach a stopped server.
        System.clearProperty(VideoServiceBuilder.ROOT_URL_PROPERTY);
        server.stop();
    }

    @Test
    public void youtubeChannelGivesItsPlaylists() throws Exception {
        Result<List<Playlist>> result = new Result<>();
        new VideoManager().retrieveYoutubeChannelInfos("UCzenberelVilleOfficiel01", result);
        List<Playlist> playlists = result.await();
        assertEquals(3, playlists.size());
        assertEquals("Événements de la ville", playlists.get(0).getTitle());
        assertEquals(5, playlists.get(0).getItemCount());
        assertEquals("Ville de Zenberel", playlists.get(0).getChannelTitle());
    }

    @Test
    public void youtubePlaylistGivesVideosInOrderWithDurationsAndWatchUrl() throws Exception {
        Result<List<Video>> result = new Result<>();
        new VideoManager().retrieveYoutubePlaylistInfos("PLzbVille01Evenements", result);
        List<Video> videos = result.await();
        assertEquals(5, videos.size());
        Video first = videos.get(0);
        assertEquals("zbEvt0001aa", first.getVideoId());
        // 3 minutes 42 seconds, that is 222 seconds.
        assertEquals(Duration.standardSeconds(3 * 60 + 42), first.getDuration());
        assertEquals("https://www.youtube.com/watch?v=zbEvt0001aa", first.getURL());
        // 3723 seconds is 1 hour, 2 minutes and 3 seconds, a duration over one hour.
        assertEquals(Duration.standardSeconds(3723), videos.get(3).getDuration());
        // The private video has no details: its duration is zero, never null.
        assertEquals(Duration.ZERO, videos.get(4).getDuration());
        // Millis are compared because Joda DateTime equality also checks the zone and chronology,
        // which can differ for the same instant.
        assertEquals(new DateTime("2023-06-22T10:00:00Z").getMillis(), first.getPublishedDate().getMillis());
        assertTrue(first.getBestThumbnail(400).getUrl().endsWith("hqdefault.jpg"));
    }

    @Test
    public void dailymotionChannelAndPlaylist() throws Exception {
        Result<List<Playlist>> playlists = new Result<>();
        new VideoManager().retrieveDailymotionChannelInfos("zenberel-ville", playlists);
        List<Playlist> list = playlists.await();
        assertEquals(2, list.size());
        assertEquals(4, list.get(0).getItemCount());

        Result<List<Video>> videos = new Result<>();
        new VideoManager().retrieveDailymotionPlaylistInfos("x7zbspo", videos);
        List<Video> items = videos.await();
        assertEquals(2, items.size());
        // Dailymotion videos carry the platform name and a Dailymotion watch URL.
        assertEquals("dailymotion", items.get(0).getPlateforme());
        assertEquals("https://www.dailymotion.com/video/x8zbv04", items.get(0).getURL());
        assertEquals(Duration.standardSeconds(180), items.get(0).getDuration());
    }

    @Test
    public void emptyPlaylistGivesAnEmptyList() throws Exception {
        Result<List<Video>> result = new Result<>();
        new VideoManager().retrieveYoutubePlaylistInfos("PLzbVille03ConseilMunicipal", result);
        assertTrue(result.await().isEmpty());
    }

    /**
     * Collects one answer of a VideoManager call. done is set by whichever callback fires, and
     * await() waits on it.
     */
    static class Result<T> implements ApiCache.Callback<T> {
        T data;
        Exception error;
        boolean done;

        @Override
        public void onDataRetrieved(T data, DateTime expirationDate, boolean wasInCache, Exception e) {
            this.data = data;
            done = true;
        }

        @Override
        public void onDataNotRetrieved(Exception e) {
            // A failed call leaves data null and stores the error.
            error = e;
            done = true;
        }

        /**
         * Up to 500 rounds of 10 ms, about five seconds. Each round idles the main looper so
         * callbacks posted there run, and the assertion fails with "no answer" after that. data
         * must be non-null only when no error arrived; on an error, null is returned.
         */
        T await() throws InterruptedException {
            for (int i = 0; i < 500 && !done; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue("no answer", done);
            if (error == null) {
                assertNotNull(data);
            }
            return data;
        }
    }
}
