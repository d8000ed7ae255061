package fr.zenberel.modules.common.config;

import android.content.Context;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import fr.zenberel.modules.common.utils.ServerUtils;
import fr.zenberel.modules.common.utils.StringUtils;

import java.io.Serializable;

/**
 * An image of the configuration (icon or background), given by its url.
 */
public class ImageConfig implements Serializable {

    private String url;

    public ImageConfig() {
    }

    public ImageConfig(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    /**
     * @param isIcon icons are asked in the screen density
     * @return the Picasso request, null when there is no url
     */
    public RequestCreator load(Context context, boolean isIcon) {
        // Null and empty urls both return null, so callers must check before chaining Picasso
        // calls.
        if (!StringUtils.hasLength(url)) {
            return null;
        }
        // a relative url is on the app's server
        String link = url.contains("://") ? url : ClientConfig.getInstance().rootUrl + "/" + url;
        // Only icons go through the density-dependent url; background images load the link
        // unchanged.
        return Picasso.get().load(isIcon ? ServerUtils.getIconUrlDependingOnScreenDPI(context, link) : link);
    }
}
