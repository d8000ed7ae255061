/*
 * Forwards a YouTube video id to the dedicated player activity as soon as the fragment is created,
 * while keeping a fixed top bar title.
 */
package fr.zenberel.modules.video.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import fr.zenberel.components.youtube.VideoYoutubeActivity_;
import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.utils.StringUtils;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;

@EFragment
public class VideoFragment extends AbstractModuleFragment{

    @FragmentArg
    String videoId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Nothing is started unless StringUtils.hasLength accepts the id, so a fragment opened
        // without a videoId argument launches no player.
        if (StringUtils.hasLength(videoId)){
            // FLAG_ACTIVITY_NEW_TASK is needed because the intent is started from the base context
            // rather than from the activity itself.
            VideoYoutubeActivity_.intent(getActivity().getBaseContext()).
                    flags(Intent.FLAG_ACTIVITY_NEW_TASK).videoId(videoId).start();
        }

    }

    @Override
    protected void setupTopBarConfig(Context context) {
        super.setupTopBarConfig(context);
        topBarConfig.setTitle("Video Youtube");
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

}
