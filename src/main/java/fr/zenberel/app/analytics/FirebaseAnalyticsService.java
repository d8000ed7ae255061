/*
 * Turns each AnalyticsService callback into one Firebase Analytics event. App loading and failed
 * login carry a Bundle of string parameters; the other events carry none.
 */
package fr.zenberel.app.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import fr.zenberel.modules.common.analytics.AnalyticsService;

/**
 * Sends the app's analytics events to Firebase Analytics.
 */
public class FirebaseAnalyticsService implements AnalyticsService {

    private final FirebaseAnalytics firebaseAnalytics;

    public FirebaseAnalyticsService(Context context) {
        // One FirebaseAnalytics handle is fetched here and reused for every event.
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    @Override
    public void appLoading(String appName, String origin) {
        Bundle params = new Bundle();
        params.putString("app_name", appName);
        params.putString("origin", origin);
        // For example, appLoading("News", "push") logs app_loading with app_name=News and
        // origin=push.
        firebaseAnalytics.logEvent("app_loading", params);
    }

    @Override
    public void loginPassed() {
        firebaseAnalytics.logEvent("login_passed", null);
    }

    @Override
    public void loginForgetPassword() {
        firebaseAnalytics.logEvent("login_forget_password", null);
    }

    @Override
    public void loginFailed(String message) {
        Bundle params = new Bundle();
        params.putString("message", message);
        firebaseAnalytics.logEvent("login_failed", params);
    }

    @Override
    public void loginSucceed() {
        // A successful login is logged under the event name "login", without the login_ prefix
        // that the other login events use.
        firebaseAnalytics.logEvent("login", null);
    }

    @Override
    public void stop() {
        // Firebase sends on its own; nothing to close
    }
}
