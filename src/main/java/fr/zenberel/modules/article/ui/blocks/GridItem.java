package fr.zenberel.modules.article.ui.blocks;

/**
 * A constant of a grid block (payment method or prestation): its name is the server's code.
 */
public interface GridItem {
    /**
     * Matched against the server's code, so renaming a constant breaks that match.
     */
    String name();

    int getLabel();

    int getIcon();
}
