package fr.zenberel.modules.common.category.core.model;

/**
 * COLLAPSIBLE: categories grouped by theme, each with its sub-categories; FLAT: all categories in
 * one flat table.
 */
public enum DisplayMode {
    COLLAPSIBLE,
    FLAT
}
