/*
 * Read-only data of one job offer: the getters expose fields that nothing in this class sets.
 * Serializable lets an offer be put into a Bundle or an Intent.
 */
package fr.zenberel.modules.employment.core.model;

import org.joda.time.DateTime;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One job offer of a search result ("ads"); its contract types are labels.
 */
public class EmploymentItem implements Serializable {

    private String title;
    private String company;
    private String city;
    /**
     * Labels to show, not the ids of ContractType.
     */
    private ArrayList<String> contractTypes;
    private DateTime publicationDate;
    private String link;

    public String getTitle() {
        return title;
    }

    public String getCompany() {
        return company;
    }

    public String getCity() {
        return city;
    }

    public ArrayList<String> getContractTypes() {
        return contractTypes;
    }

    public DateTime getPublicationDate() {
        return publicationDate;
    }

    public String getLink() {
        return link;
    }
}
