package fr.zenberel.modules.common.utils;

/**
 * An enum whose constants are read from web-service / configuration keys.
 */
public interface EnumFromWS {
    /**
     * EnumUtils.fromKey matches this key ignoring case.
     */
    String getKey();
}
