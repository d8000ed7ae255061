/*
 * Lets JavaScript in a web view list notification categories, change which ones are selected,
 * check whether system notifications are enabled and open the system notification settings. Each
 * @JavascriptInterface method reads or updates state through the notification manager, then
 * answers through the base class callback, with or without a value. Category is the shape sent
 * back for each entry, with a flag marking the ones currently selected.
 */
package fr.zenberel.modules.notifications;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import fr.zenberel.modules.common.BaseJavascriptInterface;
import fr.zenberel.modules.common.modules.ModuleType;
import fr.zenberel.modules.common.utils.Logger;
import fr.zenberel.modules.common.utils.NotificationUtils;
import fr.zenberel.modules.notifications.core.NotificationManager;
import fr.zenberel.modules.notifications.core.NotificationManager_;
import fr.zenberel.modules.notifications.core.model.NotificationCategory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class NotificationJavascriptInterface extends BaseJavascriptInterface {

    /**
     * Obtained once from the web view's context and shared by all bridge calls.
     */
    private final NotificationManager notificationManager;

    NotificationJavascriptInterface(WebView webView, ModuleType moduleType) {
        super(webView, moduleType);
        this.notificationManager = NotificationManager_.getInstance_(webView.getContext());
    }

    @JavascriptInterface
    public void getCategories() {
        // Selected ids are read before loading the categories so each entry's selected flag can be
        // set with a contains check, e.g. ids [2, 5] mark only categories 2 and 5.
        List<Long> selectedCategoriesIds = notificationManager.getSelectedCategoriesIds();

        List<NotificationCategory> categories = notificationManager.loadCategories();
        List<Category> javascriptCategories = new ArrayList<>();
        for (NotificationCategory category : categories) {
            javascriptCategories.add(new Category(category.getId(), category.getName(), category.getPictureUrl(), selectedCategoriesIds.contains(category.getId())));
        }
        callCallback(javascriptCategories);
    }

    @JavascriptInterface
    public void setSelectedCategories(String params) {
        try {
            List<Long> selectedCategories = new ArrayList<>();
            // params must be a JSON array of numeric ids, such as "[3,7]".
            JSONArray jsonCategoriesIds = new JSONArray(params);
            int length = jsonCategoriesIds.length();
            // The array is walked from its end, so "[3,7]" is stored as [7, 3].
            while (length-- > 0) {
                long id = jsonCategoriesIds.getLong(length);
                selectedCategories.add(id);
            }
            notificationManager.setSelectedCategoriesIds(selectedCategories);
        } catch (Throwable e) {
            // Any parse or storage failure is only logged, and the selection is saved only if the
            // whole array was read.
            Logger.warn("", e);
        }
        // The callback fires whether or not the update succeeded, so the page always gets an
        // answer.
        callCallbackWithoutArg();
    }

    @JavascriptInterface
    public void areOsNotificationsEnabled() throws JSONException {
        // The answer has the form {"enabled": true} or {"enabled": false}.
        Map<String, Object> response = new HashMap<>();
        boolean enabled = NotificationUtils.areOsNotificationsEnabled(webView.getContext());
        response.put("enabled", enabled);

        callCallback(response);
    }

    @JavascriptInterface
    public void openOsNotificationSettings() {
        NotificationUtils.openOsNotificationSettings(webView.getContext());
        // The callback fires right after the settings screen is asked to open, not when the user
        // comes back.
        callCallbackWithoutArg();
    }

    /**
     * One category as sent to the page: its id, title, picture URL and whether it is currently
     * selected.
     */
    static class Category {
        public long id;
        public String title;
        public String picture;
        public boolean selected;

        Category(long id, String title, String picture, boolean selected) {
            this.id = id;
            this.title = title;
            this.picture = picture;
            this.selected = selected;
        }
    }

}
