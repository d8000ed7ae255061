/*
 * Creates ItemAdapter objects through getInstance_, which returns a new instance on every call: it
 * stores the given context, then fetches a location manager from it.
 */
package fr.zenberel.modules.dynamic.ui.adapter;

import android.content.Context;

import fr.zenberel.modules.common.location.LocationManager_;

/**
 * Factory wrapper for ItemAdapter: injects its context and location manager.
 */
public final class ItemAdapter_ extends ItemAdapter {

    private ItemAdapter_(Context context) {
        this.context = context;
        init_();
    }

    public static ItemAdapter_ getInstance_(Context context) {
        return new ItemAdapter_(context);
    }

    private void init_() {
        // Needs the context field, which the constructor assigns before calling init_.
        locationManager = LocationManager_.getInstance_(context);
    }
}
