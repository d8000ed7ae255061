/*
 * Declares a module contract, on top of BaseModuleInterface, with one operation that sends widget
 * and favorite customization lists in a single call and reports the outcome through an ApiCache
 * callback typed with the raw OkHttp ResponseBody.
 */
package fr.zenberel.modules.common.modules.moduleNotification;

import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.modules.BaseModuleInterface;
import fr.zenberel.modules.common.modules.moduleNotification.model.FavoriteCustomizationInformation;
import fr.zenberel.modules.common.modules.moduleNotification.model.WidgetCustomizationInformation;

import java.util.List;

import okhttp3.ResponseBody;

public interface NotificationInterface extends BaseModuleInterface {

    void sendDashboardsPushInfo(List<WidgetCustomizationInformation> widgetCustomizationInformationList,
            List<FavoriteCustomizationInformation> favoriteCustomizationInformationList,
            ApiCache.Callback<ResponseBody> callback);

}
