package fr.zenberel.modules.inform.core.model;

import fr.zenberel.modules.common.dashboard.data.TileInterface;
import fr.zenberel.modules.common.dashboard.data.TileView;
import fr.zenberel.modules.common.model.item.BaseItem;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Node of the report category tree read from the inform configuration. A category either holds
 * sub-categories, redirects to an item (data), or is a leaf that a report can be filed under.
 */
public class InformCategory implements Serializable, TileInterface {

	/**
	 * The only field equals and hashCode use.
	 */
	private long id;

	private String name;

	private ArrayList<InformCategory> categories;

	private BaseItem data;

	private TileView tileView;

	public long getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	public ArrayList<InformCategory> getCategories() {
		return categories;
	}

	public BaseItem getData() {
		return data;
	}

	@Override
	public TileView getTileView() {
		return tileView;
	}

	@Override
	public int getHeight() {
		// Without a tile view the tile is a half-width square.
		return tileView != null ? tileView.getHeight() : 6;
	}

	@Override
	public int getWidth() {
		// Same fallback as getHeight, so a tile without a tile view stays 6 by 6.
		return tileView != null ? tileView.getWidth() : 6;
	}

	/**
	 * Categories are the same when their ids are, so a path read from one copy of the
	 * configuration matches the tiles of another (fragment arguments are copies once restored).
	 */
	@Override
	public boolean equals(Object o) {
		// Name, children and data are ignored: two categories with the same id are equal even if
		// their contents differ. hashCode follows the same rule.
		return o instanceof InformCategory && ((InformCategory) o).id == id;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(id);
	}
}
