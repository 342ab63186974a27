/*
 * Wraps an Android Bundle so event code can read typed values with fallbacks and write values
 * through boxed types; EventManager hands one to each handler. Reads and writes go straight to the
 * wrapped Bundle, so changes are visible to anyone holding getBundle().
 */
package com.belvorio.warframealerts.compat;

import android.os.Bundle;

import java.io.Serializable;

public class EventBundle {
    private Bundle bundle;
    public EventBundle(){
        this(new Bundle());
    }

    public EventBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    public Bundle getBundle(){
        return bundle;
    }

    /**
     * The default is used only when the key is absent; a present key of another type yields false
     * from Bundle instead.
     */
    public Boolean getBooleanOrDefault(String key, Boolean defaultVal) {
        Boolean value = bundle.containsKey(key) ? bundle.getBoolean(key) : null;
        return value != null ? value : defaultVal;
    }

    /**
     * The default is used only for a missing key; Bundle returns 0 for a key of another type.
     */
    public Integer getIntOrDefault(String key, Integer defaultVal) {
        Integer value = bundle.containsKey(key) ? bundle.getInt(key) : null;
        return value != null ? value : defaultVal;
    }

    /**
     * A key stored with a null string also returns the default.
     */
    public String getStringOrDefault(String key, String defaultVal) {
        String value = bundle.getString(key);
        return value != null ? value : defaultVal;
    }

    public boolean hasKey(String key) {
        return bundle.containsKey(key);
    }

    public String getString(String key) {
        return bundle.getString(key);
    }

    /**
     * The value is unboxed, so it must not be null; the same holds for putInt.
     */
    public void putBoolean(String key, Boolean value){
        bundle.putBoolean(key,value);
    }

    public void putInt(String key, Integer value){
        bundle.putInt(key,value);
    }

    public void putString(String key, String value){
        bundle.putString(key,value);
    }

    /**
     * A missing key returns 0, not null.
     */
    public Integer getInt(String key) {
        return bundle.getInt(key);
    }

    public Boolean getBoolean(String key) {
        return bundle.getBoolean(key);
    }

    public Serializable getSerializable(String key) {
        return bundle.getSerializable(key);
    }
}
