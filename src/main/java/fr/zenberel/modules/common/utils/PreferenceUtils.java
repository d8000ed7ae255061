/*
 * Wraps the app's default SharedPreferences, fetched once from the context. putInt stores an int
 * under a key with apply, which returns without waiting for the disk write.
 */
package fr.zenberel.modules.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Writes into the default SharedPreferences of the application.
 */
public class PreferenceUtils {

    private final SharedPreferences preferences;

    public PreferenceUtils(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }
}
