package fr.zenberel.modules.weather.core.model;

import fr.zenberel.modules.common.utils.EnumFromWS;

/**
 * Weather render modes; each key is its constant name, read from a source's "renderType".
 */
public enum  DisplayType implements EnumFromWS {

    WEATHER,
    AIR_QUALITY,
    WEATHER_AIR_QUALITY;

    public static String key = "renderType";

    @Override
    public String getKey() {
        return name();
    }
}
