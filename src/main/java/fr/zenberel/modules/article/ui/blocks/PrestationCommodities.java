package fr.zenberel.modules.article.ui.blocks;

import fr.zenberel.modules.article.R;

/**
 * Commodity codes of an article shown by its grid block (the constant name is the server's code).
 */
public enum PrestationCommodities implements GridItem {
    /**
     * Each constant's name must equal the server's commodity code exactly; the argument is the
     * string resource shown for it.
     */
    CLIMATISATION(R.string.lp_article_commodity_climatisation),
    CHAUFFAGE(R.string.lp_article_commodity_chauffage),
    ASCENSEUR(R.string.lp_article_commodity_ascenseur);

    private final int label;

    PrestationCommodities(int label) {
        this.label = label;
    }

    @Override
    public int getLabel() {
        return label;
    }

    @Override
    public int getIcon() {
        // All commodities share one icon.
        return R.drawable.lp_article_commodity;
    }
}
