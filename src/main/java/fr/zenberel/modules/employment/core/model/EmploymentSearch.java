/*
 * Holds one page of job search results: the job items, read by Jackson from the JSON key "ads",
 * and a total result count. It also travels as a Parcelable, the count first and the list second.
 */
package fr.zenberel.modules.employment.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class EmploymentSearch implements Parcelable {

    @JsonProperty("ads")
    private List<EmploymentItem> employments;

    /**
     * Stored apart from the list, so it need not match the size of employments.
     */
    private long totalResults;

    public EmploymentSearch() {
    }

    public List<EmploymentItem> getEmployments() {
        return employments;
    }

    public void setEmployments(List<EmploymentItem> employments) {
        this.employments = employments;
    }

    public long getTotalResults() {
        return totalResults;
    }

    public void setTotalResults(final long totalResults) {
        this.totalResults = totalResults;
    }

    protected EmploymentSearch(Parcel in) {
        // Reads in write order: the long count, then the list, which starts empty before items are
        // added.
        this.totalResults = in.readLong();
        this.employments = new ArrayList<EmploymentItem>();
        in.readList(this.employments, null);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.totalResults);
        dest.writeList(this.employments);
    }

    public static final Parcelable.Creator<EmploymentSearch> CREATOR = new Parcelable.Creator<EmploymentSearch>() {
        public EmploymentSearch createFromParcel(Parcel source) {
            return new EmploymentSearch(source);
        }

        public EmploymentSearch[] newArray(int size) {
            return new EmploymentSearch[size];
        }
    };
}
