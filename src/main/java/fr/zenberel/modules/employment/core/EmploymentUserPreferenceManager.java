/*
 * Keeps a short history of job searches, each a title with contract ids, stored as one list in
 * Hawk under a single key. Each change reads the whole list, edits it and writes it back; the
 * newest search sits first and adding never leaves more than five.
 */
package fr.zenberel.modules.employment.core;

import com.orhanobut.hawk.Hawk;

import fr.zenberel.modules.common.utils.UserPreferencesManager;

import org.androidannotations.annotations.EBean;

import java.util.ArrayList;
import java.util.List;

@EBean(scope = EBean.Scope.Singleton)
public class EmploymentUserPreferenceManager extends UserPreferencesManager {

    private static final String EMPLOYMENT_SEARCH_HISTORIC = "employment.searchHistoric";

    private static final int MAX_SEARCH_HISTORIC = 5;

    public void addToSearchHistoric(JobSearchHistoric jobSearchHistoric) {
        List<JobSearchHistoric> jobSearchHistorics = getSearchHistoric();
        // Removing first means a repeated search moves to the front instead of appearing twice;
        // since equals compares titles only, a search with the same title but other contract ids
        // replaces the old one. Example: [A, B, C] plus C' gives [C', A, B].
        jobSearchHistorics.remove(jobSearchHistoric);
        jobSearchHistorics.add(0, jobSearchHistoric); // add newest element first

        while (jobSearchHistorics.size() > MAX_SEARCH_HISTORIC) { // keep 5 last searches
            jobSearchHistorics.remove(jobSearchHistorics.size() - 1);
        }

        Hawk.put(EMPLOYMENT_SEARCH_HISTORIC, jobSearchHistorics);
    }

    public void removeFromSearchHistoric(JobSearchHistoric jobSearchHistoric) {
        List<JobSearchHistoric> jobSearchHistorics = getSearchHistoric();
        jobSearchHistorics.remove(jobSearchHistoric);
        Hawk.put(EMPLOYMENT_SEARCH_HISTORIC, jobSearchHistorics);
    }

    public List<JobSearchHistoric> getSearchHistoric() {
        List<JobSearchHistoric> historics = Hawk.get(EMPLOYMENT_SEARCH_HISTORIC);
        // No stored list yet gives a fresh empty list, so callers can edit the result without a
        // null check.
        if (historics == null) {
            return new ArrayList<>();
        }

        return historics;
    }

    public static final class JobSearchHistoric {
        public String jobTitle = "";
        public ArrayList<String> contractIds = new ArrayList<>();

        public JobSearchHistoric() {

        }

        public JobSearchHistoric(String jobTitle, ArrayList<String> contractIds) {
            this.jobTitle = jobTitle;
            this.contractIds = contractIds;
        }

        @Override
        public boolean equals(Object obj) {
            // If the object is compared with itself then return true
            if (obj == this) {
                return true;
            }

            if (obj == null) {
                return false;
            }

            if (!(obj instanceof JobSearchHistoric)) {
                return false;
            }
            JobSearchHistoric item = (JobSearchHistoric) obj;
            return jobTitle.equals(item.jobTitle);
        }
    }
}
