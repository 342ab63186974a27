/*
 * Holds translated strings in memory as a per-language map from key to value, shared through one
 * lazily created instance. A key mapped to null marks a string that was requested but has no value
 * yet. For such a key, contains reports true and hasValue reports false. putIfAbsent will not
 * replace that null, but put will. Writers lock on the strings map, while get, getOrDefault and
 * lookup return null or the key itself when nothing usable is stored.
 */
package com.belvorio.warframealerts.locale;

import android.content.Context;

import com.belvorio.warframealerts.types.Language;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class LocaleCache {
    private static LocaleCache instance = null;
    private Map<Language, Map<String, String>> strings = new HashMap<>();
    private Map<Language, Map<String, ReentrantLock>> locks = new HashMap<>();

    private LocaleCache() {
    }

    public static LocaleCache getInstance() {
        if (instance == null) {
            instance = new LocaleCache();
        }

        return instance;
    }

    /**
     * Leaves any existing entry untouched, including a null placeholder, so a pending marker can
     * only be replaced through put.
     */
    public LocaleCache putIfAbsent(Language language, String key, String value) {
        synchronized (strings) {
            if (!strings.containsKey(language))
                strings.put(language, new HashMap<String, String>());

            if (!strings.get(language).containsKey(key))
                strings.get(language).put(key, value);
        }

        return this;
    }

    public Boolean contains(Language language, String key) {
        return strings.containsKey(language) && strings.get(language).containsKey(key);
    }

    /**
     * The language comes from preferences. For example, when that language has no value for the
     * key, it retries once under Language.fallback and returns null if that also misses.
     */
    public String lookup(Context context, String key) {
        Language language = Language.fromPreferences(context);
        String value = get(language, key);

        return value == null && language != Language.fallback
                ? get(Language.fallback, key)
                : value;
    }

    public LocaleCache put(Language language, String key, String value) {
        synchronized (strings) {
            if (!strings.containsKey(language))
                strings.put(language, new HashMap<String, String>());

            strings.get(language).put(key, value);
        }

        return this;
    }

    public Boolean hasValue(Language language, String key) {
        return contains(language, key) && strings.get(language).get(key) != null;
    }

    public String get(Language language, String key) {
        return strings.containsKey(language) && strings.get(language).containsKey(key)
                ? strings.get(language).get(key)
                : null;
    }

    public String getOrDefault(Language language, String key) {
        String value = get(language, key);

        return value != null ? value : key;
    }
}
