/*
 * Shows one item in a popup container and reports visibility changes. displayItem picks a view for
 * the item's data type, binds it, replaces whatever the container held and makes it visible; hide
 * makes it gone. The OnVisibilityChange callback hears onShow on every display but onHide only
 * when the container was visible.
 */
package fr.zenberel.modules.dynamic.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import fr.zenberel.modules.common.location.LocationManager;
import fr.zenberel.modules.common.location.LocationManager_;
import fr.zenberel.modules.dynamic.core.model.Configuration;
import fr.zenberel.modules.dynamic.core.model.Item;
import fr.zenberel.modules.dynamic.ui.tile.DynamicArticleView;
import fr.zenberel.modules.dynamic.ui.tile.DynamicItemView;
import fr.zenberel.modules.dynamic.ui.tile.DynamicWebcamView;

class ItemPopupDelegate {
    DynamicItemView viewHolder;
    private final ViewGroup root;
    private final OnVisibilityChange callback;

    LocationManager locationManager;

    ItemPopupDelegate(FrameLayout root, OnVisibilityChange callback) {
        this.root = root;
        this.callback = callback;
        this.locationManager = LocationManager_.getInstance_(root.getContext());
    }


    void displayItem(final Configuration configuration, final Item item, final OnItemSelected callback) {
        // Items without data are ignored, leaving any current popup as it is.
        if (item.getData() == null) return;
        switch (item.getData().getType()) {
            case ARTICLE:
                viewHolder = new DynamicArticleView(root);
                break;
            case WEBCAM:
                viewHolder = new DynamicWebcamView(root);
                break;
            default:
                viewHolder = new DynamicItemView(root);
        }

        viewHolder.setLocationManager(locationManager);
        viewHolder.setConfiguration(configuration);
        viewHolder.setData(root.getContext(), item);
        // Tapping the popup's view reports the item to the selection callback passed in.
        viewHolder.itemView.setOnClickListener(v -> callback.onItemSelected(item));
        // Clearing first keeps a single view in the container.
        root.removeAllViews();
        root.addView(viewHolder.itemView);
        show();
    }

    private void show() {
        root.setVisibility(View.VISIBLE);
        callback.onShow();
    }

    void hide() {
        // The check stops repeated hides from sending onHide twice.
        if (root.getVisibility() == View.VISIBLE) {
            root.setVisibility(View.GONE);
            callback.onHide();
        }
    }

    interface OnVisibilityChange {
        void onShow();

        void onHide();
    }
}
