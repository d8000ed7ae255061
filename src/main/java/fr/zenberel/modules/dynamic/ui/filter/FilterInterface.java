package fr.zenberel.modules.dynamic.ui.filter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.common.base.Predicate;

import fr.zenberel.modules.dynamic.core.model.Item;

import org.joda.time.Interval;

/**
 * A filter of the dynamic screen: its view, and the items it keeps.
 */
public interface FilterInterface extends ViewInterface {

    /**
     * FilterCalendarDelegate returns false when it has no periods, and its getView needs at least
     * one.
     */
    boolean isAvailable();

    /** Interval of dates the filter keeps, null for any. */
    Interval getDateInterval();

    /**
     * FilterCalendarDelegate returns alwaysTrue when no period is selected.
     */
    Predicate<Item> getPredicate();

    View getView(Context context, ViewGroup container);
}
