/*
 * Holds the fixed attributes of one module instance, plus a map of named, localized parameters
 * filled through putParam by code in the same package. The typed getters read that map, resolve
 * each LocalizedString with get(), and fall back to a given default when a key is missing.
 * getFactory looks the module's factory up in the Config singleton on each call, keyed by the
 * source's type.
 */
package fr.zenberel.modules.common.config;

import fr.zenberel.modules.common.BaseModuleFactory;
import fr.zenberel.modules.common.LocalizedString;
import fr.zenberel.modules.common.modules.ModuleType;

import java.util.HashMap;
import java.util.Map;

/**
 * A module instance of the configuration: its type, name and parameters.
 */
public class Source {

    private final long id;
    private final ModuleType type;
    private final String name;
    private final String analytics;
    private final boolean authenticated;
    private final boolean customizable;
    private final String topImage;
    private final int themeId;
    private final int maxTiles;
    /**
     * Keys are parameter names. Because HashMap.put replaces, a key given twice keeps only its
     * last value.
     */
    private final Map<String, LocalizedString> params = new HashMap<>();

    /**
     * Package-private, so only code in the config package can build a Source and add its
     * parameters.
     */
    Source(long id, ModuleType type, String name, String analytics, boolean authenticated, boolean customizable,
           String topImage, int themeId, int maxTiles) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.analytics = analytics;
        this.authenticated = authenticated;
        this.customizable = customizable;
        this.topImage = topImage;
        this.themeId = themeId;
        this.maxTiles = maxTiles;
    }

    void putParam(String key, LocalizedString value) {
        params.put(key, value);
    }

    public long getId() {
        return id;
    }

    public ModuleType getType() {
        return type;
    }

    /**
     * The factory registered for the source's module type.
     */
    public BaseModuleFactory getFactory() {
        // Not cached: each call asks Config again, so the result follows whatever factory is
        // registered for this type at that moment.
        return Config.getInstance().getModuleFactory(type);
    }

    public String getName() {
        return name;
    }

    public String getAnalytics() {
        return analytics;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }

    public boolean isCustomizable() {
        return customizable;
    }

    public String getTopImage() {
        return topImage;
    }

    public int getThemeId() {
        return themeId;
    }

    /**
     * How many widgets of this source a dashboard may hold.
     */
    public int getMaxTiles() {
        return maxTiles;
    }

    public String getString(String key) {
        LocalizedString value = params.get(key);
        // A missing key gives null without calling get().
        return value == null ? null : value.get();
    }

    public String getString(String key, String defaultValue) {
        String value = getString(key);
        // The default applies only when the key is absent or its value resolves to null; an empty
        // string is returned as is.
        return value == null ? defaultValue : value;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        String value = getString(key);
        // Boolean.parseBoolean ignores case for "true". Any other present text, such as "yes" or
        // "1", gives false rather than the default.
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    public LocalizedString getLocalizedString(String key) {
        return params.get(key);
    }
}
