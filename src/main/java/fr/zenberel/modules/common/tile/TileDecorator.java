package fr.zenberel.modules.common.tile;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Even spacing around the tiles of a grid: half the spacing on each side of every tile.
 */
public class TileDecorator extends RecyclerView.ItemDecoration {

    private final int halfSpacing;

    public TileDecorator(int spacingPx) {
        this.halfSpacing = spacingPx / 2;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(halfSpacing, halfSpacing, halfSpacing, halfSpacing);
    }
}
