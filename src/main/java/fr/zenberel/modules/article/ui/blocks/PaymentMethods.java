package fr.zenberel.modules.article.ui.blocks;

import fr.zenberel.modules.article.R;

/**
 * Payment method codes of an article shown by its grid block (the constant name is the server's code).
 */
public enum PaymentMethods implements GridItem {
    /**
     * Each constant's name must equal the server's payment code exactly; the argument is the
     * string resource shown for it.
     */
    CB(R.string.lp_article_payment_cb),
    CHEQUE(R.string.lp_article_payment_cheque),
    ESPECES(R.string.lp_article_payment_especes),
    CHEQUE_VACANCES(R.string.lp_article_payment_cheque_vacances);

    private final int label;

    PaymentMethods(int label) {
        this.label = label;
    }

    @Override
    public int getLabel() {
        return label;
    }

    @Override
    public int getIcon() {
        // All payment methods share one icon.
        return R.drawable.lp_article_payment;
    }
}
