// Stand-in for Google Maps' com.google.android.gms.maps.model.Polygon (play-services-maps), which needs Google Play
// services: a polygon the stand-in GoogleMap keeps, so that tests can tap it.
package com.google.android.gms.maps.model;

public final class Polygon {

    private final boolean clickable;
    private Object tag;

    /** Made by the stand-in GoogleMap.addPolygon. */
    public Polygon(PolygonOptions options) {
        clickable = options.clickable;
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }
}
