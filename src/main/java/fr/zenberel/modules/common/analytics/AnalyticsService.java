package fr.zenberel.modules.common.analytics;

/**
 * One analytics back end (e.g. Firebase) that AnalyticsHelper sends every event to.
 */
public interface AnalyticsService {

    void appLoading(String appName, String origin);

    void loginPassed();

    void loginForgetPassword();

    void loginFailed(String message);

    void loginSucceed();

    /**
     * Called from AnalyticsHelper.stopService.
     */
    void stop();
}
