/*
 * Lists the playlists of one channel and opens a playlist screen when one is tapped. Once views
 * exist, afterViews wires the adapter and click listener, then load sets the loading state and
 * asks VideoManager for the channel's playlists on the platform named by the platform argument.
 * The result comes back through the ApiCache callbacks, which fill the adapter and switch the UI
 * to data, empty or error. The platform and channelId values arrive as fragment arguments.
 */
package fr.zenberel.modules.video.ui;

import android.content.Context;

import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;
import fr.zenberel.modules.common.ui.BaseRecyclerViewFragment;
import fr.zenberel.modules.common.ui.UIStateDelegate;
import fr.zenberel.modules.video.R;
import fr.zenberel.modules.video.core.VideoManager;
import fr.zenberel.modules.video.core.model.Playlist;
import fr.zenberel.modules.video.ui.adapter.ChannelAdapter;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.joda.time.DateTime;

@EFragment
public class ChannelFragment extends BaseRecyclerViewFragment
        implements ApiCache.Callback<List<Playlist>>,
        ArrayListRecyclerAdapter.OnClickListener<Playlist> {

    /**
     * Selects the fetch call in load; only the exact strings "youtube" and "dailymotion" trigger a
     * request.
     */
    @FragmentArg
    String platform;

    @FragmentArg
    String channelId;

    private final ChannelAdapter adapter = new ChannelAdapter();

    private VideoManager videoManager = new VideoManager();

    @Override
    protected void setupTopBarConfig(Context context) {
        super.setupTopBarConfig(context);
        topBarConfig.setTitle(getString(R.string.video_channel_title));
    }

    @AfterViews
    protected void afterViews() {
        // The source id is pushed into the manager before the first load so its requests use this
        // fragment's source.
        videoManager.setSourceId(sourceId);
        recyclerView.setAdapter(adapter);
        adapter.setOnClickListener(this);
        load(CacheStrategy.ASYNC_IF_NEEDED);
    }

    @Override
    protected void load(int cacheStrategy) {
        stateDelegate.setState(UIStateDelegate.UIState.LOADING);
        // For any platform other than the two known strings no request is made, so no callback
        // arrives and the state stays LOADING.
        if("youtube".equals(platform)) {
            videoManager.retrieveYoutubeChannelInfos(channelId, this);
        }
        if("dailymotion".equals(platform)) {
            videoManager.retrieveDailymotionChannelInfos(channelId, this);
        }
    }

    /**
     * The data list must be non-null: its size picks the state, so zero playlists shows EMPTY and
     * one or more shows DATA.
     */
    @Override
    public void onDataRetrieved(List<Playlist> data, DateTime expirationDate, boolean wasInCache, Exception e) {
        adapter.replaceAll(data);
        stateDelegate.setState(data.size() > 0 ? UIStateDelegate.UIState.DATA : UIStateDelegate.UIState.EMPTY);
    }

    @Override
    public void onDataNotRetrieved(Exception e) {
        stateDelegate.error(e);
    }

    /**
     * Passes the platform on so the playlist screen queries the same service, and the tapped
     * playlist's title becomes its override title.
     */
    @Override
    public void onItemClick(int position, Playlist item) {
        startFragment(PlaylistFragment_.builder()
                        .platform(platform)
                        .overrideTitle(item.getTitle())
                        .playlistId(item.getId())
        );
    }
}
