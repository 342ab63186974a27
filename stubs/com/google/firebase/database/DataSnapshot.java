// Stand-in for a Firebase Realtime Database snapshot (not served by any registry here): the value
// found at a path of the in-memory tree, or null.
package com.google.firebase.database;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
