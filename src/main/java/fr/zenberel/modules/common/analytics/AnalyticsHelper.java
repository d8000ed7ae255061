/*
 * Fans out each analytics event to every registered service. One shared instance holds the list,
 * and each method calls the same method on each service in the order the services were added. With
 * no services added, every call does nothing.
 */
package fr.zenberel.modules.common.analytics;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends each analytics event to all the services added at app start.
 */
public class AnalyticsHelper {

    private static final AnalyticsHelper INSTANCE = new AnalyticsHelper();

    private final List<AnalyticsService> services = new ArrayList<>();

    public static AnalyticsHelper getInstance() {
        return INSTANCE;
    }

    public void addService(AnalyticsService service) {
        services.add(service);
    }

    public void stopService() {
        // Stopping does not remove the services from the list, so later events still reach them.
        for (AnalyticsService service : services) {
            service.stop();
        }
    }

    public void appLoading(String appName, String origin) {
        for (AnalyticsService service : services) {
            service.appLoading(appName, origin);
        }
    }

    public void loginPassed() {
        for (AnalyticsService service : services) {
            service.loginPassed();
        }
    }

    public void loginForgetPassword() {
        for (AnalyticsService service : services) {
            service.loginForgetPassword();
        }
    }

    /**
     * The failure message is passed unchanged to each service.
     */
    public void loginFailed(String message) {
        for (AnalyticsService service : services) {
            service.loginFailed(message);
        }
    }

    public void loginSucceed() {
        for (AnalyticsService service : services) {
            service.loginSucceed();
        }
    }
}
