package fr.zenberel.modules.common;

/**
 * An entry of the sliding menu: shown by a menu item holder instead of an icon.
 */
public interface ConfigHolder {
}
