package fr.zenberel.modules.article.ui.blocks;

import fr.zenberel.modules.article.R;

/**
 * Amenity (equipment) codes of an article shown by its grid block (the constant name is the server's code).
 */
public enum PrestationAmenities implements GridItem {
    /**
     * Each constant's name must equal the server's amenity code exactly; the argument is the
     * string resource shown for it.
     */
    PARKING(R.string.lp_article_amenity_parking),
    WIFI(R.string.lp_article_amenity_wifi),
    TOILETTES(R.string.lp_article_amenity_toilettes),
    AIRE_JEUX(R.string.lp_article_amenity_aire_jeux);

    private final int label;

    PrestationAmenities(int label) {
        this.label = label;
    }

    @Override
    public int getLabel() {
        return label;
    }

    @Override
    public int getIcon() {
        // All amenities share one icon.
        return R.drawable.lp_article_amenity;
    }
}
