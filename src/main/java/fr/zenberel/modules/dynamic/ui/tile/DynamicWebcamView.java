/*
 * Webcam tile that replaces the whole base binding: only title, date and image are set, and the
 * image is loaded from the webcam's URL. Items whose data is not a Webcam leave the views
 * untouched. The image falls back to the configuration's placeholder URL and then to the bundled
 * placeholder drawable, as in the base tile.
 */
package fr.zenberel.modules.dynamic.ui.tile;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import fr.zenberel.modules.common.model.item.Webcam;
import fr.zenberel.modules.common.utils.DateUtils;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.dynamic.R;
import fr.zenberel.modules.dynamic.core.model.Item;

public class DynamicWebcamView extends DynamicItemView {

    public DynamicWebcamView(ViewGroup parent) {
        super(parent, "DYNAMIC_WEBCAM");
    }

    @Override
    public void setData(Context context, Item item) {
        // Non-webcam data returns before any view is changed.
        if(!(item.getData() instanceof Webcam)) {
            return;
        }

        // The base setData is not called, so lines, description, favourite, categories and badges
        // are not filled here.
        Webcam webcam = (Webcam) item.getData();

        if(title != null) {
            title.setText(StringUtils.selectText(context, webcam.getName(), highLight));
        }

        if(date != null) {
            // Always uses the long publish-date format; the date filter interval is not consulted.
            date.setText(StringUtils.selectText(context, DateUtils.formatLongDate(webcam.getPublishDate()), highLight));
        }

        if (image != null) {
            // Forces centre cropping on the view as well as in the Picasso request.
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The webcam URL is the image source; when it is empty, the same placeholder fallback
            // as the base tile applies.
            String imageURL = StringUtils.hasLength(webcam.getUrl()) ? webcam.getUrl() : null;
            if (imageURL == null && configuration != null && StringUtils.hasLength(configuration.getPlaceholderUrl())) {
                imageURL = configuration.getPlaceholderUrl();
            }
            if (StringUtils.hasLength(imageURL)) {
                Picasso.get()
                        .load(imageURL)
                        .fit()
                        .centerCrop()
                        .placeholder(R.drawable.widget_placeholder)
                        .into(image);
            } else {
                image.setImageResource(R.drawable.widget_placeholder);
            }
        }

    }

}
