/*
 * Collects the visible widget customisations of every dashboard and the favourite items, then
 * hands both lists to the first configured source whose factory implements NotificationInterface,
 * which reports back through a callback. The shared instance holds no state, so calls can be
 * repeated, and each call builds fresh lists from the dashboard and favourite managers.
 */
package fr.zenberel.modules.common.userpreference;

import android.content.Context;

import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.config.Source;
import fr.zenberel.modules.common.dashboard.data.Dashboard;
import fr.zenberel.modules.common.dashboard.data.DashboardManager;
import fr.zenberel.modules.common.favorite.FavoriteManager;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.common.modules.moduleNotification.NotificationInterface;
import fr.zenberel.modules.common.modules.moduleNotification.model.FavoriteCustomizationInformation;
import fr.zenberel.modules.common.modules.moduleNotification.model.WidgetCustomizationInformation;
import fr.zenberel.modules.common.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.joda.time.DateTime;

/**
 * Sends the user's dashboard widgets and favourites to the push backend (through the notification
 * module), so pushes can follow them.
 */
public class UserPreferenceManager {

    /**
     * Built eagerly when the class loads and returned by getInstance.
     */
    private static final UserPreferenceManager INSTANCE = new UserPreferenceManager();

    public static UserPreferenceManager getInstance() {
        return INSTANCE;
    }

    /**
     * Does nothing when no module implements NotificationInterface; failures are only logged.
     */
    public void forceCustomizationSend(Context context) {
        // Picks the first source that declares the notification interface; the cast of its factory
        // below relies on this choice.
        Source source = Config.getInstance().getFirstSourceWithInterface(NotificationInterface.class);
        if (source == null) {
            return;
        }
        List<WidgetCustomizationInformation> widgets = new ArrayList<>();
        for (Dashboard dashboard : DashboardManager.getInstance().getDashboards()) {
            widgets.addAll(dashboard.getAllVisibleWidgetCustomization(context));
        }
        List<FavoriteCustomizationInformation> favorites = new ArrayList<>();
        // A null favourites list is treated as empty, so only widgets are sent; a favourite with
        // no type is sent with a null type name.
        List<BaseItem> items = FavoriteManager.getFavoriteItems(context);
        if (items != null) {
            for (BaseItem item : items) {
                favorites.add(new FavoriteCustomizationInformation(item.getId(), item.getType() == null ? null : item.getType().name()));
            }
        }
        ((NotificationInterface) source.getFactory()).sendDashboardsPushInfo(widgets, favorites, new ApiCache.Callback<ResponseBody>() {
            @Override
            public void onDataRetrieved(ResponseBody data, DateTime expirationDate, boolean wasInCache, Exception e) {
            }

            @Override
            public void onDataNotRetrieved(Exception e) {
                Logger.warn("Can't send user preferences", e);
            }
        });
    }
}
