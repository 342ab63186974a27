/*
 * Lists the supported UI languages, each with its code, native display name and the gzip JSON file
 * that holds its strings, and resolves the current one from preferences.
 */
package com.belvorio.warframealerts.types;

import android.content.Context;

import java.util.Locale;

import com.belvorio.warframealerts.preferences.PreferencesHelper;

public enum Language {
    DE("de", "Deutsch", "language_v7.de.json.gz"),
    EN("en", "English", "language_v7.en.json.gz"),
    ES("es", "español", "language_v7.es.json.gz"),
    FR("fr", "français", "language_v7.fr.json.gz"),
    JA("ja", "にほんご", "language_v7.ja.json.gz"),
    PT("pt", "Português", "language_v7.pt.json.gz"),
    RU("ru", "русский", "language_v7.ru.json.gz"),
    ;

    private String code;
    private String displayName;
    private String fileName;

    Language(String code, String displayName, String fileName) {
        this.code = code;
        this.displayName = displayName;
        this.fileName = fileName;
    }

    /**
     * Reads pref_general_language and uses the device locale's language when the preference is
     * unset or stored as an empty string, then resolves the result with fromCode.
     */
    public static Language fromPreferences(Context context) {
        String languageCode = PreferencesHelper.getInstance(context).getString("pref_general_language", Locale.getDefault().getLanguage());
        return fromCode(languageCode.contentEquals("") ? Locale.getDefault().getLanguage() : languageCode);
    }

    /**
     * Matches the code case-insensitively, so "DE" finds DE; any unlisted code, such as "it",
     * returns fallback, which is EN.
     */
    public static Language fromCode(String code) {
        for (Language item : Language.values()) {
            if (item.getCode().equalsIgnoreCase(code)) return item;
        }
        return fallback;
    }

    public String getCode() {
        return code;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getFileName() {
        return fileName;
    }

    public static Language fallback = Language.EN;
}
