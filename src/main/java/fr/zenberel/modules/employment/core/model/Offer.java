/*
 * Describes one offer from the employment configuration: an id, full and short titles, a search
 * string, a sort order and contract type strings. It is a Parcelable whose parcel constructor
 * reads fields in the order writeToParcel writes them.
 */
package fr.zenberel.modules.employment.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Offer returned by the configuration of employment.
 */
public class Offer implements Parcelable {

    private int id;
    private String title;
    private String shortTitle;
    private String search;
    private int order;
    private ArrayList<String> contractTypes;


    /**
     * Leaves every field at its default: numbers 0, titles, search and contract types null.
     */
    public Offer() {
    }

    /**
     * The contractTypes list is stored as given, not copied, so later changes by the caller show
     * through.
     */
    public Offer(int id, String title, String search, ArrayList<String> contractTypes) {
        this.id = id;
        this.title = title;
        this.shortTitle = title; // no short title given, reuse title
        this.search = search;
        this.order = 0; // 0 by default
        this.contractTypes = contractTypes;
    }

    protected Offer(Parcel in) {
        id = in.readInt();
        title = in.readString();
        shortTitle = in.readString();
        search = in.readString();
        order = in.readInt();
        contractTypes = new ArrayList<String>();
        // Starts from an empty list, so a null list written earlier comes back empty; a null class
        // loader is enough for plain strings.
        in.readList(contractTypes, null);
    }

    public static final Creator<Offer> CREATOR = new Creator<Offer>() {
        @Override
        public Offer createFromParcel(Parcel in) {
            return new Offer(in);
        }

        @Override
        public Offer[] newArray(int size) {
            return new Offer[size];
        }
    };

    public ArrayList<String> getContractTypes() {
        return contractTypes;
    }

    public void setContractTypes(ArrayList<String> contractTypes) {
        this.contractTypes = contractTypes;
    }

    public int getId() {
        return id;
    }

    public int getOrder() {
        return order;
    }

    public String getTitle() {
        return title;
    }

    public String getSearch() {
        return search;
    }

    public String getShortTitle() {
        return shortTitle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order: id, title, short title, search, order, contract types; the parcel
        // constructor reads in that order.
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(shortTitle);
        dest.writeString(search);
        dest.writeInt(order);
        dest.writeList(contractTypes);
    }

}
