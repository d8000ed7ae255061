/*
 * Wraps one item of a dynamic source, an id plus an optional BaseItem, and answers the queries
 * that lists and the map need. These are the name and position used for sorting by name or
 * distance, the names of the categories listing it, an ordering by date, and a filter by period.
 * Each accessor tolerates missing data. Category lookups walk the configuration's tree by id, so
 * one item can sit under several categories.
 */
package fr.zenberel.modules.dynamic.core.model;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Ordering;

import fr.zenberel.modules.common.model.item.Article;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.common.utils.CollectionUtils;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.Interval;

/**
 * One item of a dynamic source: its id (listed by the categories) and its data.
 */
public class Item implements Serializable, CollectionUtils.AlphaSortable, CollectionUtils.Localizable {

    private long id;
    private BaseItem data;

    public long getId() {
        return id;
    }

    public BaseItem getData() {
        return data;
    }

    @Override
    public String getName() {
        return data != null ? data.getName() : null;
    }

    public boolean hasGpsCoordinates() {
        return data != null && data.hasPosition();
    }

    @Override
    public double getLatitude() {
        // Without data the position reads as 0, 0, so hasGpsCoordinates tells a real position from
        // this default.
        return data != null ? data.getLatitude() : 0;
    }

    @Override
    public double getLongitude() {
        return data != null ? data.getLongitude() : 0;
    }

    /**
     * Names of the categories of the tree listing this item.
     */
    public Set<String> getCategories(Configuration configuration) {
        Set<String> names = new LinkedHashSet<>();
        // The walk starts from the root's sub-categories, so the root's own name is never added
        // even when it lists the item.
        addCategories(configuration.getCategories(), names);
        return names;
    }

    private void addCategories(Iterable<Category> categories, Set<String> names) {
        if (categories == null) {
            return;
        }
        for (Category category : categories) {
            // Depth-first: a category is checked before its sub-categories, and the set keeps that
            // order while holding each name once.
            if (category.getItems() != null && category.getItems().contains(id)) {
                names.add(category.getName());
            }
            addCategories(category.getCategories(), names);
        }
    }

    /**
     * Latest end date first (last open hours of an article, else publish date); items without date last.
     */
    public static Ordering<Item> getOrderingByEndDate() {
        // reverse() puts the latest date first and nullsLast() sends items without a date to the
        // end. For example, dates of the 5th, none and the 12th sort as 12th, 5th, none.
        return Ordering.<DateTime>natural().reverse().nullsLast().onResultOf(new Function<Item, DateTime>() {
            @Override
            public DateTime apply(Item item) {
                BaseItem data = item.getData();
                // An article's last open hours take precedence over its publish date. When it has
                // no open hours, the publish date is used.
                if (data instanceof Article && ((Article) data).computeLastOpenHours() != null) {
                    return ((Article) data).computeLastOpenHours();
                }
                return data != null ? data.getPublishDate() : null;
            }
        });
    }

    /**
     * Items whose open hours (or publish date) overlap the interval.
     */
    public static Predicate<Item> getPredicateInInterval(final Interval interval) {
        return new Predicate<Item>() {
            @Override
            public boolean apply(Item item) {
                // Only items whose data is an Article can pass. Any other data, null data or a
                // null item fails.
                return item != null && item.getData() instanceof Article && ((Article) item.getData()).overlaps(interval);
            }
        };
    }
}
