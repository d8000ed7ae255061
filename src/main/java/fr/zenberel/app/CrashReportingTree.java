package fr.zenberel.app;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import timber.log.Timber;

/**
 * Sends the app's warnings and errors (and their exceptions) to Crashlytics; lower levels are dropped.
 */
public class CrashReportingTree extends Timber.Tree {

    @Override
    protected boolean isLoggable(String tag, int priority) {
        return priority >= Log.WARN;
    }

    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        // The priority itself is not sent; only the tag and message reach the Crashlytics log.
        crashlytics.log(tag == null ? message : tag + ": " + message);
        if (t != null) {
            // Recorded as a non-fatal report alongside the log line.
            crashlytics.recordException(t);
        }
    }
}
