package fr.zenberel.modules.employment.core.model;

import java.io.Serializable;

/**
 * Contract type of the employment configuration ("contractTypes"); searches filter on its id.
 */
public class ContractType implements Serializable {

    /**
     * No setters; searches filter on the id.
     */
    private String id;
    private String title;
    private int order;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getOrder() {
        return order;
    }
}
