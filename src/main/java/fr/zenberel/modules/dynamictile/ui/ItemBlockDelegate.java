package fr.zenberel.modules.dynamictile.ui;

import android.view.View;

import fr.zenberel.modules.common.model.DynamicItem;
import fr.zenberel.modules.dynamictile.R;

/**
 * The block showing the item tapped on the map: a tap on it picks the item, its close button hides it.
 */
public class ItemBlockDelegate {

    public interface OnClose {
        void onClose();
    }

    private final ItemListAdapter.ItemListAdapterListener callback;
    private final View itemBlock;

    public ItemBlockDelegate(ItemListAdapter.ItemListAdapterListener callback, View itemBlock, OnClose onClose) {
        this.callback = callback;
        this.itemBlock = itemBlock;
        // The block is hidden before the owner is told, so onClose already sees it gone.
        itemBlock.findViewById(R.id.close).setOnClickListener(v -> {
            itemBlock.setVisibility(View.GONE);
            onClose.onClose();
        });
    }

    public void displayItem(DynamicItem item) {
        ItemListAdapter.bind(itemBlock, item);
        // The listener is set again on every display, so a tap picks the item shown last rather
        // than an earlier one.
        itemBlock.setOnClickListener(v -> callback.onItemSelected(item));
        itemBlock.setVisibility(View.VISIBLE);
    }
}
