package fr.zenberel.modules.common.modules;

import fr.zenberel.modules.common.utils.EnumFromWS;

/**
 * One constant per module; the key is the module's type in the configuration file, in deep links
 * (data/module?type=key) and in JS bridge names (lmp_key).
 */
public enum ModuleType implements EnumFromWS {

    APP_SWITCH("appswitch"),
    ARTICLE("article"),
    DASHBOARD("dashboard"),
    DYNAMIC("dynamic"),
    DYNAMIC_TILE("dynamictile"),
    EMPLOYMENT("employment"),
    FAVOURITES("favourites"),
    GENERIC_VAIL("genericvail"),
    INFORM("inform"),
    LOGIN("login"),
    MENU("menu"),
    NEWSLETTER("newsletter"),
    NOTIFICATIONS("notifications"),
    SETTINGS("settings"),
    VIDEO("video"),
    WEATHER("weather");

    /**
     * Keys must stay unique and unchanged, since the same key names the module in configuration
     * files, deep links and lmp_ bridge names.
     */
    private final String key;

    ModuleType(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }
}
