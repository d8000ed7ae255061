package fr.zenberel.modules.common.tile;

import android.content.res.Resources;
import android.util.TypedValue;

import fr.zenberel.modules.common.dashboard.data.TileInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Layout of tile grids. Tile widths and heights are in twelfths of the screen width, so a grid
 * has 12 columns and a tile spans its width.
 */
public class TileUtil {

    private static final int COLUMNS = 12;
    private static final int DEFAULT_HEIGHT = 4;

    public static int getColumnsNumber(Resources resources) {
        return COLUMNS;
    }

    public static int convertPadding(Resources resources, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    /**
     * The height most tiles have (the first one on a tie), 4 for no tile.
     */
    public static int getDefaultTileHeight(List<? extends TileInterface> data) {
        Map<Integer, Integer> counts = new HashMap<>();
        int best = DEFAULT_HEIGHT;
        int bestCount = 0;
        if (data != null) {
            for (TileInterface tile : data) {
                int count = counts.containsKey(tile.getHeight()) ? counts.get(tile.getHeight()) + 1 : 1;
                counts.put(tile.getHeight(), count);
                if (count > bestCount) {
                    best = tile.getHeight();
                    bestCount = count;
                }
            }
        }
        return best;
    }

    /**
     * Orders the tiles row by row. With fillRows, when the next tile does not fit in what is left
     * of the row, the first later tile of the row's height that fits is moved up to fill it.
     * Tiles keep their order otherwise; the given list is not changed.
     */
    public static <T extends TileInterface> List<T> reOrderData(List<T> data, boolean fillRows, int defaultHeight, int columns) {
        List<T> remaining = new ArrayList<>(data);
        List<T> result = new ArrayList<>();
        int left = columns;
        int rowHeight = defaultHeight;
        while (!remaining.isEmpty()) {
            T next = remaining.get(0);
            if (fillRows && left < columns && Math.min(next.getWidth(), columns) > left) {
                for (T candidate : remaining) {
                    if (candidate.getWidth() <= left && candidate.getHeight() == rowHeight) {
                        next = candidate;
                        break;
                    }
                }
            }
            int width = Math.min(next.getWidth(), columns);
            if (width > left) {
                left = columns;
            }
            if (left == columns) {
                rowHeight = next.getHeight();
            }
            left -= width;
            if (left == 0) {
                left = columns;
            }
            remaining.remove((Object) next);
            result.add(next);
        }
        return result;
    }
}
