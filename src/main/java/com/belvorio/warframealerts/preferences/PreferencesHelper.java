/*
 * Wraps one private SharedPreferences file behind typed getters and setters, shared through a
 * lazily created instance. Reads tolerate values stored under a different type: getInt falls back
 * to parsing a string, and getStringSet falls back to the default set on a class mismatch. On
 * platforms older than Honeycomb, string sets are kept as one newline-joined string, so the set
 * getter and setter must use the same encoding. Every put applies its change asynchronously
 * through a single shared editor.
 */
package com.belvorio.warframealerts.preferences;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.belvorio.warframealerts.util.AppUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import timber.log.Timber;

public class PreferencesHelper {
    private static PreferencesHelper instance = null;

    public final String tag = "PreferencesHelper";

    private SharedPreferences prefs;
    /**
     * One editor is created up front and reused by every put method. The constructor's lint
     * suppression covers calling edit() there without an immediate commit or apply.
     */
    private SharedPreferences.Editor editor;

    @SuppressLint("CommitPrefEdits")
    public PreferencesHelper(Context context) {
        this.prefs = context.getSharedPreferences("com.belvorio.warframealerts_preferences", Context.MODE_PRIVATE);
        this.editor = prefs.edit();
    }

    /**
     * Once the instance exists, later calls ignore their context argument.
     */
    public static PreferencesHelper getInstance(Context context) {
        if (instance == null) {

            instance = new PreferencesHelper(context);
        }
        return instance;
    }

    public int getInt(String key, int defaultValue) {
        Timber.d("getInt(key, defaultValue)");
        Timber.d("getInt(" + key + ", " + String.valueOf(defaultValue) + ")");

        // Starting from the default means either failing read below leaves the default in place.
        int value = defaultValue;
        try {
            // A non-int value under the key throws here, which leads to the string attempt.
            value = prefs.getInt(key, value);
        } catch (Exception e1) {
            try {
                // the value may have been stored as a string
                String defaultStringValue = String.valueOf(defaultValue);
                String realValue = prefs.getString(key, defaultStringValue);
                // For example, a stored "12" yields 12, while "abc" fails to parse and the default
                // is returned.
                value = Integer.parseInt(realValue);
            } catch (Exception e2) {
                // keep the default value
            }
        }

        return value;
    }

    public Boolean getBoolean(String key, Boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public String getString(String key) {
        // A missing key reads as an empty string rather than null.
        return prefs.getString(key, "");
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public Set<String> getStringSet(String key, Set<String> defaultValue) {
        Set<String> returnSet = new HashSet<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                // On these platforms the result is the set the store returns, not the HashSet
                // created above.
                returnSet = prefs.getStringSet(key, defaultValue);
            } catch (ClassCastException e) {
                e.printStackTrace();
                // A value of another type under the key yields the caller's default set.
                returnSet = defaultValue;
            }
        } else {
            // older platforms store the set as a newline-separated string
            String defString = AppUtils.join(Arrays.asList(defaultValue.toArray(new String[defaultValue.size()])), "\n");
            // An item that itself contains a newline is split into several entries, and duplicate
            // lines collapse into one set entry.
            String[] items = prefs.getString(key, defString).split("\n");
            for (int i = 0; i < items.length; i++) {
                returnSet.add(items[i]);
            }
        }
        return returnSet;
    }

    public void putBoolean(String key, Boolean value) {
        editor.putBoolean(key, value);
        editor.apply();
    }

    public void putString(String key, String value) {
        editor.putString(key, value);
        editor.apply();
    }

    @SuppressLint("NewApi")
    public void putStringSet(String key, Set<String> value) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            editor.putStringSet(key, value);
            editor.apply();
        } else {
            // The set is stored as newline-joined text so getStringSet on the same platform can
            // split it back.
            editor.putString(key, AppUtils.join(value, "\n"));
            editor.apply();
        }
    }

}
