package fr.zenberel.modules.common.tile;

import android.content.res.Resources;
import android.util.TypedValue;

import java.util.ArrayList;
import java.util.List;

import fr.zenberel.modules.common.dashboard.data.TileInterface;

/**
 * Lays tiles out in a grid whose rows are {@link #COLUMNS} units wide; a tile's width and height are in those units.
 */
public class TileUtil {

    private static final int COLUMNS = 12;
    private static final int DEFAULT_HEIGHT = 4;

    /**
     * Always 12, whatever resources holds.
     */
    public static int getColumnsNumber(Resources resources) {
        return COLUMNS;
    }

    public static int convertPadding(Resources resources, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    /**
     * The smallest height given to a tile, used for the tiles that give none.
     */
    public static int getDefaultTileHeight(List<? extends TileInterface> tiles) {
        // Heights of 0 or less count as unset. Heights 6, 0 and 3 give 3; all unset gives
        // DEFAULT_HEIGHT (4).
        int height = 0;
        for (TileInterface tile : tiles) {
            if (tile.getHeight() > 0 && (height == 0 || tile.getHeight() < height)) {
                height = tile.getHeight();
            }
        }
        return height > 0 ? height : DEFAULT_HEIGHT;
    }

    /**
     * Orders the tiles row by row. With fillGaps, a row with room left takes the next tile further down the list that
     * fits in it and has the row's height, instead of leaving a hole.
     */
    public static <T extends TileInterface> List<T> reOrderData(List<T> data, boolean fillGaps, int defaultHeight, int columns) {
        List<T> remaining = new ArrayList<>(data);
        List<T> result = new ArrayList<>(data.size());
        while (!remaining.isEmpty()) {
            T first = remaining.remove(0);
            result.add(first);
            int room = columns - width(first, columns);
            int rowHeight = first.getHeight() > 0 ? first.getHeight() : defaultHeight;
            // Stops once the row is full. With widths 6, 8, 6 and the same height in 12 columns,
            // fillGaps gives [6, 6] then [8]. Without it the order stays [6], [8], [6].
            for (int i = 0; i < remaining.size() && room > 0; ) {
                T tile = remaining.get(i);
                int height = tile.getHeight() > 0 ? tile.getHeight() : defaultHeight;
                // The very next tile (i == 0) joins the row on width alone, even when its height
                // differs.
                if (width(tile, columns) <= room && (height == rowHeight || i == 0)) {
                    result.add(remaining.remove(i));
                    room -= width(tile, columns);
                } else if (fillGaps) {
                    i++;
                } else {
                    // Without fillGaps, the first tile that does not fit ends the row, so list
                    // order is kept.
                    break;
                }
            }
        }
        return result;
    }

    private static int width(TileInterface tile, int columns) {
        // A width of 0 or less, or wider than columns, takes the full row: 15 in 12 columns gives
        // 12.
        return tile.getWidth() > 0 && tile.getWidth() <= columns ? tile.getWidth() : columns;
    }
}
