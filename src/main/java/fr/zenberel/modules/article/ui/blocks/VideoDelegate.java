/*
 * Lists an article's videos under a header. The stub is inflated once, so its layout must inflate
 * to a ViewGroup, then one row per video is built from the associated-article item layout and
 * appended to that group. Each row shows a thumbnail or a placeholder and the video's name. A tap
 * opens the screen that Config chooses for the video.
 */
package fr.zenberel.modules.article.ui.blocks;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import fr.zenberel.modules.article.R;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.model.item.Article;
import fr.zenberel.modules.common.model.item.Video;
import fr.zenberel.modules.common.utils.CollectionUtils;
import fr.zenberel.modules.common.utils.StringUtils;

/**
 * Videos block: one row per video (thumbnail, name); a tap opens the video's screen.
 */
public class VideoDelegate extends BlockDelegate {

    public VideoDelegate(Article article, ViewStub viewStub) {
        super(article, viewStub);
    }

    @Override
    public void init(Context context) {
        ViewStub stub = viewStub.get();
        if (CollectionUtils.isEmpty(article.getVideos()) || stub == null) {
            return;
        }
        ViewGroup inflated = (ViewGroup) stub.inflate();
        applySectionStyle(inflated.findViewById(R.id.header), R.string.article_section_video);
        for (Video video : article.getVideos()) {
            // Rows are inflated with the group as parent so they get its layout parameters, but
            // they are not attached, since addView below attaches them.
            View row = LayoutInflater.from(context).inflate(R.layout.lp_article_complex_block_associated_article_item, inflated, false);
            ImageView image = row.findViewById(R.id.image);
            // Without a thumbnail URL, Picasso is not called and the placeholder is set directly.
            if (StringUtils.hasLength(video.getThumbnail())) {
                Picasso.get().load(video.getThumbnail()).placeholder(R.drawable.widget_placeholder).into(image);
            } else {
                image.setImageResource(R.drawable.widget_placeholder);
            }
            ((TextView) row.findViewById(R.id.title)).setText(video.getName());
            row.setOnClickListener(v -> Config.showUi(context, Config.getInstance().getDataModelUi(context, video, null)));
            inflated.addView(row);
        }
    }
}
