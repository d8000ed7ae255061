/*
 * Lists the videos of one playlist and opens a player for the tapped video. The flow mirrors the
 * channel screen: afterViews sets the source id, adapter and click listener, then load marks the
 * UI as loading and requests the playlist from VideoManager according to the platform argument.
 * Results arrive through the ApiCache callbacks, which refill the adapter and set the data, empty
 * or error state. A tap routes by the video's own platform field to either a web view or the
 * YouTube player activity.
 */
package fr.zenberel.modules.video.ui;

import android.content.Context;

import fr.zenberel.components.youtube.VideoYoutubeActivity_;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;
import fr.zenberel.modules.common.ui.BaseRecyclerViewFragment;
import fr.zenberel.modules.common.ui.UIStateDelegate;
import fr.zenberel.modules.common.ui.WebViewFragment_;
import fr.zenberel.modules.video.core.VideoManager;
import fr.zenberel.modules.video.core.model.Video;
import fr.zenberel.modules.video.ui.adapter.PlaylistAdapter;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.joda.time.DateTime;

@EFragment
public class PlaylistFragment extends BaseRecyclerViewFragment
                                implements ApiCache.Callback<List<Video>>,
                                            ArrayListRecyclerAdapter.OnClickListener<Video>{
    @FragmentArg
    String platform;

    @FragmentArg
    String playlistId;

    private final PlaylistAdapter adapter = new PlaylistAdapter();

    private VideoManager videoManager = new VideoManager();

    @Override
    protected void setupTopBarConfig(Context context) {
        super.setupTopBarConfig(context);
        // The top bar gets no fixed title here; ChannelFragment supplies the playlist title as
        // overrideTitle when it opens this screen.
        topBarConfig.setTitle(null);
    }

    @AfterViews
    protected void afterViews() {
        videoManager.setSourceId(sourceId);
        recyclerView.setAdapter(adapter);
        adapter.setOnClickListener(this);
        load(CacheStrategy.ASYNC_IF_NEEDED);
    }

    @Override
    protected void load(int cacheStrategy) {
        stateDelegate.setState(UIStateDelegate.UIState.LOADING);
        // Only "youtube" and "dailymotion" start a request; any other value leaves the screen in
        // LOADING with no callback.
        if("youtube".equals(platform)) {
            videoManager.retrieveYoutubePlaylistInfos(playlistId, this);
        }
        if("dailymotion".equals(platform)) {
            videoManager.retrieveDailymotionPlaylistInfos(playlistId, this);
        }
    }

    @Override
    public void onDataRetrieved(List<Video> data, DateTime expirationDate, boolean wasInCache, Exception e) {
        adapter.replaceAll(data);
        // Zero videos shows EMPTY, one or more shows DATA; a null list is not handled.
        stateDelegate.setState(data.size() > 0 ? UIStateDelegate.UIState.DATA : UIStateDelegate.UIState.EMPTY);
    }

    @Override
    public void onDataNotRetrieved(Exception e) {
        stateDelegate.error(e);
    }

    @Override
    public void onItemClick(int position, Video item) {

        // Routing uses the video's plateforme field, not the fragment's platform argument:
        // "dailymotion" opens the video URL in a web view, and any other value, including null
        // because the constant is the receiver, goes to the YouTube player with the video id.
        if ("dailymotion".equals(item.getPlateforme())) {
            startFragment(WebViewFragment_.builder().url(item.getURL()));
        } else {
            VideoYoutubeActivity_.intent(getActivity()).videoId(item.getVideoId()).start();
        }

    }
}
