/*
 * A row view holder that shows app versions as tiles in a horizontal list, with a button that
 * toggles edit mode. A tile click is routed by mode. In edit mode it passes the app's id to the
 * remove callback. Otherwise it calls the click callback and marks that app as selected in the
 * adapter. Either callback may be left null and is then skipped.
 */
package fr.zenberel.modules.appswitch.ui;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.modules.appswitch.R;
import fr.zenberel.modules.appswitch.core.model.AppVersion;
import fr.zenberel.modules.appswitch.core.model.Mode;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;
import fr.zenberel.modules.common.menu.BaseClickableViewHolder;

import java.util.List;

public class AppSwitchMenu
	extends BaseClickableViewHolder
	implements ArrayListRecyclerAdapter.OnClickListener<AppVersion>
{
	
	public interface RemoveItemCallback {
		void onItemRemove(int appId);
	}
	
	public interface ClickItemCallback {
		void onItemClicked(AppVersion app);
	}
	
	private final AppVersionTileAdapter adapter = new AppVersionTileAdapter();
	private final TextView title;
	private final TextView edit;
	
	private boolean edition;
	
	private RemoveItemCallback itemRemoveCallback = null;
	private ClickItemCallback itemClickCallback = null;
	
	AppSwitchMenu(ViewGroup parent) {
		super(parent, R.layout.lp_appswitch_menu);
		// Clears the row's own click handler, so only the tiles and the edit button react.
		itemView.setOnClickListener(null);
		RecyclerView recyclerView = itemView.findViewById(R.id.horizontalRecyclerView);
		title = itemView.findViewById(R.id.title);
		edit = itemView.findViewById(R.id.edit);
		
		edit.setOnClickListener(v -> toggleEdition());
		edit.setText(edition ? R.string.lp_appswitch_terminate : R.string.lp_appswitch_modify);
		recyclerView.setAdapter(adapter);
		adapter.setOnClickListener(this);
		
		// The tile highlighted at first belongs to the app of the Config that is current when the
		// row is built.
		adapter.setSelectedApp(Config.getInstance().getId());
	}
	
	private void toggleEdition() {
		edition = !edition;
		edit.setText(edition ? R.string.lp_appswitch_terminate : R.string.lp_appswitch_modify);
		adapter.setEdition(edition);
	}
	
	@Override
	public void onItemClick(int position, AppVersion item) {
		// In edit mode the selection stays unchanged and the click callback is not called.
		if (edition) {
			if (itemRemoveCallback != null) {
				itemRemoveCallback.onItemRemove(item.getId());
			}
		} else {
			if (itemClickCallback != null) {
				itemClickCallback.onItemClicked(item);
			}
			adapter.setSelectedApp(item.getId());
		}
	}
	
	public void setMode(Mode mode) {
		// Any mode other than CITY, including null, gets the mountain title.
		title.setText(mode == Mode.CITY ? R.string.lp_appswitch_city_mine
		                                : R.string.lp_appswitch_mountain_mine);
	}
	
	public void setRemoveItemCallback(RemoveItemCallback removeItemCallback) {
		itemRemoveCallback = removeItemCallback;
	}
	
	public void setClickItemCallback(ClickItemCallback clickItemCallback) {
		itemClickCallback = clickItemCallback;
	}
	
	public void setSelectedApps(List<AppVersion> apps) {
		adapter.setApps(apps);
	}
}
