/*
 * A preference that lets the user pick several values from a list and stores the chosen set as a
 * string set through PreferencesHelper under the preference key. entries supply the labels and
 * entryValues the stored strings; both are read from XML attributes in the constructor.
 * selectedValues mirrors the last set written, onClick builds its dialog from the persisted set,
 * and SavedState carries the in-memory fields across instance-state save and restore.
 */
package com.belvorio.warframealerts.compat;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import androidx.appcompat.app.AlertDialog;
import androidx.preference.DialogPreference;
import androidx.preference.Preference;
import android.util.AttributeSet;

import com.belvorio.warframealerts.R;
import com.belvorio.warframealerts.preferences.PreferencesHelper;

import java.util.HashSet;
import java.util.Set;

public class MultiSelectListPreferenceCompat extends DialogPreference {
    /**
     * Labels shown in the dialog; they must line up index by index with entryValues.
     */
    private CharSequence[] entries;
    private CharSequence[] entryValues;
    /**
     * In-memory copy of the last set passed to setValues.
     */
    private Set<String> selectedValues = new HashSet();
    private Context context;
    private Set<String> savedValues;
    private boolean changed;

    public MultiSelectListPreferenceCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
       // Only android:entries and android:entryValues are picked up here, and the TypedArray is
       // recycled once they are read.
       TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiSelectListPreferenceCompat);
        int n = a.getIndexCount();
        for (int i = 0; i < n; i++) {
            int index = a.getIndex(i);
            if (index == R.styleable.MultiSelectListPreferenceCompat_android_entries) {
                entries = a.getTextArray(index);
            } else if (index == R.styleable.MultiSelectListPreferenceCompat_android_entryValues) {
                entryValues = a.getTextArray(index);
            }
        }
        a.recycle();
    }

    /**
     * Replaces the in-memory set and persists a separate copy, so the set handed to persistValues
     * is not the caller's.
     */
    public void setValues(Set<String> values) {
        selectedValues.clear();
        selectedValues.addAll(values);
        persistValues(new HashSet(values));
    }

    /**
     * Shows the entries as a multi-choice list with the stored set checked; OK stores the checked
     * set through setValues, Cancel keeps the stored set.
     */
    @Override
    protected void onClick() {
        // The stored set takes precedence, and selectedValues is used only when nothing is stored.
        // Edits go to a copy, so Cancel leaves storage untouched.
        final Set<String> checked = new HashSet(getPersistedValues(this.selectedValues));
        // Example: with entryValues {"a","b"} and stored {"b"}, checkedItems is {false, true}.
        boolean[] checkedItems = new boolean[entryValues.length];
        for (int i = 0; i < entryValues.length; i++) {
            checkedItems[i] = checked.contains(entryValues[i].toString());
        }
        new AlertDialog.Builder(this.context)
                .setTitle(getDialogTitle())
                .setMultiChoiceItems(entries, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        if (isChecked) {
                            // which is an index into entries, so entryValues must be at least as
                            // long as entries.
                            checked.add(entryValues[which].toString());
                        } else {
                            checked.remove(entryValues[which].toString());
                        }
                    }
                })
                .setPositiveButton(getPositiveButtonText(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setValues(checked);
                    }
                })
                .setNegativeButton(getNegativeButtonText(), null)
                .show();
    }

    /**
     * Returns true regardless of the write.
     */
    protected boolean persistValues(Set<String> values) {
        PreferencesHelper.getInstance(this.context).putStringSet(getKey(), values);
        return true;
    }

    protected Set<String> getPersistedValues(Set<String> defaultReturnValue) {
        return PreferencesHelper.getInstance(this.context).getStringSet(getKey(), defaultReturnValue);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // Reads the android:defaultValue string array; duplicate strings collapse into one set
        // entry.
        CharSequence[] defaultValues = a.getTextArray(index);
        int valueCount = defaultValues.length;
        Set<String> result =
                new HashSet();
        for (int i = 0; i < valueCount; i++) {
            CharSequence value = defaultValues[i];
            result.add(value.toString());
        }
        return result;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Null sets in the saved state leave the current ones in place. The parent must be
        // restored from the wrapped super state, not from this state.
        if (state instanceof SavedState) {
            SavedState ss = (SavedState) state;
            if (ss.values != null) {
                this.selectedValues = ss.values;
            }
            if (ss.savedValues != null) {
                this.savedValues = ss.savedValues;
            }
            this.changed = ss.changed;
            super.onRestoreInstanceState(ss.getSuperState());
            return;
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Wraps the parent's state so onRestoreInstanceState can unwrap it with getSuperState.
        Parcelable superState = super.onSaveInstanceState();
        SavedState myState = new SavedState(superState);
        myState.values = this.selectedValues;
        myState.savedValues = this.savedValues;
        myState.changed = this.changed;
        return myState;
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        // When restoring, this uses the stored set, falling back to selectedValues; otherwise it
        // uses the set built by onGetDefaultValue. Either way setValues persists it again.
        setValues(restorePersistedValue ? getPersistedValues(this.selectedValues) : (Set) defaultValue);
    }

    /**
     * Parcelable holder for the preference's fields. writeToParcel and the Parcel constructor must
     * use the same order: values, savedValues, changed.
     */
    private static class SavedState extends Preference.BaseSavedState {
        /**
         * createFromParcel and newArray only delegate to readFrom and arrayOf.
         */
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            public SavedState readFrom(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] arrayOf(int size) {
                return new SavedState[size];
            }

            @Override
            public SavedState createFromParcel(Parcel source) {
                return readFrom(source);
            }

            @Override
            public SavedState[] newArray(int size) {
                return arrayOf(size);
            }
        };
        public Set<String> values;
        public Set<String> savedValues;
        public boolean changed;

        public SavedState(Parcel source) {
            super(source);
            // Reads the fields in the order writeToParcel wrote them.
            this.values = readStringSet(source);
            this.savedValues = readStringSet(source);
            this.changed = readBoolean(source);
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Counterpart of writeStringSet: reads the size, then a string array of that size. A null
         * set written as size 0 comes back as an empty set, not null. Example: {"a","b"} is
         * written as 2 followed by a two-element array and read back as the same set.
         */
        private static Set<String> readStringSet(Parcel source) {
            int size = source.readInt();
            String[] temp = new String[size];
            Set<String> result = new HashSet(size);
            source.readStringArray(temp);
            for (String value : temp) {
                result.add(value);
            }
            return result;
        }

        private static void writeStringSet(Parcel dest, Set<String> set) {
            int size = set == null ? 0 : set.size();
            String[] temp = new String[size];
            if (set != null) {
                set.toArray(temp);
            }
            dest.writeInt(size);
            dest.writeStringArray(temp);
        }

        /**
         * Booleans travel as ints, 1 for true and 0 for false; on reading, any non-zero value is
         * true.
         */
        private static void writeBoolean(Parcel dest, boolean b) {
            dest.writeInt(b ? 1 : 0);
        }

        private static boolean readBoolean(Parcel source) {
            return source.readInt() != 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            writeStringSet(dest, this.values);
            writeStringSet(dest, this.savedValues);
            writeBoolean(dest, this.changed);
        }
    }
}
