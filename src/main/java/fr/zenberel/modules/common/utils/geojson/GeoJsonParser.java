package fr.zenberel.modules.common.utils.geojson;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a GeoJSON text (geometry, feature or collection) and draws its points, lines and polygons on a map.
 */
public class GeoJsonParser {

    private final List<String> types = new ArrayList<>();
    private final List<List<LatLng>> shapes = new ArrayList<>();
    private int color;

    public GeoJsonParser(String geoJson) {
        try {
            read(new JSONObject(geoJson));
        } catch (JSONException e) {
            // an unreadable GeoJSON draws nothing
        }
    }

    private void read(JSONObject object) throws JSONException {
        String type = object.getString("type");
        if ("FeatureCollection".equals(type)) {
            JSONArray features = object.getJSONArray("features");
            for (int i = 0; i < features.length(); i++) {
                read(features.getJSONObject(i));
            }
        } else if ("Feature".equals(type)) {
            read(object.getJSONObject("geometry"));
        } else if ("GeometryCollection".equals(type)) {
            JSONArray geometries = object.getJSONArray("geometries");
            for (int i = 0; i < geometries.length(); i++) {
                read(geometries.getJSONObject(i));
            }
        } else {
            JSONArray coordinates = object.getJSONArray("coordinates");
            switch (type) {
                case "Point":
                    add(type, wrap(coordinates));
                    break;
                case "MultiPoint":
                case "LineString":
                    add("MultiPoint".equals(type) ? "Point" : type, coordinates);
                    break;
                case "MultiLineString":
                case "Polygon":
                    // a polygon is drawn from its outer ring
                    for (int i = 0; i < ("Polygon".equals(type) ? 1 : coordinates.length()); i++) {
                        add("Polygon".equals(type) ? type : "LineString", coordinates.getJSONArray(i));
                    }
                    break;
                case "MultiPolygon":
                    for (int i = 0; i < coordinates.length(); i++) {
                        add("Polygon", coordinates.getJSONArray(i).getJSONArray(0));
                    }
                    break;
            }
        }
    }

    private static JSONArray wrap(JSONArray position) {
        return new JSONArray().put(position);
    }

    private void add(String type, JSONArray positions) throws JSONException {
        for (int i = 0; "Point".equals(type) && i < positions.length(); i++) {
            types.add(type);
            shapes.add(List.of(position(positions.getJSONArray(i))));
        }
        if (!"Point".equals(type)) {
            List<LatLng> points = new ArrayList<>();
            for (int i = 0; i < positions.length(); i++) {
                points.add(position(positions.getJSONArray(i)));
            }
            types.add(type);
            shapes.add(points);
        }
    }

    private static LatLng position(JSONArray position) throws JSONException {
        return new LatLng(position.getDouble(1), position.getDouble(0));
    }

    public void styleWithColor(int color) {
        this.color = color;
    }

    /**
     * The bounds of every point, null when there is none.
     */
    public LatLngBounds getBoundingBox() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        boolean empty = true;
        for (List<LatLng> shape : shapes) {
            for (LatLng point : shape) {
                builder.include(point);
                empty = false;
            }
        }
        return empty ? null : builder.build();
    }

    /**
     * Draws the shapes in the style colour; tag (may be null) is set on each.
     */
    public void addToMap(GoogleMap map, Object tag) {
        for (int i = 0; i < shapes.size(); i++) {
            List<LatLng> points = shapes.get(i);
            switch (types.get(i)) {
                case "Point":
                    map.addMarker(new MarkerOptions().position(points.get(0))).setTag(tag);
                    break;
                case "LineString":
                    map.addPolyline(new PolylineOptions().addAll(points).color(color)).setTag(tag);
                    break;
                default:
                    map.addPolygon(new PolygonOptions().addAll(points).strokeColor(color)
                            .fillColor(color & 0x00FFFFFF | 0x40000000)).setTag(tag);
            }
        }
    }
}
