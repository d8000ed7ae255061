/*
 * Runs the app on the shared server and opens the channel of source 12, then the first playlist,
 * waiting each time for its list to fill from the server. The tests tap a video to check the
 * player's URL and tap the share button to check the shared text.
 */
package fr.zenberel.modules.video;

import static fr.zenberel.app.RunningApp.row;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.app.MainActivity_;
import fr.zenberel.app.RunningApp;
import fr.zenberel.modules.video.ui.PlaylistFragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The video screens of the running app: the YouTube source (12) of the bundled config on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class VideoScreensTest {

    @BeforeClass
    public static void startServer() throws Exception {
        RunningApp.startServer();
    }

    @AfterClass
    public static void stopServer() {
        RunningApp.stopServer();
    }

    /** The main screen opens the channel, a tap opens its first playlist ("Événements de la ville"). */
    private static RecyclerView openFirstPlaylist(MainActivity_ main) throws Exception {
        // Source 12 is the YouTube channel; its playlists arrive asynchronously.
        RecyclerView channel = RunningApp.open(main, 12).getView().findViewById(R.id.recyclerView);
        // Waits until the channel's rows are loaded before tapping.
        RunningApp.waitFor(() -> channel.getAdapter().getItemCount() > 0);
        row(channel, 0).performClick();
        RunningApp.idle();
        Fragment playlist = RunningApp.current(main);
        assertTrue(playlist instanceof PlaylistFragment);
        RecyclerView videos = playlist.getView().findViewById(R.id.recyclerView);
        // The playlist's videos also arrive asynchronously, so the list is returned only once
        // filled.
        RunningApp.waitFor(() -> videos.getAdapter().getItemCount() > 0);
        return videos;
    }

    @Test
    public void aTappedVideoOfAPlaylistPlaysInThePlayer() throws Exception {
        MainActivity_ main = RunningApp.start();
        row(openFirstPlaylist(main), 0).performClick();
        // The player intent is launched as a real activity so its WebView can be read.
        Activity player = RunningApp.launch(shadowOf(main).getNextStartedActivity());
        // The last loaded URL of the player WebView is the embed address of the tapped video.
        String url = shadowOf((WebView) player.findViewById(R.id.player)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://www.youtube.com/embed/zbEvt0001aa"));
    }

    @Test
    public void shareSendsTheVideosWatchUrl() throws Exception {
        MainActivity_ main = RunningApp.start();
        row(openFirstPlaylist(main), 0).findViewById(R.id.shareButton).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // The chooser wraps the share intent in EXTRA_INTENT, and the text to share is inside that
        // wrapped intent.
        String shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared, shared.contains("https://www.youtube.com/watch?v=zbEvt0001aa"));
    }
}
