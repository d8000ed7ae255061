package fr.zenberel.modules.article.ui.blocks;

import fr.zenberel.modules.article.R;

/**
 * Accessibility codes of an article shown by its grid block (the constant name is the server's code).
 */
public enum PrestationAccessibility implements GridItem {
    /**
     * Each constant's name must equal the server's accessibility code exactly; the argument is the
     * string resource shown for it.
     */
    HANDICAP_MOTEUR(R.string.lp_article_accessibility_handicap_moteur),
    HANDICAP_VISUEL(R.string.lp_article_accessibility_handicap_visuel),
    HANDICAP_AUDITIF(R.string.lp_article_accessibility_handicap_auditif),
    HANDICAP_MENTAL(R.string.lp_article_accessibility_handicap_mental);

    private final int label;

    PrestationAccessibility(int label) {
        this.label = label;
    }

    @Override
    public int getLabel() {
        return label;
    }

    @Override
    public int getIcon() {
        // All accessibility codes share one icon, so only the label tells them apart.
        return R.drawable.lp_article_accessibility;
    }
}
