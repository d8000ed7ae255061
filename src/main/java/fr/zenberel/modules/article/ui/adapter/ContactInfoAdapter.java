/*
 * Displays an article's contact entries as rows with an icon and a text, and turns a tap on a row
 * into the matching action. Each ContactInfo carries a type, the displayed text and, for link
 * types, a separate url. getDrawable picks the row icon from the type. The ViewHolder passes each
 * click to launchContact with the tapped item, then notifies the base adapter's click listeners.
 * The name given to the constructor is reused as the title for web pages and as the label for the
 * map.
 */
package fr.zenberel.modules.article.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.modules.article.R;
import fr.zenberel.modules.common.config.ClientConfig;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;
import fr.zenberel.modules.common.utils.IntentUtils;

import java.util.List;

public class ContactInfoAdapter extends ArrayListRecyclerAdapter<ContactInfoAdapter.ContactInfo, ContactInfoAdapter.ViewHolder> {

    public enum InfoType {
        DATE,
        ADDRESS,
        EMAIL,
        PHONE,
        MOBILE_PHONE,
        WEBSITE,
        FACEBOOK,
        TWITTER,
        INSTAGRAM,
        CATEGORY
    }

    /**
     * Article name, passed to Config.getWeb and showUi as the page title and to launchMap as the
     * place label.
     */
    @NonNull
    private final String name;

    public ContactInfoAdapter(@NonNull String name, @NonNull List<ContactInfo> infos) {
        this.name = name;
        addAll(infos);
    }

    /**
     * One row. info is the shown text, which is the number or address itself or a label for link
     * types; url holds the target for WEBSITE and the social types.
     */
    public static class ContactInfo {
        public final InfoType type;
        public final String info;
        /**
         * Latitude and longitude stay 0 until setPosition is called, and launchContact treats the
         * pair 0,0 as having no position.
         */
        private double latitude;
        private double longitude;
        public String url;

        public ContactInfo(InfoType type, String info) {
            this.type = type;
            this.info = info;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public void setPosition(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }

    }

    /**
     * Every type uses the same row layout, which must provide the icon and label ids that
     * ViewHolder reads.
     */
    @Override public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.lp_common_phone, parent, false);
        return new ViewHolder(view);
    }

    @Override public void onBindViewHolder(ViewHolder holder, int position) {
        final ContactInfo info = getItem(position);
        holder.label.setText(info.info);
        holder.icon.setImageResource(getDrawable(info.type));
    }

    /**
     * Maps each type to its circular icon; PHONE and MOBILE_PHONE share the call icon.
     */
    @DrawableRes private int getDrawable(@NonNull InfoType type) {
        switch (type) {
            case ADDRESS:
                return R.drawable.lp_article_map;
            case FACEBOOK:
                return R.drawable.lp_article_facebook_circle;
            case PHONE:
            case MOBILE_PHONE:
                return R.drawable.lp_common_circle_call;
            case EMAIL:
                return R.drawable.lp_article_email_circle;
            case WEBSITE:
                return R.drawable.lp_article_url_circle;
            case INSTAGRAM:
                return R.drawable.lp_article_instagram_circle;
            case TWITTER:
                return R.drawable.lp_article_twitter_circle;
            case CATEGORY:
                return R.drawable.lp_article_category_circle;
            case DATE:
                return R.drawable.lp_article_calendar_circle;
        }
        // Reached only if the type matches no case; 0 is not a valid drawable resource id.
        return 0;
    }

    /**
     * In kiosk mode only WEBSITE entries react and every other type does nothing. Otherwise
     * website and social entries open url in the app's web UI, phone types dial info, EMAIL
     * composes a mail to info, ADDRESS opens the map and CATEGORY does nothing.
     */
    public void launchContact(ContactInfo info, Context context) {
        if (ClientConfig.getInstance().kiosk) {
            switch (info.type) {
                case WEBSITE:
                    Config.showUi(context, Config.getWeb(name, info.url), name);
                    break;
            }
        } else {
            switch (info.type) {
                case FACEBOOK:
                case INSTAGRAM:
                case TWITTER:
                case WEBSITE:
                    Config.showUi(context, Config.getWeb(name, info.url), name);
                    break;
                case PHONE:
                case MOBILE_PHONE:
                    IntentUtils.launchPhone(context, info.info);
                    break;
                case EMAIL:
                    IntentUtils.launchMail(context, info.info, "");
                    break;
                case ADDRESS:
                    // An address whose position was never set keeps 0,0 and does not launch the
                    // map. A point at latitude 0 and longitude 5 still launches it, because only
                    // one coordinate has to differ from zero.
                    if (info.getLatitude() != 0 || info.getLongitude() != 0) {
                        IntentUtils.launchMap(context, name, info.getLatitude(), info.getLongitude());
                    }
                    break;
            }
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView icon;
        final TextView label;

        ViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            label = (TextView) itemView.findViewById(R.id.label);
            itemView.setOnClickListener(this);
        }

        @Override public void onClick(View v) {
            // The contact action runs before the base adapter's click callback, and both use the
            // adapter position at the moment of the tap.
            launchContact(getItem(getAdapterPosition()), v.getContext());
            fireOnClick(getAdapterPosition());
        }
    }
}
