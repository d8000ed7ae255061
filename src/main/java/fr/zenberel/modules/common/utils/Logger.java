/*
 * Maps the five levels onto Timber: trace to verbose, then debug, info, warn to warning, and
 * error. Each level has a format-only form, a throwable form and a throwable-plus-arguments form,
 * and Timber takes the throwable first, so each call reorders the parameters.
 */
package fr.zenberel.modules.common.utils;

import timber.log.Timber;

/**
 * Static logging front for Timber; the trees (and tag) are planted by the application.
 */
public class Logger {

    public static void trace(String message, Object... args) {
        Timber.v(message, args);
    }

    /**
     * Java tries non-varargs overloads first, so a call like warn("msg", e) lands here and e is
     * logged as a throwable rather than a format argument.
     */
    public static void trace(String message, Throwable t) {
        Timber.v(t, message);
    }

    public static void trace(String message, Throwable t, Object... args) {
        Timber.v(t, message, args);
    }

    public static void debug(String message, Object... args) {
        Timber.d(message, args);
    }

    public static void debug(String message, Throwable t) {
        Timber.d(t, message);
    }

    public static void debug(String message, Throwable t, Object... args) {
        Timber.d(t, message, args);
    }

    public static void info(String message, Object... args) {
        Timber.i(message, args);
    }

    public static void info(String message, Throwable t) {
        Timber.i(t, message);
    }

    public static void info(String message, Throwable t, Object... args) {
        Timber.i(t, message, args);
    }

    public static void warn(String message, Object... args) {
        Timber.w(message, args);
    }

    public static void warn(String message, Throwable t) {
        Timber.w(t, message);
    }

    public static void warn(String message, Throwable t, Object... args) {
        Timber.w(t, message, args);
    }

    public static void error(String message, Object... args) {
        Timber.e(message, args);
    }

    public static void error(String message, Throwable t) {
        Timber.e(t, message);
    }

    public static void error(String message, Throwable t, Object... args) {
        Timber.e(t, message, args);
    }
}
