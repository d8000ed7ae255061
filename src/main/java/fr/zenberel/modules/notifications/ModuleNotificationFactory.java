/*
 * Registers the notifications module with the module system: it supplies the categories pager
 * fragment, a toolbar bar icon with an unread badge, and a JavaScript bridge for web views.
 * initialize must run first, because it sets the push manager that sendDashboardsPushInfo forwards
 * to. When the configuration does not use this module, initialize marks all stored messages as
 * read. Bar icons are recognised by item type and given their own layout id as view type, which
 * createGenericViewHolder matches to build the icon holder.
 */
package fr.zenberel.modules.notifications;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.BaseJavascriptInterface;
import fr.zenberel.modules.common.BaseModuleFactory;
import fr.zenberel.modules.common.BaseViewConfig;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.config.Source;
import fr.zenberel.modules.common.menu.BaseClickableViewHolder;
import fr.zenberel.modules.common.modules.ModuleType;
import fr.zenberel.modules.common.modules.moduleNotification.NotificationInterface;
import fr.zenberel.modules.common.modules.moduleNotification.model.FavoriteCustomizationInformation;
import fr.zenberel.modules.common.modules.moduleNotification.model.WidgetCustomizationInformation;
import fr.zenberel.modules.notifications.core.NotificationManager;
import fr.zenberel.modules.notifications.core.NotificationManager_;
import fr.zenberel.modules.notifications.core.push.PushManager;
import fr.zenberel.modules.notifications.core.push.PushManager_;
import fr.zenberel.modules.notifications.ui.fragment.NotificationCategoriesPagerFragment_;
import fr.zenberel.modules.notifications.ui.icon.NotificationIcon;

import java.util.List;

import okhttp3.ResponseBody;

import org.androidannotations.api.builder.FragmentBuilder;

public class ModuleNotificationFactory extends BaseModuleFactory implements NotificationInterface {

    /**
     * Null until initialize runs; sendDashboardsPushInfo dereferences it without a check.
     */
    PushManager pushManager;

    @Override
    public ModuleType getType() {
        return ModuleType.NOTIFICATIONS;
    }

    @Override
    public FragmentBuilder<?, ? extends AbstractModuleFragment> buildFragmentBuilder(Context context, Source source) {
        return NotificationCategoriesPagerFragment_.builder();
    }

    @Override
    public int getGenericViewType(BaseViewConfig viewConfig, Object item) {
        // The layout id is used as the view type, so createGenericViewHolder can compare against
        // the same value to pick NotificationIcon.
        if (item instanceof Config.BarIcon) {
            return R.layout.lp_notification_icon;
        }
        return super.getGenericViewType(viewConfig, item);
    }

    @Override
    public BaseClickableViewHolder createGenericViewHolder(ViewGroup parent, int viewType) {
        // Any other view type goes to the base factory, so only bar icons get the notification
        // layout.
        if (viewType == R.layout.lp_notification_icon) {
            return new NotificationIcon(parent);
        }
        return super.createGenericViewHolder(parent, viewType);
    }

    @Override
    public void bindGenericViewHolder(BaseClickableViewHolder holder, BaseViewConfig viewConfig, Object item) {
        // The base binding runs first, and the unread badge is set afterwards on top of it.
        super.bindGenericViewHolder(holder, viewConfig, item);
        if (item instanceof Config.BarIcon) {
            NotificationIcon notificationIcon = (NotificationIcon) holder;
            NotificationManager notificationManager = NotificationManager_.getInstance_(notificationIcon.getContext());
            long count = notificationManager.countUnreadMessages();
            if (count > 0) {
                // The badge holds at most two characters: a count of 1 to 8 is shown as is, e.g. 4
                // shows "4", while 9 or more shows "9+".
                String countAsString = count < 9 ? String.valueOf(count) : "9+";
                notificationIcon.count.setText(countAsString);
                notificationIcon.count.setVisibility(View.VISIBLE);
            } else {
                // The badge is hidden entirely when there is nothing unread, rather than showing
                // 0.
                notificationIcon.count.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public BaseJavascriptInterface getJavascriptInterface(WebView webView) {
        return new NotificationJavascriptInterface(webView, getType());
    }

    @Override
    public void initialize(Context context) {
        super.initialize(context);
        // The manager comes from the generated getInstance_ accessor, and is stored for later
        // push-info calls.
        pushManager = PushManager_.getInstance_(context);

        // With the module unused, every stored message is marked read once at startup.
        if (!Config.getInstance().isModuleUsed(ModuleType.NOTIFICATIONS)) {
            NotificationManager notificationManager = NotificationManager_.getInstance_(context);
            notificationManager.markAllMessagesAsRead();
        }
    }

    @Override
    public void sendDashboardsPushInfo(List<WidgetCustomizationInformation> widgetsCustomization, List<FavoriteCustomizationInformation> favoritesCustomization, ApiCache.Callback<ResponseBody> cb) {
        // Delegates unchanged to the push manager; the callback receives the raw response body.
        pushManager.sendDashboardsPushInfo(widgetsCustomization, favoritesCustomization, cb);
    }
}
