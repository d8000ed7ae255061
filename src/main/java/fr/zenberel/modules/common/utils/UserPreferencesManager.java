package fr.zenberel.modules.common.utils;

import com.orhanobut.hawk.Hawk;

import java.util.HashSet;
import java.util.Set;

/**
 * User choices kept in Hawk (see EmploymentUserPreferenceManager).
 */
public class UserPreferencesManager {

    /**
     * Identifiers saved under key, an empty set when none.
     */
    public Set<String> getIdentifiers(String key) {
        // The empty set is returned only when nothing is stored under key.
        return Hawk.get(key, new HashSet<String>());
    }

    public void setIdentifiers(String key, Set<String> identifiers) {
        // A copy is stored, so later changes to the caller's set are not saved.
        Hawk.put(key, new HashSet<>(identifiers));
    }
}
