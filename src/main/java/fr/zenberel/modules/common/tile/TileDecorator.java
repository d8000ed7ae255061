/*
 * Gives each grid item half the spacing on all four sides, so two neighbouring tiles end up one
 * full spacing apart.
 */
package fr.zenberel.modules.common.tile;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts the same space around every tile of a grid.
 */
public class TileDecorator extends RecyclerView.ItemDecoration {

    private final int spacing;

    public TileDecorator(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Integer division: a spacing of 5 gives 2 per side, so neighbours are 4 apart.
        int half = spacing / 2;
        outRect.set(half, half, half, half);
    }
}
