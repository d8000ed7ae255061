package fr.zenberel.modules.article.ui.blocks;

import fr.zenberel.modules.article.R;

/**
 * Service codes of an article shown by its grid block (the constant name is the server's code).
 */
public enum PrestationServices implements GridItem {
    /**
     * Each constant's name must equal the server's service code exactly; the argument is the
     * string resource shown for it.
     */
    RESTAURATION(R.string.lp_article_service_restauration),
    LOCATION_VELOS(R.string.lp_article_service_location_velos),
    VISITES_GUIDEES(R.string.lp_article_service_visites_guidees);

    private final int label;

    PrestationServices(int label) {
        this.label = label;
    }

    @Override
    public int getLabel() {
        return label;
    }

    @Override
    public int getIcon() {
        // All services share one icon.
        return R.drawable.lp_article_service;
    }
}
