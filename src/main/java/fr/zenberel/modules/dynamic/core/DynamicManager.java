/*
 * Thin facade over the dynamic repository and the location service. Configuration and item
 * requests are forwarded with this manager's source id and a cache age, and results arrive
 * asynchronously through ApiCache callbacks. getSortedCategory then orders a loaded item list
 * according to the category's sort type.
 */
package fr.zenberel.modules.dynamic.core;

import fr.zenberel.modules.common.AbstractManager;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.location.LocationManager;
import fr.zenberel.modules.common.utils.CollectionUtils;
import fr.zenberel.modules.dynamic.core.model.Configuration;
import fr.zenberel.modules.dynamic.core.model.Item;
import fr.zenberel.modules.dynamic.core.model.SortType;
import fr.zenberel.modules.dynamic.core.rest.DynamicRepository;

import java.util.Collections;
import java.util.List;

public class DynamicManager extends AbstractManager {

    private DynamicRepository repository = new DynamicRepository();

    /**
     * Only used by the DISTANCE sort, which reads its last known location.
     */
    LocationManager locationManager;

    public void getConfiguration(int maxCache, ApiCache.Callback<Configuration> callback) {
        repository.getConfiguration(getSourceId(), maxCache, callback);
    }

    public void getItems(int maxCache, ApiCache.Callback<List<Item>> callback) {
        repository.getItems(getSourceId(), maxCache, callback);
    }

    /**
     * sortType must be non-null, since switching on null throws. The two date cases sort the given
     * list in place and return that same list; the other cases return whatever CollectionUtils
     * produces.
     */
    public List<Item> getSortedCategory(List<Item> items, SortType sortType) {
        switch (sortType) {
            case DISTANCE:
                return CollectionUtils.sortByNearestElements(locationManager.getLastKnownLocation(), items);
            case ALPHABETICAL:
                return CollectionUtils.sortByAlpha(items);
            case START_EVENT_DATE_DESC:
                Collections.sort(items, Item.getOrderingByEndDate().compound(CollectionUtils.getOrderingByAlpha()));
                return items;
            case START_EVENT_DATE_ASC:
                // Reversing the whole compound flips the end-date order and undoes the inner alpha
                // reverse. Items sharing an end date therefore stay A to Z in both date orders.
                Collections.sort(items, Item.getOrderingByEndDate().compound(CollectionUtils.getOrderingByAlpha().reverse()).reverse());
                return items;
            default:
                return items;
        }
    }
}
