/*
 * Parses a GeoJSON string once, in the constructor, into two lists of coordinate paths, polygons
 * and lines. It can then draw them on a Google map or give their bounds. read recurses through
 * feature collections, features and geometry collections down to geometries, and each geometry
 * appends paths built by points. The color set by styleWithColor is read only when addToMap runs,
 * so it has to be set before drawing. Invalid JSON is logged, not thrown.
 */
package fr.zenberel.modules.common.utils.geojson;

import android.graphics.Color;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import fr.zenberel.modules.common.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the polygons and lines of a GeoJSON text (geometry, Feature or FeatureCollection) and draws them on a map.
 */
public class GeoJsonParser {

    /**
     * Each polygon keeps only its outer ring, while each line keeps all its points.
     */
    private final List<List<LatLng>> polygons = new ArrayList<>();
    private final List<List<LatLng>> lines = new ArrayList<>();
    private int color = Color.BLACK;

    public GeoJsonParser(String geoJson) {
        try {
            // A malformed part stops the whole read at that point. Shapes added before it stay in
            // the lists and later ones are never read.
            read(new JSONObject(geoJson));
        } catch (JSONException e) {
            Logger.warn("Invalid GeoJSON", e);
        }
    }

    private void read(JSONObject object) throws JSONException {
        // An object with no type, or with a type not listed here (Point and MultiPoint included),
        // reaches default and adds nothing.
        String type = object.optString("type");
        switch (type) {
            case "FeatureCollection":
                JSONArray features = object.getJSONArray("features");
                for (int i = 0; i < features.length(); i++) {
                    read(features.getJSONObject(i));
                }
                break;
            case "Feature":
                read(object.getJSONObject("geometry"));
                break;
            case "GeometryCollection":
                JSONArray geometries = object.getJSONArray("geometries");
                for (int i = 0; i < geometries.length(); i++) {
                    read(geometries.getJSONObject(i));
                }
                break;
            case "Polygon":
                // Index 0 is the exterior ring, so inner rings (holes) are not read.
                polygons.add(points(object.getJSONArray("coordinates").getJSONArray(0)));
                break;
            case "MultiPolygon":
                JSONArray multiPolygon = object.getJSONArray("coordinates");
                for (int i = 0; i < multiPolygon.length(); i++) {
                    // Each member of a MultiPolygon is itself an array of rings, so again only its
                    // first ring is taken.
                    polygons.add(points(multiPolygon.getJSONArray(i).getJSONArray(0)));
                }
                break;
            case "LineString":
                lines.add(points(object.getJSONArray("coordinates")));
                break;
            case "MultiLineString":
                JSONArray multiLine = object.getJSONArray("coordinates");
                for (int i = 0; i < multiLine.length(); i++) {
                    lines.add(points(multiLine.getJSONArray(i)));
                }
                break;
            default:
                break;
        }
    }

    /** GeoJSON positions are [longitude, latitude]. */
    private static List<LatLng> points(JSONArray coordinates) throws JSONException {
        List<LatLng> points = new ArrayList<>();
        for (int i = 0; i < coordinates.length(); i++) {
            JSONArray position = coordinates.getJSONArray(i);
            // The pair order is swapped for LatLng: [2.35, 48.85] becomes LatLng(48.85, 2.35).
            points.add(new LatLng(position.getDouble(1), position.getDouble(0)));
        }
        return points;
    }

    public void styleWithColor(int color) {
        this.color = color;
    }

    /**
     * Draws the shapes, clickable, each tagged with the tag.
     */
    public void addToMap(GoogleMap map, Object tag) {
        for (List<LatLng> points : polygons) {
            // The fill reuses the stroke color at alpha 64 of 255, about a quarter opacity. For
            // example, 0xFF3366CC strokes opaque and fills 0x403366CC.
            Polygon polygon = map.addPolygon(new PolygonOptions().addAll(points).strokeColor(color)
                    .fillColor(Color.argb(64, Color.red(color), Color.green(color), Color.blue(color))).clickable(true));
            // Every shape of one parser gets the same tag, so a click on any of them reports the
            // same object.
            polygon.setTag(tag);
        }
        for (List<LatLng> points : lines) {
            Polyline polyline = map.addPolyline(new PolylineOptions().addAll(points).color(color).clickable(true));
            polyline.setTag(tag);
        }
    }

    /**
     * Bounds of all the shapes, null when there is none.
     */
    public LatLngBounds getBoundingBox() {
        LatLngBounds bounds = null;
        // Polygons and lines are merged into a new list, so the stored lists are left unchanged.
        List<List<LatLng>> all = new ArrayList<>(polygons);
        all.addAll(lines);
        for (List<LatLng> points : all) {
            for (LatLng point : points) {
                // The first point seeds a zero-size box and each later point widens it. Empty
                // paths add nothing, so null comes back only when no path has any point.
                bounds = bounds == null ? new LatLngBounds(point, point) : bounds.including(point);
            }
        }
        return bounds;
    }
}
