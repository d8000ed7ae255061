/*
 * Fills one list tile from an item's data, with an image, title, two summary lines, a favourite
 * toggle, distance or address, description, categories, date and badges. Each view field may be
 * null depending on the layout, and setData checks each one before use. Settings such as
 * highlight, configuration, sort type, date interval and location manager must be set before
 * setData, which reads them. The text lines pick the first non-empty source in a fixed order.
 * Subclasses override formattedDate or setData to change dates or the whole binding.
 */
package fr.zenberel.modules.dynamic.ui.tile;

import android.content.Context;
import android.content.res.ColorStateList;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import com.google.android.gms.maps.model.LatLng;
import com.squareup.picasso.Picasso;

import fr.zenberel.modules.common.favorite.FavoriteManager;
import fr.zenberel.modules.common.location.LocationManager;
import fr.zenberel.modules.common.model.item.Article;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.common.model.item.Contact;
import fr.zenberel.modules.common.model.item.article.ViewType;
import fr.zenberel.modules.common.ui.DynamicDataDelegate;
import fr.zenberel.modules.common.utils.ColorUtils;
import fr.zenberel.modules.common.utils.DateUtils;
import fr.zenberel.modules.common.utils.DrawableUtils;
import fr.zenberel.modules.common.utils.LocationUtils;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.common.widget.StaticWidgetView;
import fr.zenberel.modules.dynamic.R;
import fr.zenberel.modules.dynamic.core.model.Configuration;
import fr.zenberel.modules.dynamic.core.model.Item;
import fr.zenberel.modules.dynamic.core.model.SortType;

import org.joda.time.Interval;

public class DynamicItemView extends StaticWidgetView {

    /**
     * Created only when the layout provides the dynamicData container; otherwise it stays null and
     * no badges are shown.
     */
    public LinearLayout badges;

    public TextView categories;

    public ImageView favorite;

    public TextView date;

    public TextView description;

    public TextView distanceOrAddress;

    public FrameLayout dynamicData;

    public ImageView image;

    public TextView line2;

    public TextView line3;

    public TextView title;

    public DynamicItemView(ViewGroup viewGroup) {
        // Uses the "DYNAMIC_ARTICLE" layout key by default.
        this(viewGroup, "DYNAMIC_ARTICLE");
    }

    public DynamicItemView(ViewGroup viewGroup, String layout) {
        super(viewGroup, layout);
        if (dynamicData != null) {
            badges = new LinearLayout(viewGroup.getContext());
            // The badge row fills the dynamicData container.
            dynamicData.addView(badges, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Text highlighted in every field through StringUtils.selectText.
     */
    protected String highLight;
    protected Configuration configuration;
    protected SortType sortType;
    protected Interval dateFilterInterval;
    /**
     * Source of the user's last known location for distances; when null, distances are unknown and
     * addresses are shown instead.
     */
    protected LocationManager locationManager;

    public void setHighLight(String highLight) {
        this.highLight = highLight;
    }

    public void setConfiguration(Configuration configuration) {
        this.configuration = configuration;
    }

    public void setSortType(SortType sortType) {
        this.sortType = sortType;
    }

    public void setDateFilterInterval(Interval dateFilterInterval) {
        this.dateFilterInterval = dateFilterInterval;
    }

    public void setLocationManager(LocationManager locationManager) {
        this.locationManager = locationManager;
    }

    public void setData(Context context, Item item) {
        BaseItem data = item.getData();
        // With no data, the method returns before touching any view, so the views keep their
        // previous content.
        if (data == null) {
            return;
        }

        if (image != null) {
            // An empty image URL counts as missing. The configuration's placeholder URL is tried
            // next, then the bundled placeholder drawable.
            String imageURL = StringUtils.hasLength(data.getImageURL()) ? data.getImageURL() : null;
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

        if (title != null) {
            title.setText(StringUtils.selectText(context, data.getName(), highLight));
        }

        if (line2 != null) {
            line2.setText(StringUtils.selectText(context, getLine2(item), highLight));
        }

        if (line3 != null) {
            line3.setText(StringUtils.selectText(context, getLine3(context, item), highLight));
        }

        if (favorite != null) {
            if (FavoriteManager.isSupported()) {
                setFavoriteIcon(context, favorite, item.getData());
                // Toggling updates the stored favourite state and then redraws the icon from that
                // state.
                favorite.setOnClickListener(view -> {
                    FavoriteManager.toggle(context, item.getData());
                    setFavoriteIcon(context, favorite, item.getData());
                });
                favorite.setVisibility(View.VISIBLE);
            } else {
                // The listener is cleared as well as hidden, so a reused view keeps no click
                // handler from an earlier item.
                favorite.setOnClickListener(null);
                favorite.setVisibility(View.GONE);
            }
        }

        if (distanceOrAddress != null) {
            distanceOrAddress.setText(StringUtils.selectText(context, getAddressOrDistance(context, data), highLight));
        }

        if (description != null) {
            // The description is HTML; it is converted to plain text before highlighting.
            description.setText(StringUtils.selectText(context, StringUtils.fromHtml(data.getDescription()).toString(), highLight));
        }

        // Categories are resolved through the configuration, so without one the text is left
        // unchanged.
        if (categories != null && configuration != null) {
            categories.setText(StringUtils.selectText(context, StringUtils.collectionToCommaDelimitedString(item.getCategories(configuration)), highLight));
        }

        if (date != null) {
            date.setText(StringUtils.selectText(context, formattedDate(context, item), highLight));
        }

        if (badges != null) {
            // Only Article data has badges; other types hide the row.
            if (data instanceof Article) {
                Article article = (Article) data;
                DynamicDataDelegate.populate(article, badges);
            } else {
                badges.setVisibility(View.GONE);
            }
        }
    }

    private String getLine2(Item item) {
        BaseItem data = item.getData();
        if (data == null || data.getType() == null) {
            return "";
        }

        String line2 = null;

        // For example, a GLOBAL view with two configured categories lists the item's categories,
        // comma-separated; with one category this step is skipped.
        if (this.configuration != null && this.configuration.getView() == ViewType.GLOBAL && this.configuration.getCategories() != null && this.configuration.getCategories().size() > 1) {
            line2 = StringUtils.collectionToCommaDelimitedString(item.getCategories(this.configuration));
        }

        if(StringUtils.isEmpty(line2)) {
            line2 = StringUtils.fromHtml(data.getDescription()).toString();
        }

        if (StringUtils.isEmpty(line2) && data instanceof Contact) {
            Contact c = (Contact) data;

            String phone = c.getTelephone();
            line2 = StringUtils.isEmpty(phone) ? c.getMobile() : phone;
            if (StringUtils.isEmpty(line2)) {
                line2 = c.getEmail();
            }
        }

        return line2 != null ? line2 : "";
    }

    private String getLine3(Context context, Item item) {
        BaseItem data = item.getData();
        if (data == null || data.getType() == null) {
            return "";
        }

        String line3 = null;
        if (sortType == SortType.DISTANCE) {
            line3 = getAddressOrDistance(context, data);
        }

        if (StringUtils.isEmpty(line3)) {
            line3 = formattedDate(context, item);
            if (StringUtils.isEmpty(line3)) {
                line3 = getAddressOrDistance(context, data);
            }
        }

        return line3 != null ? line3 : "";
    }

    /**
     * Prefers the distance from the user. Only when it is empty is a filled address used;
     * otherwise the possibly empty distance text is returned.
     */
    private String getAddressOrDistance(Context context, BaseItem item) {
        String distance = formattedDistanceFromUser(context, item);
        if (StringUtils.isEmpty(distance)) {
            if (item.getAddress() != null && item.getAddress().isFilled()) {
                return item.getAddress().toFormattedString();
            }
        }
        return distance;
    }

    private String formattedDistanceFromUser(Context context, BaseItem item) {
        if (item == null) {
            return null;
        }
        // Passes -1 when the distance cannot be computed.
        return LocationUtils.formattedDistanceFromUser(context, distanceFromUser(item));
    }

    protected String formattedDate(Context context, Item item) {
        return DateUtils.formatLongDate(item.getData().getPublishDate());
    }

    /**
     * Returns -1 when the item has no position, there is no location manager, or no last known
     * location.
     */
    private float distanceFromUser(BaseItem item) {
        LatLng latLng = item.getPosition();
        if (latLng != null && this.locationManager != null) {
            Location currentLocation = locationManager.getLastKnownLocation();
            if (currentLocation != null) {
                return LocationUtils.distance(currentLocation.getLatitude(), currentLocation.getLongitude(), latLng.latitude, latLng.longitude);
            }
        }
        return -1;
    }

    private void setFavoriteIcon(Context context, ImageView image, BaseItem item) {
        int color;
        // Primary colour when the item is a favourite, light grey otherwise. The colour is applied
        // both to the drawable and as the image tint.
        if (FavoriteManager.contains(context, item)) {
            color = ColorUtils.getColorFromAttr(context, R.attr.zenberel_color_primary);
        } else {
            color = ContextCompat.getColor(context, R.color.light_grey);
        }
        int resId = FavoriteManager.getActionIconDrawable(context, item, true);
        image.setImageDrawable(DrawableUtils.getTintedDrawable(context.getResources(), resId, color));
        ImageViewCompat.setImageTintList(image, ColorStateList.valueOf(color));
    }
}
