package fr.zenberel.modules.dynamic.ui.filter;

import fr.zenberel.modules.dynamic.core.model.Category;
import fr.zenberel.modules.dynamic.core.model.Configuration;
import fr.zenberel.modules.dynamic.core.model.Item;
import fr.zenberel.modules.dynamic.ui.OnItemSelected;

import java.util.List;

import org.joda.time.Interval;

/**
 * A view of the dynamic screen, kept up to date with its configuration, current category and items.
 */
public interface ViewInterface {

    void setCallback(OnItemSelected callback);

    /**
     * FilterCalendarDelegate rebuilds its filter from this alone, so call it before isAvailable or
     * getView.
     */
    void setConfiguration(Configuration configuration);

    void setCurrentCategory(Category category);

    /**
     * FilterCalendarDelegate names this range allDatesInterval and ignores it along with the
     * items.
     */
    void setItems(List<Item> items, Interval range);
}
