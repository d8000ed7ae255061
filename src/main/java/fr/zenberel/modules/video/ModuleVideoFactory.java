package fr.zenberel.modules.video;

import android.content.Context;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.BaseModuleFactory;
import fr.zenberel.modules.common.config.Source;
import fr.zenberel.modules.common.modules.ModuleType;
import fr.zenberel.modules.video.ui.ChannelFragment_;
import fr.zenberel.modules.video.ui.VideoFragment_;

import org.androidannotations.api.builder.FragmentBuilder;

/**
 * Plugs the video module into the common module system: a source with a "videoId" param plays that YouTube
 * video, else it shows the playlists of its "channelId" on its "platform" ("youtube" or "dailymotion").
 */
public class ModuleVideoFactory extends BaseModuleFactory {
    @Override
    public ModuleType getType() {
        return ModuleType.VIDEO;
    }

    @Override
    public FragmentBuilder<?, ? extends AbstractModuleFragment> buildFragmentBuilder(final Context context,
                                                                                     final Source source) {
        // A videoId takes precedence; only when it is null does the source open a channel's
        // playlists.
        String videoId = source.getString("videoId");
        if (videoId != null) {
            return VideoFragment_.builder().videoId(videoId);
        }
        // "youtube" is the fallback when the source has no platform; channelId can still be null
        // here.
        return ChannelFragment_.builder()
                .platform(source.getString("platform", "youtube"))
                .channelId(source.getString("channelId"));
    }
}
