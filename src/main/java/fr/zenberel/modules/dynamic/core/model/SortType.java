package fr.zenberel.modules.dynamic.core.model;

/**
 * Order of a category's items (Category.sort in the configuration).
 */
public enum SortType {
    /**
     * When a category has no sort, the configuration's sort applies; with neither, the source
     * order is kept.
     */
    DISTANCE,
    ALPHABETICAL,
    START_EVENT_DATE_DESC,
    START_EVENT_DATE_ASC
}
