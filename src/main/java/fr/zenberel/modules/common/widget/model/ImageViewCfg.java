/*
 * Image entry of a runtime tile layout. createView supplies an ImageView; configure, after the
 * shared placement, tints it and loads its picture from a URL.
 */
package fr.zenberel.modules.common.widget.model;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.squareup.picasso.Picasso;

import fr.zenberel.modules.common.utils.ColorUtils;
import fr.zenberel.modules.common.utils.ServerUtils;
import fr.zenberel.modules.common.utils.StringUtils;

public class ImageViewCfg extends ViewCfg {
    private int tintColor;
    private String url;

    public int getTintColor() {
        return tintColor;
    }

    /**
     * Parses the color string with 0 as the fallback; configure treats a tint of 0 as no tint.
     */
    public void setTintColor(String color) {
        this.tintColor = ColorUtils.parseRGBAColor(color, 0);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public View createView(Context context) {
        return new ImageView(context);
    }

    @Override
    public void configure(ConstraintLayout root, View view) {
        super.configure(root, view);
        if(view instanceof ImageView) {
            ImageView imageView = (ImageView) view;
            if(this.tintColor != 0) {
                imageView.setColorFilter(this.tintColor);
            }

            if(!StringUtils.isEmpty(this.url)) {
                // The URL is adapted to the screen density before loading, and fit() scales the
                // image to the view's measured bounds.
                Picasso.get().load(ServerUtils.getIconUrlDependingOnScreenDPI(view.getContext(), this.url)).fit().into(imageView);
            }
        }
    }
}
