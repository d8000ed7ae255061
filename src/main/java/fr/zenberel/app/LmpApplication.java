/*
 * Sets up process-wide state when the application starts. A ClientConfig built from BuildConfig
 * constants is registered first. Then language, crash reporting, logging, the launch counter, Hawk
 * storage, the cache database, JodaTime, default settings, image loading, location and analytics
 * are set up, and each module factory gets onAppCreate last. The settingsManager and
 * locationManager beans are injected by AndroidAnnotations; onTerminate disconnects location and
 * closes the cache database.
 */
package fr.zenberel.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import androidx.multidex.MultiDex;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.orhanobut.hawk.Hawk;
import com.orhanobut.hawk.NoEncryption;

import fr.zenberel.app.analytics.FirebaseAnalyticsService;
import fr.zenberel.modules.common.BaseModuleFactory;
import fr.zenberel.modules.common.SettingsManager;
import fr.zenberel.modules.common.SettingsManager_;
import fr.zenberel.modules.common.analytics.AnalyticsHelper;
import fr.zenberel.modules.common.cache.CacheManager;
import fr.zenberel.modules.common.config.ClientConfig;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.language.LanguageHelper;
import fr.zenberel.modules.common.location.LocationManager;
import fr.zenberel.modules.common.utils.ImageUtils;
import fr.zenberel.modules.common.utils.Logger;
import fr.zenberel.modules.common.utils.NotificationUtils;
import fr.zenberel.modules.common.utils.PreferenceUtils;

import net.danlew.android.joda.JodaTimeAndroid;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EApplication;

import timber.log.Timber;

@EApplication
public class LmpApplication extends Application {

    /**
     * Key of the launch counter, read by getLaunchCount and incremented in onCreate.
     */
    private static final String LAUNCH_COUNT_KEY = "zenberelLaunchCountKey";
    /** JVM system property giving the server's root URL instead of BuildConfig.ZENBEREL_ROOT_URL */
    public static final String ROOT_URL_PROPERTY = "zenberel.rootUrl";

    @Bean
    SettingsManager settingsManager;

    @Bean
    LocationManager locationManager;

    /**
     * Becomes true once the client config has been registered in onCreate.
     */
    public boolean appLaunched = false;

    @Override
    public void onCreate() {
        super.onCreate();

        // Notification
        NotificationUtils.createBaseNotificationChannels(this);
        // Config
        ClientConfig clientConfig = new ClientConfig(
                BuildConfig.PARENT_APP_ID,
                BuildConfig.APP_ID,
                // The JVM property points runs and tests at another server (the stand-in in stubs/server)
                System.getProperty(ROOT_URL_PROPERTY, BuildConfig.ZENBEREL_ROOT_URL),
                BuildConfig.CUSTOMER_TYPE,
                BuildConfig.SKIPLUS_RESORT_ID,
                BuildConfig.SKIPLUS_RESORT_AREA,
                BuildConfig.SELECT_LANGUAGE_ENABLED,
                BuildConfig.UNIT_MEASUREMENT,
                BuildConfig.UNIT_TEMPERATURE,
                ClientConfig.MODE_APP,
                BuildConfig.KIOSK,
                BuildConfig.CMS_BUILD
        );
        // Registered before anything calls ClientConfig.getInstance(), as the Crashlytics kiosk
        // key below does.
        ClientConfig.set(clientConfig);

        appLaunched = true;

        // language
        LanguageHelper.init(this, SettingsManager_.getInstance_(this).getSelectedLocale());

        //
        // CrashReporting
        //
        FirebaseCrashlytics firebaseCrashlytics = FirebaseCrashlytics.getInstance();
        firebaseCrashlytics.setCrashlyticsCollectionEnabled(true);
        // Custom keys tag each crash report with the package name and the kiosk flag.
        firebaseCrashlytics.setCustomKey("package", getApplicationContext().getPackageName());
        firebaseCrashlytics.setCustomKey("kiosk", String.valueOf(ClientConfig.getInstance().kiosk));

        //
        // Logger
        //
        Timber.tag("Zenberel");

        //
        // Timber
        //
        Timber.plant(new CrashReportingTree());

        // setup WebView debug
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            // Remote WebView inspection is enabled only for debuggable builds.
            WebView.setWebContentsDebuggingEnabled(true);
        }

        //
        // Counting number of launches
        //
        PreferenceUtils preferenceUtils = new PreferenceUtils(this);
        // getLaunchCount returns 0 when the key is absent, so the first launch stores 1, the
        // second 2, and so on.
        preferenceUtils.putInt(LAUNCH_COUNT_KEY, getLaunchCount() + 1);

        // Hawk stores its values without encryption.
        Hawk.init(this).setEncryption(new NoEncryption()).build();

        /*
          Initialize Cache Manager & the database it accesses to store our data
         */
        CacheManager.init(this);

        //
        // JodaTime
        //
        JodaTimeAndroid.init(this);

        // default settings
        settingsManager.initDefaultValues();

        // Picasso
        ImageUtils.initPicasso(this);

        // Geoloc
        locationManager.connectLocationClient();

        // Analytics by default
        AnalyticsHelper analyticsHelper = AnalyticsHelper.getInstance();

        // add Google Analytics as default
        try {
            // A failure here is only logged, so startup goes on to the module factories without
            // this service.
            analyticsHelper.addService(new FirebaseAnalyticsService(this));
        } catch (Exception e) {
            Logger.warn("Add Google Analytics", e);
        }

        // modules initialisation
        Config.getInstance().registerFactories();
        // Runs last, so each factory's onAppCreate finds config, cache, settings and analytics
        // already set up.
        for (BaseModuleFactory factory : Config.getInstance().getFactories()) {
            factory.onAppCreate(this);
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        // Android calls onTerminate only in emulated process environments, so this cleanup is not
        // reached on devices.
        locationManager.disconnectLocationClient();

        closeCacheDatabase();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // Installed before onCreate, so classes in secondary dex files can load during startup.
        MultiDex.install(this);
    }

    private void closeCacheDatabase() {
        CacheManager.getInstance().closeDb();
    }

    public int getLaunchCount() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        return prefs.getInt(LAUNCH_COUNT_KEY, 0);
    }
}
