package fr.zenberel.modules.notifications.core.push;

import android.content.Context;

import com.orhanobut.hawk.Hawk;

import fr.zenberel.modules.common.SettingsManager_;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.config.ConfigLoaderManager;
import fr.zenberel.modules.common.modules.moduleNotification.model.FavoriteCustomizationInformation;
import fr.zenberel.modules.common.modules.moduleNotification.model.WidgetCustomizationInformation;
import fr.zenberel.modules.common.utils.Logger;
import fr.zenberel.modules.notifications.core.NotificationManager_;
import fr.zenberel.modules.notifications.core.rest.NotificationRepository;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.joda.time.DateTime;

/**
 * Push registration: the device's push id (given by the push service) is sent to the server with
 * the uid, the chosen categories and the favourite apps, so the server knows what to send here.
 */
@EBean(scope = EBean.Scope.Singleton)
public class PushManager {

    /**
     * Hawk key holding the push id between launches.
     */
    private static final String REGISTRATION_ID = "Push_RegistrationId";

    @RootContext
    Context context;

    private final NotificationRepository repository = new NotificationRepository();

    public String getRegistrationId() {
        // Null until the push service has delivered a token.
        return Hawk.get(REGISTRATION_ID);
    }

    /**
     * A new push id from the push service: kept, then registered.
     */
    public void setRegistrationId(String registrationId) {
        // Stored first, because forceSendRegistration reads the id back from Hawk.
        Hawk.put(REGISTRATION_ID, registrationId);
        forceSendRegistration();
    }

    /**
     * Sends the registration again (categories or favourite apps changed). Without a push id yet,
     * nothing is sent: it will be when the id comes.
     */
    public void forceSendRegistration() {
        String registrationId = getRegistrationId();
        if (registrationId == null) {
            return;
        }
        Map<String, Object> registration = new HashMap<>();
        registration.put("registrationId", registrationId);
        // Categories and favourite apps are read when the registration is sent, so any change
        // needs another call to this method.
        registration.put("uid", SettingsManager_.getInstance_(context).getUid());
        registration.put("platform", "ANDROID");
        registration.put("categories", NotificationManager_.getInstance_(context).getSelectedCategoriesIds());
        registration.put("appIds", ConfigLoaderManager.getFavoriteAppIds());
        repository.sendRegistration(Config.getInstance().getId(), registration, CacheStrategy.NO_CACHE, new ApiCache.Callback<ResponseBody>() {
            @Override
            public void onDataRetrieved(ResponseBody data, DateTime expirationDate, boolean wasInCache, Exception e) {
                Logger.info("Push registration sent");
            }

            @Override
            public void onDataNotRetrieved(Exception e) {
                // Failures are only logged; nothing is sent again until the next call.
                Logger.warn("Push registration not sent", e);
            }
        });
    }

    public void sendDashboardsPushInfo(List<WidgetCustomizationInformation> widgetsCustomization, List<FavoriteCustomizationInformation> favoritesCustomization, ApiCache.Callback<ResponseBody> cb) {
        Map<String, Object> info = new HashMap<>();
        // Unlike forceSendRegistration, this is sent even with no push id, and registrationId is
        // then null.
        info.put("registrationId", getRegistrationId());
        info.put("uid", SettingsManager_.getInstance_(context).getUid());
        info.put("widgets", widgetsCustomization);
        info.put("favorites", favoritesCustomization);
        repository.sendDashboardsPushInfo(Config.getInstance().getId(), info, CacheStrategy.NO_CACHE, cb);
    }
}
