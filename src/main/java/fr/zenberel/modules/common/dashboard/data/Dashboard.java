/*
 * Maintains the ordered list of widget holders shown on one dashboard and persists the user's
 * layout with Hawk under a key built from the configuration reference. The constructor seeds the
 * list from the configuration's visible, dashboard-shown holders. loadCustomization then replaces
 * that list with the saved layout, when one is stored. In EDIT mode, widgets can be added and
 * removed, and each source is limited to its getMaxTiles count unless a holder ignores config.
 * Every save first renumbers the orders to match list positions, so the stored order always equals
 * the display order.
 */
package fr.zenberel.modules.common.dashboard.data;

import android.content.Context;

import com.orhanobut.hawk.Hawk;

import fr.zenberel.modules.common.BaseModuleFactory;
import fr.zenberel.modules.common.dashboard.DashboardConfiguration;
import fr.zenberel.modules.common.modules.moduleNotification.model.WidgetCustomizationInformation;
import fr.zenberel.modules.common.tile.TileUtil;
import fr.zenberel.modules.common.userpreference.UserPreferenceManager;
import fr.zenberel.modules.common.widget.WidgetHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Dashboard {

	private final DashboardConfiguration configuration;

	/**
	 * Displayed widgets, where list position is the display order; getVisibleWidgetHolders exposes
	 * this list read-only.
	 */
	private final List<WidgetHolder> widgetHolders = new ArrayList();
	private static final String DASHBOARD_KEY = "dashboard_";

	public Dashboard(DashboardConfiguration configuration){
		this.configuration = configuration;
		// Only holders that are both visible and marked for the dashboard start out here; a saved
		// layout is applied only when loadCustomization is called.
		for(WidgetHolder wh : configuration.getWidgetHolders()) {
			if (wh.isVisible() && wh.showOnDashboard())
				widgetHolders.add(wh.getEmptyCopy());
		}
	}

	public DashboardConfiguration getConfiguration() {
		return configuration;
	}

	public boolean addVisibleWidget(Context context, WidgetHolder widgetHolder) {

		// Adding is allowed only in EDIT mode; in MOVE or OFF mode the method returns false and
		// nothing is saved.
		if(configuration.customization == DashboardCustomization.EDIT){

			//Config widgets can be grouped
			if (widgetHolder.isIgnoreConfig()) {
				// Holders that ignore config skip both the visibility check and the per-source
				// tile limit.
				widgetHolders.add(widgetHolder);
				saveCustomization();
				UserPreferenceManager.getInstance().forceCustomizationSend(context);
				return true;
			}

			// For example, if a source has maxTiles 2 and two counted holders from it are already
			// shown, 0 remain and the add is refused.
			if (getRemainingWidgetHolderTilesAvailable(widgetHolder) > 0 && widgetHolder.isVisible()) {
				widgetHolders.add(widgetHolder);
				saveCustomization();
				UserPreferenceManager.getInstance().forceCustomizationSend(context);
				return true;
			}
		}
		return false;
	}

	public boolean removeVisibleWidget(Context context, String tag) {

		//TODO test uuid + tag both not null
		if(configuration.customization == DashboardCustomization.EDIT){
			for(WidgetHolder wh : widgetHolders) {
				// The tag is matched against each holder's uuid, and equals is called on it, so
				// tag must not be null.
				if (tag.equals(wh.getUuid())) {
					// The method returns right after removing, so iteration never continues over
					// the modified list.
					widgetHolders.remove(wh);
					saveCustomization();
					UserPreferenceManager.getInstance().forceCustomizationSend(context);
					return true;
				}
			}
		}
		return false;
	}

	public List<WidgetHolder> getInvisibleWidgetHolders(){

		List<WidgetHolder> widgetHoldersResult = new ArrayList();

		if(configuration.customization == DashboardCustomization.EDIT){
			for(WidgetHolder wh: configuration.getWidgetHolders()){
				// This lists every visible configuration holder whose source still has free tiles,
				// even if one copy of it is already on the dashboard.
				if(wh.isVisible() && getRemainingWidgetHolderTilesAvailable(wh) > 0) {
					widgetHoldersResult.add(wh.getEmptyCopy());
				}
			}
		}
		return widgetHoldersResult;
	}

	public List<WidgetHolder> getVisibleWidgetHolders() {
		return Collections.unmodifiableList(widgetHolders);
	}

	public boolean showAddButton() {
		return getInvisibleWidgetHolders().size() > 0 && configuration.customization == DashboardCustomization.EDIT;
	}

	/**
	 * The probleme here is that we dont want to duplicate same config in the dashboard
	 * To do that, we count the no couting widgets, for each config visible in the dashboard
	 * And we compare those count with the current widgetHolder source's maxtiles attribute
	 */
	private int getRemainingWidgetHolderTilesAvailable(WidgetHolder wh){
		int nbWidgetWithSameSource = 0;
		for(WidgetHolder whLocal: widgetHolders){
			// Sources are compared by reference, and holders flagged ignoreConfig are not counted.
			if(!whLocal.isIgnoreConfig() && wh.getSource() == whLocal.getSource())
				nbWidgetWithSameSource++;
		}

		// The result can be negative. For example, maxTiles 3 with one counted holder and one
		// ignored holder gives 3 - 1 = 2.
		return wh.getSource().getMaxTiles() - nbWidgetWithSameSource;
	}

	private void resetOrder(){
		int nbItems = 0;
		for(WidgetHolder wh: widgetHolders) {
			// Renumbers the orders 0, 1, 2… in current list order, which discards any gaps left by
			// external order values.
			wh.setOrder(nbItems++);
		}
	}

	public boolean reOrder() {
		if(configuration.customization == DashboardCustomization.OFF){
			return false;
		} else {
			// Sorts by order values that callers set beforehand; saveCustomization then renumbers
			// them consecutively.
			Collections.sort(widgetHolders, new Comparator<WidgetHolder>() {
				@Override
				public int compare(WidgetHolder lhs, WidgetHolder rhs) {
					return lhs.getOrder() - rhs.getOrder();
				}
			});
		}
		saveCustomization();
		return true;
	}

	/**
	 * Persisted form of one displayed widget. sourceId holds the tile reference that is matched
	 * against getTileReference on load.
	 */
	private static class WidgetCustomization {
		public int order;
		String itemId;
		String categoryId;
		public long sourceId;
		public boolean ignoreTileCount = false;

		public WidgetCustomization() {}

		WidgetCustomization(int order, String itemId, String categoryId, long sourceId, boolean ignoreTileCount){
			this.order = order;
			this.itemId = itemId;
			this.categoryId = categoryId;
			this.sourceId = sourceId;
			this.ignoreTileCount = ignoreTileCount;
		}
	}

	private void saveCustomization() {
		resetOrder();
		ArrayList<WidgetCustomization> listToSave = new ArrayList<>();
		for(WidgetHolder wh : widgetHolders) {
			listToSave.add(new WidgetCustomization(wh.getOrder(), wh.getItemId(), wh.getCategoryId(), wh.getTileReference(), wh.isIgnoreConfig()));
		}
		// Each dashboard is stored under its own key, so dashboards with different references
		// never overwrite each other.
		Hawk.put(DASHBOARD_KEY + configuration.reference, listToSave);
	}

	@SuppressWarnings("unchecked")
	void loadCustomization(){
		if(configuration.customization != DashboardCustomization.OFF){
			ArrayList<WidgetCustomization> result = Hawk.get(DASHBOARD_KEY + configuration.reference);

			// When nothing is stored, the constructor's default list is kept unchanged.
			if(result != null) {

				widgetHolders.clear();

				if (configuration.customization == DashboardCustomization.EDIT) {

					for(WidgetCustomization wc: result){

						for(WidgetHolder widgetHolder: configuration.getWidgetHolders()){
							// The saved entries drive the loop, so the rebuilt list follows the
							// saved order.
							if(widgetHolder.getTileReference() == wc.sourceId) {

								//we check first, if we have the right to show this customized config. In case of the customization the
								// config can disappear, or the right to tile it can disappear aswell
								if(wc.ignoreTileCount || (widgetHolder.isVisible() && getRemainingWidgetHolderTilesAvailable(widgetHolder) > 0)){
									WidgetHolder wh = widgetHolder.getEmptyCopy();
									wh.setItemId(wc.itemId);
									wh.setCategoryId(wc.categoryId);
									wh.setIgnoreConfig(wc.ignoreTileCount);
									widgetHolders.add(wh);
								}
							}
						}

					}

				} else if (configuration.customization == DashboardCustomization.MOVE) {

					for(WidgetCustomization wc: result){

						for(WidgetHolder widgetHolder: configuration.getWidgetHolders()){
							// MOVE mode restores only the order; the saved item and category ids
							// are not applied.
							if(widgetHolder.isVisible() && widgetHolder.showOnDashboard() && widgetHolder.getTileReference() == wc.sourceId) {
								widgetHolders.add(widgetHolder.getEmptyCopy());
							}
						}

					}

					//also display missing configs in move mode
					for (WidgetHolder widgetHolder : configuration.getWidgetHolders()) {
						if (widgetHolder.isVisible() && widgetHolder.showOnDashboard()) {
							boolean found = false;
							for (WidgetHolder wh : widgetHolders) {
								if (widgetHolder.getSource() == wh.getSource()) {
									found = true;
									break;
								}
							}

							// A source that is visible on the dashboard but has no holder yet is
							// appended after the saved ones.
							if (!found) {
								widgetHolders.add(widgetHolder.getEmptyCopy());
							}
						}
					}

				}
				// Orders are renumbered to match the rebuilt positions, but nothing is written
				// back to storage here.
				resetOrder();
			}
		}
	}

	public List<WidgetCustomizationInformation> getAllVisibleWidgetCustomization(Context context) {
		List<WidgetCustomizationInformation> result= new ArrayList<>();

		for(WidgetHolder wh: widgetHolders){
			BaseModuleFactory factory = wh.getSource().getFactory();
			// Produces one entry per displayed holder in display order, with the holder's source
			// factory building each entry.
			result.add(new WidgetCustomizationInformation(wh.getTileReference(), factory.getWidgetCustomizationInformation(context, wh)));
		}

		return result;
	}

	/**
	 * Gets the default row height of a list of configs.
	 */
	public int getDefaultRowHeight() {
		return TileUtil.getDefaultTileHeight(configuration.getWidgetHolders());
	}
}
