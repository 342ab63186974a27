/*
 * Keeps the registration id and its sent flag in one shared instance that load() and save() sync
 * with preferences, while other instances built from a string or a parcel carry an id between
 * components. copyFrom() moves a received value into the shared instance, and only id and sent are
 * stored or parcelled.
 */
package com.belvorio.warframealerts.types.singleton;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.belvorio.warframealerts.preferences.PreferencesHelper;

/**
 * The messaging registration id of this install, with whether it has been sent to the server.
 * The shared instance is loaded at start; other instances carry an id in event bundles.
 */
public class RegistrationID implements Parcelable {
    /**
     * The cast picks the String constructor, since a bare null would match both the String and the
     * Parcel constructor.
     */
    private static final RegistrationID instance = new RegistrationID((String) null);

    private String id;
    private boolean sent;
    private boolean dirty;

    public RegistrationID(String id) {
        this.id = id;
    }

    /**
     * Reads fields in the order writeToParcel() wrote them, id then sent as an int; dirty is not
     * parcelled and starts false.
     */
    protected RegistrationID(Parcel in) {
        id = in.readString();
        sent = in.readInt() != 0;
    }

    public static RegistrationID getInstance() {
        return instance;
    }

    public RegistrationID load(Context context) {
        PreferencesHelper prefs = PreferencesHelper.getInstance(context);
        id = prefs.getString("internal_registration_id", null);
        sent = prefs.getBoolean("internal_registration_sent", false);
        return this;
    }

    public RegistrationID save(Context context) {
        PreferencesHelper prefs = PreferencesHelper.getInstance(context);
        prefs.putString("internal_registration_id", id);
        prefs.putBoolean("internal_registration_sent", sent);
        return this;
    }

    /**
     * Only id and sent are copied; this instance keeps its own dirty flag.
     */
    public RegistrationID copyFrom(RegistrationID other) {
        this.id = other.id;
        this.sent = other.sent;
        return this;
    }

    public RegistrationID setId(String id) {
        this.id = id;
        return this;
    }

    public RegistrationID setSent(boolean sent) {
        this.sent = sent;
        return this;
    }

    public RegistrationID setDirty(boolean dirty) {
        this.dirty = dirty;
        return this;
    }

    public String getId() {
        return id;
    }

    public boolean isSent() {
        return sent;
    }

    /**
     * Both null and "" count as no id.
     */
    public boolean isValid() {
        return id != null && !id.isEmpty();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(sent ? 1 : 0);
    }

    public static final Creator<RegistrationID> CREATOR = new Creator<RegistrationID>() {
        @Override
        public RegistrationID createFromParcel(Parcel in) {
            return new RegistrationID(in);
        }

        @Override
        public RegistrationID[] newArray(int size) {
            return new RegistrationID[size];
        }
    };
}
