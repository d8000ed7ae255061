/*
 * Loads the embedded YouTube player page for the videoId extra into a web view, asking in the
 * query string for autoplay and inline playback. VideoYoutubeActivity_ fills videoId and player,
 * then calls afterViews once the layout is set.
 */
package fr.zenberel.components.youtube;

import android.annotation.SuppressLint;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import fr.zenberel.modules.video.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * Full-screen player of one YouTube video, through YouTube's embedded player in a web view.
 */
@EActivity(R.layout.video_youtube_activity)
public class VideoYoutubeActivity extends AppCompatActivity {

    static final String EMBED_URL = "https://www.youtube.com/embed/";

    @Extra
    String videoId;

    @ViewById
    WebView player;

    @SuppressLint("SetJavaScriptEnabled")
    @AfterViews
    void afterViews() {
        player.getSettings().setJavaScriptEnabled(true);
        // Without this, the web view would wait for a tap before any media plays, and autoplay=1
        // would have no effect.
        player.getSettings().setMediaPlaybackRequiresUserGesture(false);
        player.setWebChromeClient(new WebChromeClient());
        player.loadUrl(EMBED_URL + videoId + "?autoplay=1&playsinline=1");
    }
}
