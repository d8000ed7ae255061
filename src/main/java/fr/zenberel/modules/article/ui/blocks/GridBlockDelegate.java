/*
 * Fills one article block with a cell per matching GridItem. init keeps, in the order of the
 * values array, each value whose name() is in codes. If any match and the stub still exists, init
 * inflates the stub, styles the header with title and adds one icon cell per item. isVisible then
 * reports whether the block was shown.
 */
package fr.zenberel.modules.article.ui.blocks;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.StringRes;

import fr.zenberel.modules.article.R;
import fr.zenberel.modules.common.model.item.Article;

import java.util.ArrayList;

/**
 * Grid of icons for the article's codes that match a constant of values; with labels the name shows under
 * each icon, else it is only the icon's description.
 */
public class GridBlockDelegate extends BlockDelegate {

    private final ArrayList<String> codes;
    private final GridItem[] values;
    private final int title;
    private final boolean showLabels;
    private boolean visible;

    public GridBlockDelegate(Article article, ArrayList<String> codes, GridItem[] values, @StringRes int title,
                             ViewStub viewStub, boolean showLabels) {
        super(article, viewStub);
        this.codes = codes;
        this.values = values;
        this.title = title;
        this.showLabels = showLabels;
    }

    @Override
    public void init(Context context) {
        ArrayList<GridItem> items = new ArrayList<>();
        for (GridItem value : values) {
            // Matching is exact on name(): codes ["A"] with values named A and B keeps only A.
            // Null codes keeps nothing.
            if (codes != null && codes.contains(value.name())) {
                items.add(value);
            }
        }
        ViewStub stub = viewStub.get();
        // With no match, or a stub already collected, nothing is inflated and visible stays false.
        // init must succeed only once per stub, since ViewStub.inflate throws once the stub has
        // been replaced.
        if (items.isEmpty() || stub == null) {
            return;
        }
        View inflated = stub.inflate();
        applySectionStyle(inflated.findViewById(R.id.header), title);
        ViewGroup grid = inflated.findViewById(R.id.grid);
        for (GridItem item : items) {
            View cell = LayoutInflater.from(context).inflate(R.layout.lp_article_grid_item, grid, false);
            ImageView icon = cell.findViewById(R.id.icon);
            icon.setImageResource(item.getIcon());
            // The label is set as the icon's description even when the text label is hidden, so
            // screen readers still announce each cell.
            icon.setContentDescription(context.getString(item.getLabel()));
            TextView label = cell.findViewById(R.id.label);
            label.setText(item.getLabel());
            // GONE removes the label from the layout, so icon-only cells keep no space for it.
            label.setVisibility(showLabels ? View.VISIBLE : View.GONE);
            grid.addView(cell);
        }
        visible = true;
    }

    public boolean isVisible() {
        return visible;
    }
}
