/*
 * Keeps two flags in the app's default SharedPreferences: whether the user declined the newsletter
 * prompt and whether they registered. Both read false while absent, and this class only ever sets
 * them to true; apply() writes them without blocking the caller. The setter for the registered
 * flag is package-private.
 */
package fr.zenberel.modules.newsletter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The user's answers about the newsletter, kept in the default preferences: the prompt stops once
 * refused or once registered.
 */
public class NewsLetterUtil {

    private static final String KEY_DONT_SHOW_POPUP = "newsletterDontShowPopup";
    private static final String KEY_REGISTERED = "newsletterRegistered";

    private NewsLetterUtil() {
    }

    private static SharedPreferences preferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * True until userDontWantToSeePopupAnymore has run once, because the key is absent before
     * then.
     */
    public static boolean stillWantsToSeePopup(Context context) {
        return !preferences(context).getBoolean(KEY_DONT_SHOW_POPUP, false);
    }

    public static void userDontWantToSeePopupAnymore(Context context) {
        preferences(context).edit().putBoolean(KEY_DONT_SHOW_POPUP, true).apply();
    }

    public static boolean hasRegisteredToNewsletter(Context context) {
        return preferences(context).getBoolean(KEY_REGISTERED, false);
    }

    static void setRegisteredToNewsletter(Context context) {
        preferences(context).edit().putBoolean(KEY_REGISTERED, true).apply();
    }
}
