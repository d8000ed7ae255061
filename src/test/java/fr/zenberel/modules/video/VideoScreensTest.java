package fr.zenberel.modules.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.components.youtube.VideoYoutubeActivity_;
import fr.zenberel.modules.common.config.ClientConfig;
import fr.zenberel.modules.video.core.model.Video;
import fr.zenberel.modules.video.ui.adapter.PlaylistAdapter;
import fr.zenberel.stubserver.StubServer;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoScreensTest {

    @Test
    public void playerPlaysTheVideoById() {
        Intent intent = VideoYoutubeActivity_.intent(RuntimeEnvironment.getApplication()).videoId("zbEvt0001aa").get();
        VideoYoutubeActivity_ activity = Robolectric.buildActivity(VideoYoutubeActivity_.class, intent).setup().get();
        String url = shadowOf((android.webkit.WebView) activity.findViewById(R.id.player)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://www.youtube.com/embed/zbEvt0001aa"));
    }

    @Test
    public void shareSendsTheYoutubeTitleAndWatchUrl() {
        ClientConfig.set(new ClientConfig(0, 6736, "http://localhost", "CITY", 0, "EU", false, 1, 1, 1, false, "LIVE"));
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(activity));
        activity.setContentView(list, new FrameLayout.LayoutParams(1080, 1920));
        Video video = new Video();
        video.setTitle("Fête de la musique 2023");
        video.setVideoId("zbEvt0001aa");
        video.setURL("https://www.youtube.com/watch?v=zbEvt0001aa");
        video.setPublishedDate(new DateTime(2023, 6, 22, 10, 0));
        PlaylistAdapter adapter = new PlaylistAdapter();
        adapter.replaceAll(Arrays.asList(video));
        list.setAdapter(adapter);
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).findViewById(R.id.shareButton).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        String shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared, shared.contains("https://www.youtube.com/watch?v=zbEvt0001aa"));
    }

    @Test
    public void stubPagesYoutubePlaylistItemsByToken() throws Exception {
        StubServer server = new StubServer(new File("stubs/server/data"));
        server.start(0);
        try {
            String first = get(server.getUrl() + "/youtube/v3/playlistItems?part=snippet&playlistId=PLzbVille01Evenements&maxResults=2");
            assertTrue(first.contains("\"nextPageToken\":\"P2\"") && first.contains("zbEvt0002bb") && !first.contains("zbEvt0003cc"));
            String last = get(server.getUrl() + "/youtube/v3/playlistItems?part=snippet&playlistId=PLzbVille01Evenements&maxResults=2&pageToken=P4");
            assertTrue(last.contains("zbEvt0005ee") && !last.contains("nextPageToken") && !last.contains("contentDetails"));
        } finally {
            server.stop();
        }
    }

    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
