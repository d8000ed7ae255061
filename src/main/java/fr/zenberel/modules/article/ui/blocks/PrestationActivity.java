package fr.zenberel.modules.article.ui.blocks;

import fr.zenberel.modules.article.R;

/**
 * Activity codes of an article shown by its grid block (the constant name is the server's code).
 */
public enum PrestationActivity implements GridItem {
    /**
     * Each constant's name must equal the server's activity code exactly; the argument is the
     * string resource shown for it.
     */
    RANDONNEE(R.string.lp_article_activity_randonnee),
    VELO(R.string.lp_article_activity_velo),
    PECHE(R.string.lp_article_activity_peche),
    BAIGNADE(R.string.lp_article_activity_baignade);

    private final int label;

    PrestationActivity(int label) {
        this.label = label;
    }

    @Override
    public int getLabel() {
        return label;
    }

    @Override
    public int getIcon() {
        // All activities share one icon.
        return R.drawable.lp_article_activity;
    }
}
