package fr.zenberel.modules.common.utils;

public class EnumUtils {

    /**
     * Returns the constant whose key matches (ignoring case), or null when key is null or unknown.
     */
    public static <E extends Enum<E> & EnumFromWS> E fromKey(E[] values, String key) {
        // Null for a null or unknown key.
        return fromKey(values, key, null);
    }

    public static <E extends Enum<E> & EnumFromWS> E fromKey(E[] values, String key, E defaultValue) {
        if (key != null) {
            // When two constants share a key, the first in values wins.
            for (E value : values) {
                if (key.equalsIgnoreCase(value.getKey())) {
                    return value;
                }
            }
        }
        return defaultValue;
    }
}
