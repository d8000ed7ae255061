/*
 * Wraps the job title list that Jackson fills from the JSON key "jobtitles".
 */
package fr.zenberel.modules.employment.core.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class JobTitles {

    @JsonProperty("jobtitles")
    private ArrayList<JobTitle> jobTitles;

    public ArrayList<JobTitle> getJobTitles() {
        return jobTitles;
    }
}
