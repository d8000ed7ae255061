package fr.zenberel.modules.common.model.item.article;

/**
 * How a list of items is displayed.
 */
public enum ViewType {
    /**
     * Java serialization stores an enum by name, so renaming a constant breaks stored values.
     */
    LIST,
    GLOBAL,
    MAP
}
