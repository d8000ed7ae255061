/*
 * Fetches employment data through one EmploymentRepository, always passing the source id from the
 * base manager: paged job searches, job title suggestions for a mask, and the module
 * configuration. Results come back through ApiCache callbacks, not as return values.
 */
package fr.zenberel.modules.employment.core;

import fr.zenberel.modules.common.AbstractManager;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.employment.core.model.EmploymentConfiguration;
import fr.zenberel.modules.employment.core.model.EmploymentSearch;
import fr.zenberel.modules.employment.core.model.JobTitles;
import fr.zenberel.modules.employment.core.rest.EmploymentRepository;

public class EmploymentManager extends AbstractManager {

    private EmploymentRepository repository;

    public EmploymentManager() {
        repository = new EmploymentRepository();
    }

    public void getEmployment(String jobTitle, String contractType, long limit, long page, ApiCache.Callback<EmploymentSearch> cb) {
        // A null title becomes an empty string so the repository always gets text; contractType is
        // passed on unchanged, null included.
        if (jobTitle == null) {
            jobTitle = "";
        }
        repository.getEmployments(getSourceId(), jobTitle, contractType, limit, page, CacheStrategy.NO_CACHE, cb);
    }

    public void getJobTitles(String mask, ApiCache.Callback<JobTitles> cb) {
        repository.getJobTitles(getSourceId(), mask, CacheStrategy.NO_CACHE, cb);
    }

    public void getEmploymentConfiguration(ApiCache.Callback<EmploymentConfiguration> cb) {
        // Configuration uses ASYNC_IF_NEEDED, while the search and job title calls ask for
        // NO_CACHE.
        repository.getConfiguration(getSourceId(), CacheStrategy.ASYNC_IF_NEEDED, cb);
    }
}
