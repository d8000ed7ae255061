package fr.zenberel.modules.employment.core.model;

/**
 * Job title suggested while typing ("jobtitles").
 */
public class JobTitle {

    /**
     * The one value of a suggestion: it is both the stored label and the text shown through
     * toString.
     */
    private String label;

    public String getLabel() {
        return label;
    }

    /**
     * The search box shows a chosen suggestion through toString.
     */
    @Override
    public String toString() {
        return label;
    }
}
