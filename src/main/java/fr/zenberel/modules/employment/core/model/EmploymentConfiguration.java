/*
 * Holds the employment module settings: search title, whether and under what title the offer view
 * shows, contract types and offers. It can be passed between Android components as a Parcelable,
 * with writeToParcel and the parcel constructor keeping the same field order.
 */
package fr.zenberel.modules.employment.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class EmploymentConfiguration implements Parcelable {

    private String searchTitle;
    private boolean offerViewEnabled;
    private String offerViewTitle;
    private ArrayList<ContractType> contractTypes;
    private ArrayList<Offer> offers;

    public EmploymentConfiguration() {
    }

    protected EmploymentConfiguration(Parcel in) {
        searchTitle = in.readString();
        // The flag travels as one byte, written as 1 or 0; any non-zero byte reads back as true.
        offerViewEnabled = in.readByte() != 0;
        offerViewTitle = in.readString();
        // Lists start empty before reading, so a null list written by writeList comes back as an
        // empty list, not null.
        contractTypes = new ArrayList<ContractType>();
        // The items' own class loader, as the framework's default one does not know the app's classes.
        in.readList(contractTypes, ContractType.class.getClassLoader());
        offers = new ArrayList<Offer>();
        in.readList(offers, Offer.class.getClassLoader());
    }

    public static final Creator<EmploymentConfiguration> CREATOR = new Creator<EmploymentConfiguration>() {
        @Override
        public EmploymentConfiguration createFromParcel(Parcel in) {
            return new EmploymentConfiguration(in);
        }

        @Override
        public EmploymentConfiguration[] newArray(int size) {
            return new EmploymentConfiguration[size];
        }
    };

    public String getSearchTitle() {
        return searchTitle;
    }

    public boolean isOfferViewEnabled() {
        return offerViewEnabled;
    }

    public String getOfferViewTitle() {
        return offerViewTitle;
    }

    public ArrayList<ContractType> getContractTypes() {
        return contractTypes;
    }

    public ArrayList<Offer> getOffers() {
        return offers;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the parcel constructor exactly: search title, flag, offer view title,
        // contract types, offers; moving one write misreads every field after it.
        dest.writeString(searchTitle);
        dest.writeByte((byte) (offerViewEnabled ? 1 : 0));
        dest.writeString(offerViewTitle);
        dest.writeList(contractTypes);
        dest.writeList(offers);
    }
}
