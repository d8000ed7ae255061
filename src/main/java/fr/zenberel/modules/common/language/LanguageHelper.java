package fr.zenberel.modules.common.language;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import fr.zenberel.modules.common.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The app language: the one chosen in the settings, else the system one.
 */
public class LanguageHelper {

    /**
     * @param selected the language chosen by the user, null to follow the system
     */
    public static void init(Context context, Locale selected) {
        // A null selection changes neither the default locale nor the resources, so the system
        // language stays in use.
        if (selected != null) {
            Locale.setDefault(selected);
            Resources resources = context.getResources();
            // The current configuration is copied so that only the locale changes and every other
            // setting is kept.
            Configuration configuration = new Configuration(resources.getConfiguration());
            configuration.setLocale(selected);
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
    }

    public static String getLanguageISO2Value() {
        // Language code of the default locale, which init sets to the selected language (e.g.
        // "fr").
        return Locale.getDefault().getLanguage();
    }

    /**
     * The languages the app is translated in (array lp_common_languages).
     */
    public static List<Locale> getAvailableLocales(Resources resources) {
        List<Locale> locales = new ArrayList<>();
        for (String language : resources.getStringArray(R.array.lp_common_languages)) {
            // Each array entry is read as a language tag, e.g. "fr" or "en-GB".
            locales.add(Locale.forLanguageTag(language));
        }
        return locales;
    }
}
