/*
 * Forwards category and item requests to an ItemRepository, tagged with the source id that
 * AbstractManager supplies, and delivers results through ApiCache callbacks. The stored categoryId
 * is sent with item requests, so set it before calling retrieveItems or retrieveItemById.
 */
package fr.zenberel.modules.common.item.core;

import fr.zenberel.modules.common.AbstractManager;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.category.core.model.BaseCategory;
import fr.zenberel.modules.common.item.core.rest.ItemRepository;
import fr.zenberel.modules.common.model.DynamicItem;

import java.util.List;

public class ItemManager extends AbstractManager {

	private ItemRepository repository = new ItemRepository();
	private String categoryId;

	public void retrieveCategories(int maxCache, ApiCache.Callback<List<BaseCategory>> callback) {
		repository.getCategories(getSourceId(), maxCache, callback);
	}

	public void retrieveItems(int maxCache, ApiCache.Callback<List<DynamicItem>> callback) {
		repository.getItems(getSourceId(), categoryId, maxCache, callback);
	}

	public void retrieveItemById(String itemId, int width, int height, int maxCache, ApiCache.Callback<DynamicItem> callback) {
		// The current time in milliseconds is sent along with the item-by-id request.
		long callDate = System.currentTimeMillis();
		repository.getItemById(getSourceId(), categoryId, itemId, callDate, width, height, maxCache, callback);
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

}
