/*
 * Shows push messages in a tabbed ViewPager. After the views are bound, it asks the
 * NotificationManager bean to reload. When onPushDataUpdated is called back, it builds one
 * NotificationMessageAdapter for all messages and one per category from loadCategories, filtering
 * messages by category id, then installs a new PagerAdapter. The adapters list is shared by the
 * pages and the click handler. A tap marks the message read, refreshes every tab so bold text
 * stays consistent, then passes its item to redirectDataModel.
 */
package fr.zenberel.modules.notifications.ui.fragment;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.notifications.R;
import fr.zenberel.modules.notifications.core.NotificationManager;
import fr.zenberel.modules.notifications.core.model.NotificationCategory;
import fr.zenberel.modules.notifications.core.model.NotificationMessage;
import fr.zenberel.modules.notifications.ui.adapter.NotificationMessageAdapter;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * The notifications screen: one tab with every message, then one tab per category. Opening a
 * message marks it read and opens its item.
 */
@EFragment(R.layout.lp_notification_categories_pager)
public class NotificationCategoriesPagerFragment extends AbstractModuleFragment implements NotificationManager.NotificationCallback {

    /**
     * Set by NotificationCategoriesPagerFragment_ to the NotificationManager_ singleton.
     */
    @Bean
    NotificationManager notificationManager;

    @ViewById
    TabLayout tabs;

    @ViewById
    ViewPager pager;

    /**
     * Holds one adapter per tab, in tab order: index 0 is the all-messages tab, followed by the
     * categories in loadCategories order.
     */
    private final List<NotificationMessageAdapter> adapters = new ArrayList<>();

    @AfterViews
    void afterViews() {
        tabs.setupWithViewPager(pager);
        // Cleared again in onPushDataUpdated.
        setLoadingState(true);
        // This fragment is the callback, so the tabs get built in onPushDataUpdated.
        notificationManager.updateDataAsync(this);
    }

    @Override
    public void onPushDataUpdated(long count) {
        // Cleared before the view check so the loading state ends in either case. The subclass
        // drops the call once the view is destroyed.
        setLoadingState(false);
        // pager is null after onDestroyView, so a reload that finishes after the view is gone
        // builds nothing.
        if (pager == null) {
            return;
        }
        List<NotificationCategory> categories = notificationManager.loadCategories();
        List<String> titles = new ArrayList<>();
        // Cleared and refilled on every update, so a second callback replaces the tabs instead of
        // adding more.
        adapters.clear();
        titles.add(getString(R.string.notification_all));
        adapters.add(adapter(notificationManager.getMessages()));
        // Example: categories 1 and 2 with messages in categories 1, 1 and 3 give the tabs all
        // (3), category 1 (2) and category 2 (0). The category-3 message appears only in the all
        // tab.
        for (NotificationCategory category : categories) {
            List<NotificationMessage> messages = new ArrayList<>();
            for (NotificationMessage message : notificationManager.getMessages()) {
                if (message.getCategory() == category.getId()) {
                    messages.add(message);
                }
            }
            titles.add(category.getName());
            adapters.add(adapter(messages));
        }
        // A new PagerAdapter is set on every update because the tab count and titles may change.
        // It reads the shared adapters list and this call's titles.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return adapters.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // Each page is a plain RecyclerView created when needed. The view is its own key
                // object, which is why isViewFromObject compares identity and destroyItem removes
                // it.
                RecyclerView list = new RecyclerView(container.getContext());
                list.setLayoutManager(new LinearLayoutManager(container.getContext()));
                list.setAdapter(adapters.get(position));
                container.addView(list);
                return list;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }
        });
    }

    private NotificationMessageAdapter adapter(List<NotificationMessage> messages) {
        NotificationMessageAdapter adapter = new NotificationMessageAdapter(notificationManager);
        adapter.addAll(messages);
        // The position argument is not used; the tapped message itself is what is acted on.
        adapter.setOnClickListener((position, message) -> {
            notificationManager.markAsRead(message.getId());
            // Every adapter is refreshed, because the same message also appears in the all tab and
            // in its category tab.
            for (NotificationMessageAdapter each : adapters) {
                each.notifyDataSetChanged();
            }
            // A message without an item is only marked read.
            if (message.getData() != null) {
                redirectDataModel(message.getData());
            }
        });
        return adapter;
    }
}
