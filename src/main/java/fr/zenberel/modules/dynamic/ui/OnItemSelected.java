package fr.zenberel.modules.dynamic.ui;

import fr.zenberel.modules.dynamic.core.model.Item;

/**
 * Told when the user opens an item or changes a filter.
 */
public interface OnItemSelected {

    void onItemSelected(Item item);

    /**
     * Called after a filter's selection has changed, so its predicate already reflects the new
     * choice.
     */
    void onFilterChange();
}
