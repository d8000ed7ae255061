/*
 * Holds one text per language code, in insertion order, and picks the one to show through get,
 * which toString uses too. The same pairs travel through a Parcel as a count followed by key and
 * value strings, read back in that order.
 */
package fr.zenberel.modules.common;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zenberel.modules.common.language.LanguageHelper;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A text of the configuration in several languages. The entry under "" is the text given without
 * a language.
 */
public class LocalizedString implements Parcelable, Serializable {

    private final LinkedHashMap<String, String> values = new LinkedHashMap<>();

    public LocalizedString() {
    }

    public LocalizedString(String value) {
        put("", value);
    }

    public void put(String lang, String value) {
        values.put(lang, value);
    }

    /**
     * The text in the app language, else the one without a language, else the first one; null
     * when there is none.
     */
    public String get() {
        // With {"fr": "Bonjour", "": "Hello"} and app language "en", the first lookup misses and
        // "Hello" is returned. With only {"de": "Hallo", "es": "Hola"}, the LinkedHashMap's
        // insertion order makes it "Hallo".
        String value = values.get(LanguageHelper.getLanguageISO2Value());
        if (value == null) {
            value = values.get("");
        }
        if (value == null && !values.isEmpty()) {
            value = values.values().iterator().next();
        }
        return value;
    }

    @Override
    public String toString() {
        return get();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(values.size());
        for (Map.Entry<String, String> entry : values.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
    }

    public static final Creator<LocalizedString> CREATOR = new Creator<LocalizedString>() {
        @Override
        public LocalizedString createFromParcel(Parcel in) {
            LocalizedString localizedString = new LocalizedString();
            int size = in.readInt();
            for (int i = 0; i < size; i++) {
                // Java evaluates arguments left to right, so the first string read is the key and
                // the second the value, matching writeToParcel.
                localizedString.put(in.readString(), in.readString());
            }
            return localizedString;
        }

        @Override
        public LocalizedString[] newArray(int size) {
            return new LocalizedString[size];
        }
    };
}
