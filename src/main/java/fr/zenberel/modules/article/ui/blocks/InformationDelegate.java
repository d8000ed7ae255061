/*
 * Collects the article's contact fields into ContactInfo entries and shows them as rows in an
 * inflated section. Entries are added in a fixed order: address, phone, mobile phone, email,
 * website, Facebook, Twitter, Instagram, then category. Each is added only when its value is
 * non-empty. Rows are created and bound through ContactInfoAdapter but placed directly in the
 * inflated layout instead of a RecyclerView, and a tap calls the adapter's launchContact for that
 * row.
 */
package fr.zenberel.modules.article.ui.blocks;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import fr.zenberel.modules.article.R;
import fr.zenberel.modules.article.ui.adapter.ContactInfoAdapter;
import fr.zenberel.modules.article.ui.adapter.ContactInfoAdapter.ContactInfo;
import fr.zenberel.modules.article.ui.adapter.ContactInfoAdapter.InfoType;
import fr.zenberel.modules.common.model.item.Article;
import fr.zenberel.modules.common.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class InformationDelegate extends BlockDelegate {

    public InformationDelegate(Article article, ViewStub viewStub) {
        super(article, viewStub);
    }

    public void init(Context context) {

        List<ContactInfo> info = new ArrayList<>();

        // An address counts only if its formatted string is non-empty. Its coordinates are
        // attached only when the article has a position; otherwise they stay 0,0 and launchContact
        // will not open the map.
        if (article.getAddress() != null && StringUtils.hasLength(article.getAddress().toFormattedString())) {
            ContactInfo contactInfo = new ContactInfo(InfoType.ADDRESS, article.getAddress().toFormattedString());
            if (article.hasPosition()) {
                contactInfo.setPosition(article.getLatitude(),article.getLongitude());
            }
            info.add(contactInfo);
        }

        if (StringUtils.hasLength(article.getPhoneNumber())) {
            info.add(new ContactInfo(InfoType.PHONE, article.getPhoneNumber()));
        }

        if (StringUtils.hasLength(article.getMobilePhoneNumber())) {
            info.add(new ContactInfo(InfoType.MOBILE_PHONE, article.getMobilePhoneNumber()));
        }

        if (StringUtils.hasLength(article.getMail())) {
            info.add(new ContactInfo(InfoType.EMAIL, article.getMail()));
        }

        if (StringUtils.hasLength(article.getWebsite())) {
            // Link entries show a localized label rather than the raw address. The address goes
            // into url, which is what launchContact opens.
            ContactInfo contactInfo = new ContactInfo(InfoType.WEBSITE, context.getString(R.string.lp_article_website));
            contactInfo.url = article.getWebsite();
            info.add(contactInfo);
        }

        if (StringUtils.hasLength(article.getFacebook())) {
            ContactInfo contactInfo = new ContactInfo(InfoType.FACEBOOK, context.getString(R.string.lp_article_facebook));
            contactInfo.url = article.getFacebook();
            info.add(contactInfo);
        }

        if (StringUtils.hasLength(article.getTwitter())) {
            ContactInfo contactInfo = new ContactInfo(InfoType.TWITTER, context.getString(R.string.lp_article_twitter));
            contactInfo.url = article.getTwitter();
            info.add(contactInfo);
        }

        if (StringUtils.hasLength(article.getInstagram())) {
            ContactInfo contactInfo = new ContactInfo(InfoType.INSTAGRAM, context.getString(R.string.lp_article_instagram));
            contactInfo.url = article.getInstagram();
            info.add(contactInfo);
        }


        if (StringUtils.hasLength(article.getCategory())) {
            ContactInfo contactInfo = new ContactInfo(InfoType.CATEGORY, article.getCategory());
            info.add(contactInfo);
        }

        // Nothing is inflated when there are no entries or the stub is no longer available, so the
        // section stays absent.
        if (info.isEmpty() || viewStub==null || viewStub.get()==null) {
           return;
        }

        ViewGroup inflated = (ViewGroup) viewStub.get().inflate();
        final TextView header = (TextView) inflated.findViewById(R.id.header);
        applySectionStyle(header,R.string.lp_article_section_informations);
        // The article name becomes the title and map label that launchContact uses.
        final ContactInfoAdapter adapter = new ContactInfoAdapter(article.getName(),info);
        final int itemCount = adapter.getItemCount();
        // Each row is built by calling the adapter's create and bind methods directly, so rows
        // appear in list order and are never recycled.
        for (int i = 0; i < itemCount; i++) {
            final int finalI = i;
            ContactInfoAdapter.ViewHolder holder = adapter.createViewHolder(inflated, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            // This listener replaces the one the ViewHolder sets in its constructor, so a tap here
            // only runs launchContact and never fires the adapter's own click callbacks. finalI
            // holds the loop index for the listener.
            holder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    adapter.launchContact(adapter.getItem(finalI), holder.itemView.getContext());
                }
            });
            inflated.addView(holder.itemView);
        }
    }
}
