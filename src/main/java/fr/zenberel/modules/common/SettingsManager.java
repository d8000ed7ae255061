package fr.zenberel.modules.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.orhanobut.hawk.Hawk;

import fr.zenberel.modules.common.config.ClientConfig;
import fr.zenberel.modules.common.config.Config;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.UUID;

public class SettingsManager {


    private static final String LOCALE_AUTO = "auto";

    private static final String LAST_USER_CHECKED_APP_VERSION = "lastUserCheckedAndroidAppVersion";
    private static final String APP_UID = "APP_UID";
    Context context;
    private WeakReference<SharedPreferences> sharedPreferences;


    /**
     * Set preferences default values
     *
     */
    public void initDefaultValues() {
        // Defaults are only written for keys that are absent, so any choice the user has made
        // survives. Index 0 of each entry-key array is the metric value and index 1 the other
        // unit.
        Resources resources = context.getResources();

        // Temperature
        String[] temperature = resources.getStringArray(R.array.preference_temperature_entries_keys);
        if (ClientConfig.getInstance().isDefaultUnitTemperatureCelsius()) {
            initIfNecessary(R.string.preference_temperature_key, temperature[0]);
        } else {
            initIfNecessary(R.string.preference_temperature_key, temperature[1]);
        }

        // Distance
        String[] distance = resources.getStringArray(R.array.preference_distance_entries_keys);
        if (ClientConfig.getInstance().isDefaultUnitMeasurementMeters()) {
            initIfNecessary(R.string.preference_distance_key, distance[0]);
        } else {
            initIfNecessary(R.string.preference_distance_key, distance[1]);
        }
    }

    /**
     * Set preference if it does not exist
     *
     * @param keyResId      key resource id
     * @param defaultValue default preference value
     */
    private void initIfNecessary(int keyResId, String defaultValue) {
        String key = context.getString(keyResId);
        SharedPreferences sharedPrefs = getSharedPreferences();
        if (!sharedPrefs.contains(key)) {
            sharedPrefs.edit().putString(key, defaultValue).apply();
        }
    }

    /**
     * Get sharedPreferences
     *
     * @return SharedPreferences
     */
    private SharedPreferences getSharedPreferences() {
        // Synchronised so that concurrent first calls share a single reference. The WeakReference
        // can be cleared, so it is made again when get() would return null.
        synchronized (this) {
            if (sharedPreferences == null || sharedPreferences.get() == null) {
                sharedPreferences = new WeakReference<>(PreferenceManager.getDefaultSharedPreferences(context));
            }
            return sharedPreferences.get();
        }
    }

    /**
     * Get preference key
     *
     * @param keyResId preference key id
     * @return preference key
     */
    private String getPrefKey(int keyResId) {
        return context.getString(keyResId);
    }

    /**
     * Get string preference
     *
     * @param keyResId preference key id
     * @param defaultStringResId default string preference id
     * @return string valuePreference
     */
    private String getStringPref(int keyResId, int defaultStringResId) {
        return getSharedPreferences().getString(getPrefKey(keyResId), context.getString(defaultStringResId));
    }

    /**
     * Set string preference
     *
     * @param keyResId preference key id
     * @param stringValuePref string preference
     */
    private void setStringPref(int keyResId, String stringValuePref) {
        getSharedPreferences().edit().putString(getPrefKey(keyResId), stringValuePref).apply();
    }

    /**
     * Set boolean preference
     *
     * @param key boolean key
     * @param newValue boolean valuePreference
     */
    public void setBooleanPref(String key, boolean newValue) {
        getSharedPreferences().edit().putBoolean(key, newValue).apply();
    }

    /**
     * Get boolean preference
     *
     * @param key boolean key
     * @param defaultValue default boolean preference
     * @return boolean valuePreference
     */
    private boolean getBooleanPref(String key, boolean defaultValue) {
        return getSharedPreferences().getBoolean(key, defaultValue);
    }

    /**
     * Get if preference exists for the given key
     *
     * @param key preference key
     * @return true if exists
     */
    private boolean isPrefExists(String key) {
        return getSharedPreferences().contains(key);
    }

    public Locale getSelectedLocale() {
        String selectedLocale = getStringPref(R.string.preference_language_key, R.string.preference_language_default_key);
        if (LOCALE_AUTO.equals(selectedLocale)) {
            // null stands for "follow the system locale".
            return null;
        } else {
            return Locale.forLanguageTag(selectedLocale);
        }
    }

    public void setSelectedLocale(Locale currentLocale) {
        // Only the language is stored, so a region such as the one in fr-CA is lost on the round
        // trip.
        setStringPref(R.string.preference_language_key, currentLocale == null ? LOCALE_AUTO : currentLocale.getLanguage());
    }

    public boolean isDistanceUnitMetric() {
        String unitLength = getStringPref(R.string.preference_distance_key, R.string.preference_distance_default_key);
        // Any stored value other than "metric", including a missing or unknown one, counts as not
        // metric.
        return "metric".equals(unitLength);
    }

    public void setDistanceUnitMetric(boolean metricValuePreference) {
        setStringPref(R.string.preference_distance_key, metricValuePreference ? "metric" : "imperial");
    }

    public boolean isTemperatureUnitMetric() {
        String unitTemperature = getStringPref(R.string.preference_temperature_key, R.string.preference_temperature_default_key);
        return "celsius".equals(unitTemperature);
    }

    public void setTemperatureUnitMetric(boolean celciusValuePreference) {
        setStringPref(R.string.preference_temperature_key, celciusValuePreference ? "celsius" : "fahrenheit");
    }


    public Config.AppVersion getLastUserCheckedAppVersion() {
        return Hawk.get(LAST_USER_CHECKED_APP_VERSION, new Config.AppVersion());
    }

    public void setLastUserCheckedAppVersion(Config.AppVersion lastUserCheckedAppVersion) {
        Hawk.put(LAST_USER_CHECKED_APP_VERSION, lastUserCheckedAppVersion);
    }

    public String getUid() {
        // Generated once and then kept. It is stored in plain preferences, so clear() removes it
        // and a new id is created on the next call.
        String uid = getSharedPreferences().getString(APP_UID, null);
        if (uid == null) {
            uid = UUID.randomUUID().toString();
            getSharedPreferences().edit().putString(APP_UID, uid).apply();
        }
        return uid;
    }

    public void clear() {
        // This wipes every default preference, including the UID and the unit and language
        // choices, until initDefaultValues runs again. Values stored through Hawk are not touched.
        getSharedPreferences().edit().clear().apply();
    }

}
