package fr.zenberel.modules.common.favorite;

import android.content.Context;

import fr.zenberel.modules.common.R;
import fr.zenberel.modules.common.cache.CacheManager;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.config.Source;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.common.modules.ModuleType;
import fr.zenberel.modules.common.ui.ToastManager;
import fr.zenberel.modules.common.userpreference.UserPreferenceManager;

import java.util.ArrayList;

/**
 * The FavoriteManager exposes static methods to handle the favorite list of Items.
 * It retrieves/rewrites the Items from the Cache Manager on each update.
 * The user can check wether the Config supports favorites or not with @isSupported().
 * @see CacheManager
 */
public class FavoriteManager {

	private static final String FAVORITE_KEY = "favorites";

	/**
	 * Add the Item to the favorite list.
	 * @param item the Item to add to favorites
	 * @param toastMessage the Message displayed in toast after adding the Item to favorites
	 */
	public static void add(Context context, BaseItem item, String toastMessage) {
		if(item == null) {
			return;
		}
		// A cache miss or a failed read gives null, which starts a new list here.
		ArrayList<BaseItem> favorites = getFavoriteItems(context);
		if(favorites == null) {
			favorites = new ArrayList<>();
		}
		// Duplicates are rejected through BaseItem.equals; an existing item triggers no save, send
		// or toast.
		if(!favorites.contains(item)) {
			favorites.add(item);
			CacheManager.getInstance().put(FAVORITE_KEY, favorites);
			UserPreferenceManager.getInstance().forceCustomizationSend(context);

			ToastManager.getInstance().showPositiveToast(context, toastMessage);
		}
	}

	/**
	 * Add the Item to the favorite list, with the default toast message.
	 * @param item the Item to add to favorites
	 */
	public static void add(Context context, BaseItem item) {
		String toastMessage = context.getString(isSubscriptionMode() ? R.string.lp_common_added_to_subscriptions : R.string.lp_common_added_to_favorites);
		add(context, item, toastMessage);
	}

	/**
	 * Remove the Item from the favorite list.
	 * @param item the Item to remove from favorites
	 * @param toastMessage the Message displayed in toast after removing the Item from favorites
	 */
	public static void remove(Context context, BaseItem item, String toastMessage) {
		if(item == null) {
			return;
		}
		ArrayList<BaseItem> favorites = getFavoriteItems(context);
		// The list is saved, sent and toasted even when the item was not in it.
		if(favorites != null) {
			favorites.remove(item);
			CacheManager.getInstance().put(FAVORITE_KEY, favorites);
			UserPreferenceManager.getInstance().forceCustomizationSend(context);
			ToastManager.getInstance().showNegativeToast(context, toastMessage);
		}
	}

	/**
	 * Remove the Item from the favorite list, with the default toast message.
	 * @param item the Item to remove from favorites
	 */
	public static void remove(Context context, BaseItem item) {
		String toastMessage = context.getString(isSubscriptionMode() ? R.string.lp_common_removed_from_subscriptions : R.string.lp_common_removed_from_favorites);
		remove(context, item, toastMessage);
	}

	/**
	 * Check if the item is in favorites.
	 * @param item the Item to check
	 * @return true if the Item is in favorites, false otherwise
	 */
	public static boolean contains(Context context, BaseItem item) {
		if(item == null) {
			return false;
		}
		ArrayList<BaseItem> favorites = getFavoriteItems(context);
		return favorites != null && favorites.contains(item);
	}

	/**
	 * Toggle the favorite status of the Item.
	 * If the Item was already in favorites, it is removed. Otherwise it is added.
	 * The default toast messages are used.
	 * @param item the Item to toggle
	 * @return true if the Item is now in favorites, false otherwise
	 */
	public static boolean toggle(Context context, BaseItem item) {
		if(item == null) {return false;}
		// The removal is decided from a separate cache read before remove reads the cache again.
		if(contains(context, item)) {
			remove(context, item);
			return false;
		} else {
			add(context, item);
			return true;
		}
	}

	/**
	 * Toggle the favorite status of the Item.
	 * If the Item was already in favorites, it is removed. Otherwise it is added.
	 * @param item the Item to toggle
	 * @param addMessage the Message displayed in toast after adding the Item to favorites
	 * @param removeMessage the Message displayed in toast after removing the Item from favorites
	 * @return true if the Item is now in favorites, false otherwise
	 */
	public static boolean toggle(Context context, BaseItem item, String addMessage, String removeMessage) {
		if(item == null) {
			return false;
		}
		if(contains(context, item)) {
			remove(context, item, removeMessage);
			return false;
		} else {
			add(context, item, addMessage);
			return true;
		}
	}

	public static ArrayList<BaseItem> getFavoriteItems(Context context) {
		try {
			// Any failure, including a cast error from a differently typed stored value, is
			// reported as null rather than thrown.
			return (ArrayList<BaseItem>) CacheManager.getInstance().get(FAVORITE_KEY);
		} catch (Throwable t) {
			return null;
		}
	}

	/**
	 * Check is the FavoriteManager should work, by looking for a valid favorite module in the Config
	 * @return false if the config doesn't contain any favorite module, true otherwise
	 */
	public static boolean isSupported() {
		// Only the first FAVOURITES source is considered.
		Source source = Config.getInstance().getFirstSourceForKey(ModuleType.FAVOURITES);
		return (source != null);
	}

	public static boolean isSubscriptionMode() {
		Source source = Config.getInstance().getFirstSourceForKey(ModuleType.FAVOURITES);
		// Subscription mode needs a FAVOURITES source whose subscription flag is set; it defaults
		// to false.
		return source != null && source.getBoolean("subscription", false);
	}

	public static int getActionText(Context context, BaseItem item) {
		if(isSubscriptionMode()) {
			return contains(context, item) ? R.string.lp_common_remove_from_subscriptions : R.string.lp_common_add_to_subscriptions;
		}
		return contains(context, item) ? R.string.lp_common_remove_from_favorites : R.string.lp_common_add_to_favorites;
	}

	/**
	 * Subscription mode has a single icon pair and ignores withCircle.
	 */
	public static int getActionIconDrawable(Context context, BaseItem item, boolean withCircle) {
		if(isSubscriptionMode()) {
			return contains(context, item) ? R.drawable.lp_common_remove_from_subscriptions : R.drawable.lp_common_add_to_subscription;
		}
		if(contains(context, item))
			return withCircle ? R.drawable.lp_common_circle_remove_from_favorites : R.drawable.lp_common_favorite_full;
		return withCircle ? R.drawable.lp_common_circle_add_to_favorites : R.drawable.lp_common_favorite_empty;
	}
}
