package com.belvorio.warframealerts.types.singleton;

import android.content.Context;

import com.belvorio.warframealerts.preferences.PreferencesHelper;

/**
 * The id the server gave this device. The shared instance is loaded at start; other instances only
 * carry an id to copy into it.
 */
public class DeviceID {
    private static final DeviceID instance = new DeviceID();

    private String id;

    public static DeviceID getInstance() {
        return instance;
    }

    public DeviceID load(Context context) {
        id = PreferencesHelper.getInstance(context).getString("internal_device_id", null);
        return this;
    }

    public DeviceID save(Context context) {
        PreferencesHelper.getInstance(context).putString("internal_device_id", id);
        return this;
    }

    public DeviceID copyFrom(DeviceID other) {
        this.id = other.id;
        return this;
    }

    public DeviceID setId(String id) {
        this.id = id;
        return this;
    }

    public String getId() {
        return id;
    }

    public boolean isValid() {
        return id != null && !id.isEmpty();
    }
}
