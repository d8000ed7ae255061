/*
 * Singleton bean that holds the push messages and categories in memory, and the read ids and
 * chosen category ids in Hawk storage. updateDataAsync fetches categories, then messages; it
 * replaces the in-memory lists, posts a SourceUpdateEvent when the message ids change and reports
 * the unread count on the main thread. Read state is a list of ids that the unread count and the
 * flash lookup compare messages against. loadCategories and retrieveMessage can block on the
 * network.
 */
package fr.zenberel.modules.notifications.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.orhanobut.hawk.Hawk;

import fr.zenberel.modules.common.SettingsManager_;
import fr.zenberel.modules.common.SourceUpdateEvent;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.config.Source;
import fr.zenberel.modules.common.modules.ModuleType;
import fr.zenberel.modules.common.utils.Logger;
import fr.zenberel.modules.notifications.core.model.NotificationCategory;
import fr.zenberel.modules.notifications.core.model.NotificationMessage;
import fr.zenberel.modules.notifications.core.push.PushManager_;
import fr.zenberel.modules.notifications.core.rest.NotificationRepository;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;

/**
 * The push message store: the messages received from the server, the ids read on this device and
 * the categories the user chose.
 */
@EBean(scope = EBean.Scope.Singleton)
public class NotificationManager {

    /**
     * Hawk keys, each holding a List<Long>, read back with an empty list as the default.
     */
    private static final String READ_IDS = "Notification_ReadIds";
    private static final String SELECTED_CATEGORIES = "Notification_SelectedCategories";

    @RootContext
    Context context;

    private final NotificationRepository repository = new NotificationRepository();
    /**
     * Replaced as a whole by loadMessages, never edited in place by this class; getMessages hands
     * out the list as it stands at that call.
     */
    private List<NotificationMessage> messages = new ArrayList<>();
    private List<NotificationCategory> categories = new ArrayList<>();

    /**
     * Called back on the UI thread once the messages were reloaded.
     */
    public interface NotificationCallback {
        void onPushDataUpdated(long count);
    }

    public long countUnreadMessages() {
        // Read once per count; for example, messages with ids 1, 2, 3 and read ids [2, 7] give 2.
        List<Long> readIds = getReadIds();
        long count = 0;
        for (NotificationMessage message : messages) {
            if (!readIds.contains(message.getId())) {
                count++;
            }
        }
        return count;
    }

    public boolean isRead(long id) {
        return getReadIds().contains(id);
    }

    public void markAsRead(long id) {
        List<Long> readIds = getReadIds();
        // An id that is already read causes no write and no event.
        if (!readIds.contains(id)) {
            readIds.add(id);
            Hawk.put(READ_IDS, readIds);
            postUpdate();
        }
    }

    public void markAllMessagesAsRead() {
        // Adds each current message id not yet present, then writes and posts once, even when
        // nothing was added.
        List<Long> readIds = getReadIds();
        for (NotificationMessage message : messages) {
            if (!readIds.contains(message.getId())) {
                readIds.add(message.getId());
            }
        }
        Hawk.put(READ_IDS, readIds);
        postUpdate();
    }

    public List<Long> getSelectedCategoriesIds() {
        // An empty list until categories were ever chosen.
        return Hawk.get(SELECTED_CATEGORIES, new ArrayList<>());
    }

    /**
     * Keeps the choice and sends it with the push registration, so the server sends only those.
     */
    public void setSelectedCategoriesIds(List<Long> ids) {
        // Stored as a copy, so later changes to the caller's list are not kept.
        Hawk.put(SELECTED_CATEGORIES, new ArrayList<>(ids));
        PushManager_.getInstance_(context).forceSendRegistration();
    }

    /**
     * The categories of the app, fetched once (blocking: not to be called on the UI thread before
     * updateDataAsync has loaded them).
     */
    public List<NotificationCategory> loadCategories() {
        // Fetches only while the list is empty, so a failure or a null answer leaves it empty and
        // the next call asks the server again.
        if (categories.isEmpty()) {
            try {
                List<NotificationCategory> loaded = repository.getCategoriesNow(Config.getInstance().getId());
                if (loaded != null) {
                    categories = loaded;
                }
            } catch (Exception e) {
                Logger.warn("Push categories not loaded", e);
            }
        }
        return categories;
    }

    public NotificationCategory getCategory(long id) {
        for (NotificationCategory category : categories) {
            if (category.getId() == id) {
                return category;
            }
        }
        return null;
    }

    public List<NotificationMessage> getMessages() {
        return messages;
    }

    /**
     * The most recent unread flash message, shown in the home banner, or null.
     */
    public NotificationMessage getMostRecentFlashMessage() {
        // For example, unread flash messages dated 10:00 and 11:00 give the 11:00 one. A message
        // with no date counts as the epoch, and on equal dates the one earlier in the list is
        // kept.
        NotificationMessage mostRecent = null;
        List<Long> readIds = getReadIds();
        for (NotificationMessage message : messages) {
            if (message.isFlash() && !readIds.contains(message.getId())
                    && (mostRecent == null || date(message).isAfter(date(mostRecent)))) {
                mostRecent = message;
            }
        }
        return mostRecent;
    }

    /**
     * A message by id, from the store or else from the server (blocking: call it off the UI thread).
     */
    public NotificationMessage retrieveMessage(long id) {
        // The in-memory list is checked first, so only ids not loaded reach the server.
        for (NotificationMessage message : messages) {
            if (message.getId() == id) {
                return message;
            }
        }
        // Any exception, not only a network one, is logged and turned into null.
        try {
            return repository.getMessageNow(Config.getInstance().getId(), id);
        } catch (Exception e) {
            Logger.warn("Push message " + id + " not loaded", e);
            return null;
        }
    }

    /**
     * Reloads the categories and the messages of the chosen categories; posts a SourceUpdateEvent
     * when the messages changed, then calls back with the unread count.
     */
    public void updateDataAsync(final NotificationCallback callback) {
        final int appId = Config.getInstance().getId();
        repository.getCategories(appId, CacheStrategy.ASYNC_IF_NEEDED, new ApiCache.Callback<List<NotificationCategory>>() {
            @Override
            public void onDataRetrieved(List<NotificationCategory> data, DateTime expirationDate, boolean wasInCache, Exception e) {
                // Messages are loaded in both branches, so a category failure only keeps the
                // previous categories.
                categories = data;
                loadMessages(appId, callback);
            }

            @Override
            public void onDataNotRetrieved(Exception e) {
                loadMessages(appId, callback);
            }
        });
    }

    private void loadMessages(int appId, final NotificationCallback callback) {
        // The device uid and the chosen category ids go with the request; NO_CACHE asks the server
        // every time.
        String uid = SettingsManager_.getInstance_(context).getUid();
        repository.getMessages(appId, uid, getSelectedCategoriesIds(), CacheStrategy.NO_CACHE, new ApiCache.Callback<List<NotificationMessage>>() {
            @Override
            public void onDataRetrieved(List<NotificationMessage> data, DateTime expirationDate, boolean wasInCache, Exception e) {
                // Compares ids in order: [1, 2] against [2, 1] counts as a change, while the same
                // ids with edited content do not.
                boolean changed = !ids(data).equals(ids(messages));
                messages = data;
                if (changed) {
                    postUpdate();
                }
                onUpdated(callback);
            }

            @Override
            public void onDataNotRetrieved(Exception e) {
                Logger.warn("Push messages not loaded", e);
                // On failure the old messages stay, and the callback still fires with their unread
                // count.
                onUpdated(callback);
            }
        });
    }

    private void onUpdated(final NotificationCallback callback) {
        if (callback != null) {
            // Posted to the main looper; the count is computed when the task runs, from the
            // messages current at that moment.
            new Handler(Looper.getMainLooper()).post(() -> callback.onPushDataUpdated(countUnreadMessages()));
        }
    }

    /**
     * Tells the bars (unread badge) and the home banner that the messages changed.
     */
    private void postUpdate() {
        // With no notifications source in the config, the event carries id 0.
        Source source = Config.getInstance().getFirstSourceForKey(ModuleType.NOTIFICATIONS);
        EventBus.getDefault().post(new SourceUpdateEvent(source == null ? 0 : source.getId(), ModuleType.NOTIFICATIONS));
    }

    private List<Long> getReadIds() {
        return Hawk.get(READ_IDS, new ArrayList<>());
    }

    private static List<Long> ids(List<NotificationMessage> list) {
        List<Long> ids = new ArrayList<>();
        for (NotificationMessage message : list) {
            ids.add(message.getId());
        }
        return ids;
    }

    private static DateTime date(NotificationMessage message) {
        // A missing date becomes the epoch, so comparisons get no null.
        return message.getDate() == null ? new DateTime(0) : message.getDate();
    }
}
